/*
 * Shows a simple alert with a title, a message and one neutral "OK" button. Callers create it
 * through buildAlertDialog, which stores both strings in the fragment arguments; onCreateDialog
 * reads them back and builds the dialog.
 */
package com.evribex.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class CanvasAlertDialog extends DialogFragment {

	private static final String KEY_MESSAGE = "msg", KEY_TITLE = "title";
	
	/**
	 * The strings go into arguments rather than fields because the framework recreates fragments
	 * through the no-argument constructor and restores only their arguments.
	 */
	public static CanvasAlertDialog buildAlertDialog(String title, String msg) {
		Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, msg);
		args.putString(KEY_TITLE, title);
		CanvasAlertDialog dialog = new CanvasAlertDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString(KEY_MESSAGE);
		String title = getArguments().getString(KEY_TITLE);
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setNeutralButton("OK", okBtnCB)
				.setMessage(message)
				.create();
		return alertDialog;
		
	}
	
	private final DialogInterface.OnClickListener okBtnCB = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissing with state loss allowed lets the tap work even after the host has saved
			// its state, where a plain dismiss would throw.
			dismissAllowingStateLoss();
		}
	};
	
	
}
