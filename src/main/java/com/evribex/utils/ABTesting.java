/*
 * Wraps Firebase Remote Config and Firebase Analytics in one lazily built shared object. The first
 * call to instance creates it, applies remote-config settings when on the demo server, registers
 * defaults, and starts a fetch. That fetch's success handler activates the fetched values and
 * pushes the support-ticket URL prefix into AppConfiguration. The static readers stringForABKey
 * and boolForABKey go through the shared object, so instance must have run before either is
 * called, or they throw a NullPointerException.
 */
package com.evribex.utils;

import android.app.Application;
import android.os.Build;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.xml.CanvasXmlMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

public class ABTesting {
    public static final String AB_TESTING_SIGNUP_PHONE_REQUIRED = "Phone_Number_Optional-Required";
    public static final String AB_TESTING_MOBILE_BUILDER_ENABLED = "Mobile_Builder_Enabled";

    public static final String AB_TESTING_INTRO_LAYOUT = "android_intro_layout";
    public static final String AB_TESTING_INTRO_LAYOUT_VALUE_LOGIN_ON_TOP = "login";
    public static final String AB_TESTING_INTRO_LAYOUT_VALUE_SIGNUP_ON_TOP = "signup";
    public static final String AB_TESTING_ENABLED = "Enabled";
    public static final String AB_TESTING_DISABLED = "Disabled";

    private static final String AB_TEST_MOBILE_BUILDER_ENABLED = "Mobile_Builder_Enabled";
    private static final String AB_TEST_SIGNUP_PHONE_OPTIONAL = "Phone_Number_Optional";

    private static final String TAG_NAME = "ABTesting";
    private static ABTesting sharedInstance = null;

    public static final String REMOTE_CONFIG_SUPPORT_URL_PREFIX = "support_ticket_url_prefix";

    private FirebaseRemoteConfig firebaseRemoteConfig;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Builds the singleton only while sharedInstance is null; each later call returns the same
     * object. Both Firebase handles are assigned before setDefaults runs, because setDefaults and
     * its fetch callback dereference sharedInstance.firebaseRemoteConfig.
     */
    public static ABTesting instance(Application application) {
        if(sharedInstance == null) {
            sharedInstance = new ABTesting();

            sharedInstance.firebaseAnalytics = FirebaseAnalytics.getInstance(CanvasApplication.getContext());

            sharedInstance.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Only the demo server gets explicit settings, with developer mode off; other servers
            // keep the library's default settings.
            if(CanvasMetrics.isDemoServer()) {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();

                sharedInstance.firebaseRemoteConfig.setConfigSettings(configSettings);
            }

            sharedInstance.setDefaults();
        }

        return sharedInstance;
    }

    private void setDefaults() {
        HashMap<String, Object> defaultMap = new HashMap<>();
        // Until a fetch is activated, reading the intro layout key yields this empty string rather
        // than either layout value.
        defaultMap.put(AB_TESTING_INTRO_LAYOUT, "");
        sharedInstance.firebaseRemoteConfig.setDefaults(defaultMap);

        // A cache expiration of 0 seconds makes each fetch go to the server instead of reusing
        // cached values. Only success is handled, so after a failed fetch the defaults stay in
        // effect.
        sharedInstance.firebaseRemoteConfig.fetch(0).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Activation must come before the read below, otherwise getString would still see
                // the previously active value.
                sharedInstance.firebaseRemoteConfig.activateFetched();

                // set values that need to be read here
                String prefix = sharedInstance.firebaseRemoteConfig.getString(REMOTE_CONFIG_SUPPORT_URL_PREFIX);
                AppConfiguration.setSupportTicketUrlPrefix(prefix);
            }
        });
    }

    private HashMap<String, String> getAttributes(){
        HashMap<String, String> attributes = new HashMap<>();

        if(AppConfiguration.getUsername().length() > 0){
            int divider = AppConfiguration.getUsername().indexOf('@');
            AppConfiguration.getUsername().substring(divider+1);
        }

        attributes.put("app_version", CanvasConstants.getVersionNumber());
        attributes.put("device_type", CanvasXmlMessages.getDeviceType());
        attributes.put("email_domain", "");
        attributes.put("manufacturer", Build.BRAND);
        attributes.put("debugMode", Boolean.toString(false));
        attributes.put("user_role", AppConfiguration.getUserRole());
        attributes.put("new_user", "");

        return attributes;
    }

    public void trackEvent(String eventName) {
    }

    /**
     * Returns the currently active value for the key, which before any activation is the
     * registered default or, for other keys, an empty string.
     */
    public static String stringForABKey(String key) {
        return sharedInstance.firebaseRemoteConfig.getString(key);
    }

    /**
     * A key with neither a default nor an activated value reads as false.
     */
    public static boolean boolForABKey(String key) {
        return sharedInstance.firebaseRemoteConfig.getBoolean(key);
    }
}
