/*
 * Static helpers for platform tasks. They find the current Activity, either by walking a view's
 * context or, failing that, by reflecting on the framework's activity records. They also show or
 * remove a seasonal snow view, build a comma-separated device description, set the crash-reporting
 * user id, check installed packages and intent handlers, open web links, read device accounts, and
 * load strings in the language chosen in AppConfiguration. The methods share no state of their
 * own. launchWebLink reports its failures through EvriBexDialogHelper.showMessage.
 */
package com.evribex.helper;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;

import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class EvriBexHelper {

	private static final String TAG_NAME = "EvriBexHelper";

	private static final String GooglePlayStorePackageNameOld = "com.android.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";

	/**
	 * Unwraps ContextWrapper layers until an Activity is found. A view whose context chain holds
	 * no Activity falls back to the reflective lookup, which may return null.
	 */
	public static Activity getActivity(View view){
		Context context = view.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity)context;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}

		return getActivity();
	}

	/**
	 * Reads the private activity map of the process's ActivityThread and returns the first record,
	 * in the map's own iteration order, that is not marked paused. A null map, a map where every
	 * record is paused, or any reflection error gives null.
	 */
	public static Activity getActivity() {
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread")
					.invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map)activitiesField.get(activityThread);
			if(activities == null)
				return null;
			for(Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if(!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Returns true and removes the snow view when it is not snow season. Returns false and starts
	 * the ground animation when it is. Snow needs a latitude above 35 and a month of 11, 0 or 1,
	 * that is December to February, since Calendar.MONTH counts from zero. The latitude is read
	 * only when fine location is granted and a passive fix exists; otherwise it stays 0, so the
	 * result is true.
	 */
	public static boolean noSnow(Context context, View parent) {
		double lat = 0.0f;

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location != null) {
				lat = (location.getLatitude());
			}
		}
		View snow = parent.findViewById(R.id.snow);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		boolean isSnow;
		isSnow = (lat > 35) && (month > 10 || month < 2);
		if(!isSnow) {
			if(snow != null && snow.getParent() != null) {
				((ViewGroup)snow.getParent()).removeView(snow);
			}
			return true;
		}

		// Reached only in season; parent must then contain the snow view, and that view a ground
		// child. The ground grows to seven times its height over 40 seconds.
		View ground = snow.findViewById(R.id.ground);
		ground.animate().scaleY(7.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(40000);

		return false;
	}

	/**
	 * Builds one line of ten comma-separated fields: empty, version, local time, OS release,
	 * brand, empty, model, product, fingerprint and locale display name. Commas are removed from
	 * the Build values so each of them stays one field. CanvasUtils.getDeviceName is given the
	 * whole line, and its result is put in front of it.
	 */
	public static String getDeviceInfo() {
		Logger.logDebug("getDeviceInfo", TAG_NAME);

		String result = "" + ",";
		// App version number
		result += CanvasConstants.getVersionNumber() + ",";
		// Local timestamp
		result += DateTimeUtils.getNow() + ",";
		// android OS version
		result += Build.VERSION.RELEASE.replace(",", "") + ",";
		// Device manufacturer
		result += Build.BRAND.replace(",", "") + ",";
		// Device builder id (left empty)
		result += "" + ",";
		// Device model
		result += Build.MODEL.replace(",", "") + ",";
		// Device product (PRODUCT)
		result += Build.PRODUCT.replace(",", "") + ",";
		// Device fingerprint
		result += Build.FINGERPRINT.replace(",", "") + ",";
		// Device locale  (Country and Language)
		result += Locale.getDefault().getDisplayName();

		result = CanvasUtils.getDeviceName(result) + result;
		return result;
	}
	
	public static void initializeCrashlytics(Context context) {
		FirebaseCrashlytics.getInstance().setUserId(AppConfiguration.getUsername());
	}

	/**
	 * Scans installed packages, including uninstalled ones that kept their data, and stops at the
	 * first match of either store package name.
	 */
	public static boolean getMarketInstalled(PackageManager packageManager) {

		List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		boolean foundIt = false;

		for (PackageInfo packageInfo : packages) {

			if (packageInfo.packageName.equals(GooglePlayStorePackageNameOld) || packageInfo.packageName.equals(GooglePlayStorePackageNameNew)) {
				foundIt = true;
				break;
			}
		}

		return foundIt;
	}

	/**
	 * True when at least one activity can handle the intent.
	 */
	public static boolean getIntentInstalled(PackageManager packageManager, Intent intent) {
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		return !list.isEmpty();
	}

	public static boolean launchWebLink(Context context, String link) {
		if (link != null && !link.contains("://")) {
			link = "http://" + link;
		}
		if(!URLUtil.isValidUrl(link) || !Patterns.WEB_URL.matcher(link).matches()) {
			try {
				URL url = new URL(link);
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
						url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				link = uri.toASCIIString();
			} catch (Exception e) {
				Logger.logAlways(String.format("Encoding exception: %s for %s", e.getMessage(), link), TAG_NAME);
			}
		}

		if(URLUtil.isValidUrl(link) && Patterns.WEB_URL.matcher(link).matches()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));

			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				EvriBexDialogHelper.showMessage(context, "Weblink Error", "Unable to launch weblink.", "OK", null);
				Logger.logError("Weblink Error: " + e.getMessage(), "CanvasField");
			}
		} else
			EvriBexDialogHelper.showMessage(context, "Invalid URL", "Unable to open specified URL", "OK", null);
		return false;
	}

	/**
	 * Returns the first device account, in AccountManager order, whose name passes the email
	 * check, or an empty string when none does.
	 */
	public static String getFirstEmail(Context context) {
		for (Account account: AccountManager.get(context).getAccounts()) {
			if (CanvasUtils.validateEmailAddress(account.name)) {
				return account.name;
			}
		}

		return "";
	}

	/**
	 * Matches account names ignoring case; returns null when none matches.
	 */
	public static Account accountThatMatchesEmail(Context context, String email) {
		for (Account account: AccountManager.get(context).getAccounts()) {
			if (account.name.equalsIgnoreCase(email)) {
				return account;
			}
		}

		return null;
	}

	public static String getBundleID() {
		Logger.logDebug("getBundleID", TAG_NAME);
		return "";
	}

	/**
	 * Only the value esp, in any case, maps to Spanish (Spain); an empty value or any other value
	 * gives US English.
	 */
	public static Locale getLocaleFromLanguageSetting() {
		if (CanvasUtils.isEmpty(AppConfiguration.getLanguage())) {
			return Locale.US;
		}
		if (AppConfiguration.getLanguage().equalsIgnoreCase("esp")) {
			return new Locale("es", "ES");
		}

		return Locale.US;
	}

	public static String getLocalizedString(Context context, int id) {
		return getLocalizedString(context, getLocaleFromLanguageSetting(), id);
	}

	public static String getLocalizedString(Context context, Locale locale, int id) {
		return getLocalizedResources(context, locale).getString(id);
	}

	/**
	 * The configuration is copied before the locale is set, so the context's own resources keep
	 * their locale. Strings come from a separate context built from the copy.
	 */
	private static Resources getLocalizedResources(Context context, Locale desiredLocale) {
		Configuration conf = context.getResources().getConfiguration();
		conf = new Configuration(conf);
		conf.setLocale(desiredLocale);
		Context localizedContext = context.createConfigurationContext(conf);
		return localizedContext.getResources();
	}

}
