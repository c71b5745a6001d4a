/*
 * Runs single sign-on inside a WebView that onCreate builds and points at the SSO page for the
 * configured user ID. Each navigation is intercepted: a URL starting with the app redirect prefix
 * ends the flow, its token query parameter is stored as the user's password, the current username
 * becomes the last SSO user, and the activity finishes with RESULT_OK. Any other URL is loaded in
 * the same WebView. Cache and cookies are wiped first when HIPAA mode is on or the username
 * differs from the last SSO user.
 */
package com.evribex.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.utils.AppConfiguration;

import java.util.Set;

public class SSOSignInActivity extends AppCompatActivity {
	
	private WebView mWebview;
	private String _userID = "";
	/**
	 * The user ID is appended right after this path, behind the web services host.
	 */
	private String _ssoURL = "/saml/sso/app?sso_id=";
	/**
	 * Matched as a prefix, so any query string such as token=... may follow it.
	 */
	private String _ssoRedirect = "com.evribex://sso";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_userID = AppConfiguration.getUserID();

		// Initialize the webview and enable javascript.
		mWebview = new WebView(this);
		mWebview.getSettings().setJavaScriptEnabled(true);

		// Setup the toolbar and title.
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		setTitle("Single Sign On");

		ab.setElevation(20);

		final Activity activity = this;
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// The error text is only shown as a short toast; the page is not reloaded.
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}

			// On newer API levels this callback forwards to the older signature so both paths show
			// the same toast.
			@TargetApi(android.os.Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				// Redirect to deprecated method, so you can use it in all SDK versions
				onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(_ssoRedirect)) {
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					String domain = uri.getAuthority();
					String path = uri.getPath();
					Set<String> args = uri.getQueryParameterNames();
					String token = uri.getQueryParameter("token");
					
					// getQueryParameter returns null when no token parameter is present.
					AppConfiguration.setUserPassword(token);
					AppConfiguration.setLastSSOUser(AppConfiguration.getUsername());
					
					activity.setResult(RESULT_OK);
					activity.finish();

					return true;
				} else {
					// Returning true after loading manually keeps every non-redirect navigation
					// inside this WebView.
					view.loadUrl(url);
					return true;
				}
			}
		});

		// If this is HIPAA, or the user has changed, clear the cache and cookies to
		// prevent loading the cached state from the last login
		if (AppConfiguration.getHIPAA() || !AppConfiguration.getUsername().equalsIgnoreCase(AppConfiguration.getLastSSOUser())) {
			// Clear the cache and cookies.
			mWebview.clearCache(true);
			CookieManager cm = CookieManager.getInstance();
			cm.removeAllCookies(null);
			cm.removeSessionCookies(null);
			// flush writes the cookie removals to storage before the sign-in page loads.
			cm.flush();
			
			// Disable the cache
			mWebview.getSettings().setAppCacheEnabled(false);
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

 		// Load the SSO sign-in page for this user
 		String webAPIUrl = AppConfiguration.getWebServicesUrl();
 		mWebview.loadUrl("https://" + webAPIUrl + _ssoURL + _userID);
		
		setContentView(mWebview);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves like Back, so the caller never receives RESULT_OK from this path.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();

		return super.onOptionsItemSelected(item);
	}
	
}
