// Stand-in for the Pendo SDK (sdk.pendo.io), which Maven Central does not serve.
// There is no analytics service here: the calls are accepted and written to logcat only.
package sdk.pendo.io;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class Pendo {
    private static final String TAG = "Pendo";

    private Pendo() {
    }

    public static void initSdkWithoutVisitor(Application application, String appKey, PendoInitParams params) {
        Log.d(TAG, "init");
    }

    public static void switchVisitor(String visitorId, String accountId, Map<String, Object> visitorData,
                                     Map<String, Object> accountData) {
        Log.d(TAG, "visitor " + visitorId + " / " + accountId);
    }

    public static void track(String event, Map<String, Object> properties) {
        Log.d(TAG, event + " " + properties);
    }

    /** Visitor and account to start with. Nothing here reads them. */
    public static class PendoInitParams {
        public void setVisitorId(String visitorId) {
        }

        public void setAccountId(String accountId) {
        }
    }
}
