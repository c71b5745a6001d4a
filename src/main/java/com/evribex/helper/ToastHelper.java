/*
 * Shows long toasts about task assignment changes, each built from fixed English text and passed
 * to one private method that styles the toast when it exposes a view.
 */
package com.evribex.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evribex.R;
import com.evribex.network.HTTPHelper;

public class ToastHelper {

    public static void showUnassignedToast(Context context) {
        boolean isConnected = HTTPHelper.isConnected();

        String toastMessage = "You've been unassigned from the task. ";
        String connectivityMessage = "";

        if (!isConnected) {
            connectivityMessage = "Sync to make this task available to other users.";
        }
        // Offline, the sync sentence is appended; online, the message ends with the trailing space
        // of the first sentence.
        toastMessage = String.format(toastMessage + "%s", connectivityMessage);
        showToastMessagee(context, toastMessage);
    }

    public static void showReassignedToast(Context context, String emailAddress) {
        String toastMessage = "You've reassigned a task to %s";
        // The address replaces %s; a null address is printed as "null" by String.format.
        toastMessage = String.format(toastMessage, emailAddress);
        showToastMessagee(context, toastMessage);
    }

    public static void showClaimedToast(Context context) {
        String toastMessage = "You've claimed a task and added it to your task list";
        toastMessage = String.format(toastMessage);
        showToastMessagee(context, toastMessage);
    }

    private static void showToastMessagee(Context context, String toastMessage) {
        Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);

        View toastView = toast.getView();
        // A text toast has no view of its own from targetSdk 30 on: it is then shown unstyled.
        if (toastView != null) {
            toastView.setBackgroundResource(R.drawable.shape_dark_grey_pill);
            // The cast relies on the platform's default toast layout, where android.R.id.message
            // is a TextView.
            TextView text = (TextView) toastView.findViewById(android.R.id.message);
            text.setTextColor(Color.WHITE);
        }
        toast.show();
    }

}
