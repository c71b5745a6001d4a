/*
 * Holds the form list shared by all callers in one static Vector. getForms reloads it through
 * ProcessDialogFragment.loadForms when it is null or empty, and FollowUpApp scans it for the form
 * matching the configured follow-up form ID. setForms replaces the list and logs the app state
 * when no form is in progress.
 */
package com.evribex.utils;

import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.view.fragment.ProcessDialogFragment;

import java.util.Vector;
import com.evribex.CanvasConstants;

public class FormManager {
    static final String TAG_NAME = FormManager.class.getSimpleName();
    static Vector<Form> forms;

    public FormManager() {

    }

    public static Vector<Form> getForms() {
        // If the forms are null or empty, re-load them.
        if (forms == null || forms.size() == 0) {
            // The field is read again after this call, so whatever the load stored in forms is
            // what gets returned.
            ProcessDialogFragment.loadForms();
        }
        return forms;
    }

    public static void setForms(Vector<Form> feedForms) {
        forms = feedForms;
        if (AppEnvironment.getInstance().getAppState() != CanvasConstants.AppState.FORM_IN_PROGRESS) {
            Logger.logInfo("App state is: " + AppEnvironment.getInstance().getAppState() + "  CurrForms size: "
                    + AppEnvironment.getInstance().getStackSize(), TAG_NAME);
            // A non-empty stack outside a form in progress is only logged as an error; the list
            // has already been replaced either way.
            if (AppEnvironment.getInstance().getStackSize() > 0) {
                Logger.logError("GOC-7232 fix possible error, App state is: " + AppEnvironment.getInstance().getAppState() +
                        "  CurrForms size: " + AppEnvironment.getInstance().getStackSize(), TAG_NAME);
            }
        }
    }

    public static void resetForms() {
        forms = null;
    }

    public static void initializeForms() {
        forms = new Vector<Form>();
    }

    public static boolean FollowUpAppExists() {
        //check the follow up id
        boolean exists = false;
        try {
            long followupid =
                    Long.parseLong(AppConfiguration.getFollowUpFormID());
            // Zero, negative or unparsable IDs (caught below) mean no follow-up app, without
            // scanning the forms.
            if (followupid <= 0)
                return false;
        } catch (Exception e) {
            return exists;
        }
        final Form followuptemp = FollowUpApp();
        //the follow up app exists if it was found
        if (followuptemp != null)
            exists = true;
        return exists;
    }

    public static Form FollowUpApp() {
        for (Form f : getForms()) {
            //look for the app by the follow up form id
            if (f.getFormID().equalsIgnoreCase(AppConfiguration.getFollowUpFormID())) {
                return f;
            }
        }
        return null;
    }
}
