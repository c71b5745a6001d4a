/*
 * Holds the single response the app is working on in a static field. When that field is empty, it
 * tries to restore the response from the autosave file named in AppEnvironment. Setting a response
 * while no autosave file name is set also resets the environment's form stack to that response's
 * form.
 */
package com.evribex.utils;

import android.text.TextUtils;

import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Response;

public class ResponseManager {
    private final static String TAG_NAME = "ResponseManager";

    // Maintain the current response
    private static Response _currentResponse = null;

    public static Response getCurrentResponse() {
        return getCurrentResponse(true);
    }

    public static Response getCurrentResponse(boolean attemptLoadIfNull) {

        // Loading is attempted only when a non-empty autosave file name is set. The field is
        // checked again after the load, and null is returned if it is still empty.
        if (_currentResponse == null && attemptLoadIfNull) {
            Logger.logInfo("Current reponse is null", TAG_NAME);
            if (!TextUtils.isEmpty(AppEnvironment.getInstance().getResponseAutoSaveFileName())) {
                Logger.logAlways("Response filename : " + AppEnvironment.getInstance().getResponseAutoSaveFileName(), TAG_NAME);
                DataStoreHelper.loadResponse(AppEnvironment.getInstance().getResponseAutoSaveFileName());

                if (_currentResponse == null) {
                    Logger.logAlways("Current reponse is still null", TAG_NAME);
                } else {
                    Logger.logAlways("Current reponse is : " + _currentResponse.getSaveDescription(), TAG_NAME);
                    // A restored response takes its file name and autosave file name from the
                    // environment.
                    _currentResponse.setFileName(AppEnvironment.getInstance().getResponseFileName());
                    _currentResponse.setAutoSaveFileName(AppEnvironment.getInstance().getResponseAutoSaveFileName());
                }
            }
        }
        return _currentResponse;
    }

    public static void setCurrentResponse(Response response) {
        if (response != null) {
            // Without an autosave name, the form list is cleared and this response's form is
            // pushed. A response set while an autosave name exists leaves the stack as it is.
            if (AppEnvironment.getInstance().getResponseAutoSaveFileName().length() == 0) {
                AppEnvironment.getInstance().removeAllFromFormList();
                AppEnvironment.getInstance().pushToStack(response.getForm());
            }
            _currentResponse = response;
        } else {
            _currentResponse = response;
        }
    }

    public static Form getCurrentForm() {
        return _currentResponse.getForm();
    }
}
