/*
 * Builds its content in code when it is constructed: a vertical, centred layout holding a spinner
 * above a text view, shown in a dialog styled by full_screen_dialog. setMessage changes only that
 * text view.
 */
package com.evribex.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evribex.R;

/**
 * A progress dialog that covers the whole screen: a spinner with a message under it.
 */
public class FullScreenProgressDialog extends Dialog {

	private final TextView messageView;

	public FullScreenProgressDialog(Context context) {
		super(context, R.style.full_screen_dialog);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		layout.addView(messageView);
		// MATCH_PARENT on both sides makes the layout fill the dialog window, so gravity centres
		// the spinner and message on the screen.
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
