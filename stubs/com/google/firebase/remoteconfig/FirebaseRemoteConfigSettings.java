// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central does not serve.
package com.google.firebase.remoteconfig;

/** Remote Config settings. Nothing here reads them (see FirebaseRemoteConfig.setConfigSettings). */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            // The flag is dropped; Firebase's builder keeps it for isDeveloperModeEnabled.
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
