/*
 * Shows and dismisses a non-cancelable progress dialog that is built from the process_dialog
 * layout and shows the given message. While the dialog is showing, the activity's orientation is
 * locked, so a rotation cannot recreate the activity under it. dismissProgressDialog closes the
 * dialog and unlocks orientation, so the two calls go in pairs on the same Activity.
 */
package com.evribex.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evribex.R;

public class EvriBexProgressDialog {

	public static AlertDialog showProgressDialog(Activity activity, String message) {
		return showProgressDialog(activity, message, true);
	}

	public static AlertDialog showProgressDialog(Activity activity, String message, boolean show) {


		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.process_dialog, null);

		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(message);

		builder.setView(view);

		AlertDialog progressBar = builder.create();

		// When show is false, the dialog is returned unshown and orientation is left alone;
		// showing it later does not lock rotation.
		if (show) {
			progressBar.show();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}

		return progressBar;
	}


	public static void dismissProgressDialog(Activity activity, AlertDialog progressDialog) {
		progressDialog.dismiss();
		
		// Sets orientation to unspecified rather than back to what was requested before, whether
		// or not the dialog was showing.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
}
