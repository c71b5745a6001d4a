/*
 * Drives the login screen through three account cases against the local test server. In the first,
 * an SSO sign-in is completed by posting the web page's form over HTTPS and handing the redirect
 * back to the WebView client. In the second, an SSO request for an account without SSO falls back
 * to the password form. In the third, start-up migrates a legacy encrypted settings file into the
 * concealed directory. Screens are chained with startNext and deliverResult, so each step must be
 * reached before the next screen is fetched. Results are checked both on views and in the server's
 * store.
 */
package com.evribex.jobs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.encryption.CanvasCrypto;
import com.evribex.helper.DataStoreHelper;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.activity.SSOSignInActivity;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

/** SSO sign-in (it leaves the device in SSO mode, hence a class of its own) and the stored data. */
public class AccountSsoAndStoredDataTest extends JobTestBase {

    @Test
    public void ssoSignInThroughTheWebPage() throws Exception {
        LoginActivity login = launch();
        // SSO mode makes the login button ask the server about the address instead of signing in
        // with a password.
        login.findViewById(R.id.signInSSO).performClick();
        ((EditText) login.findViewById(R.id.username)).setText("sso@example.com");
        login.findViewById(R.id.loginButton).performClick();
        // Idling the main looper runs the click's posted work, so the verification progress dialog
        // has started before startNext looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialogFragment verify = startNext(login);
        // Handing the progress fragment's result to the login screen is what makes it open the SSO
        // activity fetched next.
        deliverResult(login, verify);

        SSOSignInActivity sso = startNext(login);
        WebView web = (WebView) shadowOf(sso).getContentView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The page must come from the same local server on its real port and carry the sso_id
        // query that signInOnPage sends back in its form body.
        assertEquals("https://localhost:" + server.port() + "/saml/sso/app?sso_id=1003", page);
        // what the browser does: the user signs in on the page, which redirects into the app
        String redirect = signInOnPage(page, "ssopass1");
        // True means the client takes the redirect into the app instead of letting the WebView
        // load it; the result it sets is then passed back by deliverResult.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        deliverResult(login, sso);

        ProgressDialogFragment signIn = startNext(login);
        // Sign-in finishes off the main thread, so the test polls until the progress fragment has
        // started the next screen.
        waitFor("the main screen", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        BaseActivity base = startNext(signIn);
        assertTrue(base != null);
        // A non-empty LastSync on the server's user record shows that a sync followed the SSO
        // sign-in.
        assertNotEquals("", server.store().find("Users", "Email", "sso@example.com").getAttribute("LastSync"));
    }

    @Test
    public void ssoForAnAccountWithoutItFallsBackToPasswordSignIn() {
        LoginActivity login = launch();
        login.findViewById(R.id.signInSSO).performClick();
        ((EditText) login.findViewById(R.id.username)).setText("bob@example.com");
        login.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialogFragment verify = startNext(login);
        // For this account the server's answer comes as an alert, and its positive button must be
        // pressed before the progress result is delivered.
        waitFor("the server's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliverResult(login, verify);
        // A visible password field and a "Log In" button show that the screen has left SSO mode.
        assertEquals(View.VISIBLE, login.findViewById(R.id.passwordLayout).getVisibility());
        assertEquals("Log In", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
    }

    @Test
    public void olderLayoutIsMigratedAtStartAndStoredEncrypted() throws Exception {
        // the older app kept its settings in files/canvas.cfg, encrypted by the legacy cipher
        String old = "Username=olduser@example.com\nWebServicesURL=localhost:" + server.port() + "\n";
        File legacy = new File(app.getFilesDir(), "canvas.cfg");
        // The file holds only the legacy cipher's output, so start-up can read the two settings
        // only by decrypting with that cipher.
        Files.write(legacy.toPath(), CanvasCrypto.getEncryptionCipher().doFinal(old.getBytes(UTF_8)));

        // Rerunning onCreate repeats process start-up with the old file already in place, which is
        // when the migration runs.
        app.onCreate(); // the process starts with the older layout in place
        LoginActivity login = launch();
        assertEquals("olduser@example.com", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertFalse(legacy.exists());
        byte[] stored = Files.readAllBytes(new File(app.getFilesDir(), "concealed/canvas.cfg").toPath());
        // ISO-8859-1 maps every byte to one char, so a plain substring search proves the address
        // is not stored in clear text.
        assertFalse(new String(stored, ISO_8859_1).contains("olduser@example.com"));
        // The helper's decrypting read of the same name must give back the migrated setting.
        assertTrue(DataStoreHelper.getFileContentsAsStringIsEncryped("canvas.cfg").contains("Username=olduser@example.com"));
    }

    /** Posts the SSO page's form with the password and returns where the server redirects. */
    private static String signInOnPage(String page, String password) throws Exception {
        HttpsURLConnection get = (HttpsURLConnection) new URL(page).openConnection();
        // The GET only checks that the page offers a password field; its response is not otherwise
        // used.
        assertTrue(new String(get.getInputStream().readAllBytes(), UTF_8).contains("name=\"password\""));
        // Resolving an absolute path against the page keeps scheme, host and port but drops the
        // query, so sso_id has to be sent again in the body.
        HttpsURLConnection post = (HttpsURLConnection) new URL(new URL(page), "/saml/sso/app").openConnection();
        // Redirects are not followed, so the 302 and its Location header, the in-app redirect, can
        // be read directly.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("sso_id=" + Uri.parse(page).getQueryParameter("sso_id") + "&password=" + password).getBytes(UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
