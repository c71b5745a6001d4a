/*
 * Runs a password-reset request from a dialog whose two pages sit stacked in one FrameLayout: the
 * first takes an email address, the second confirms the request. A Continue click checks the
 * address format and the data connection, then shows a progress dialog, fills in the confirmation
 * text and starts a PasswordResetRunner on a new thread. That runner calls back on the UI thread,
 * to displayPage2 on success or to setLoadingMessage with an error. setEmailAddress supplies a
 * prefilled address, which is used when the page is built and written in again on each resume.
 * Pausing dismisses the dialog, and dismissing resets the host activity's requested orientation.
 */
package com.evribex.view.fragment;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evribex.R;
import com.evribex.helper.MoreHelper;
import com.evribex.network.HTTPHelper;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.activity.LoginActivity;

/**
 * Two-page dialog: page 1 asks for the email address, page 2 confirms that
 * the reset email was sent.
 */
public class PasswordResetFragment extends DialogFragment {
	/**
	 * Used as the tag for every alert dialog shown from here, and under the same value by the
	 * runner for debug logging.
	 */
	static final String TAG_NAME = PasswordResetFragment.class.getSimpleName();

	/**
	 * Created in buildPage1, so it is null until onCreateView has run; onResume guards on that.
	 */
	public EditText txtEmailAddr;
	/**
	 * Address to prefill; starts empty and is replaced by setEmailAddress, possibly with null,
	 * which onResume skips.
	 */
	private String givenEmail = "";
	private FrameLayout root;
	private View page1;
	private View page2;
	/**
	 * Replaced on each Continue click and closed by either displayPage2 or setLoadingMessage,
	 * whichever outcome the runner reports.
	 */
	private ProgressDialog diaLoading;

	private static final String INVALID_TITLE = "Invalid Email Address";
	private static final String INVALID_MSG = "Please enter a valid email address";

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.AppCompatWithVisibleActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Both pages live in one FrameLayout, so switching pages is only a visibility change with
		// no fragment transaction.
		root = new FrameLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(params);

		page1 = buildPage1(inflater);
		page2 = buildPage2(inflater);

		// Page 2 starts gone so only the email form shows until displayPage2 swaps the two.
		page2.setVisibility(View.GONE);
		root.addView(page1);
		root.addView(page2);

		return root;
	}

	@Override
	public void dismiss(){
		super.dismiss();
		// Clears any fixed orientation on the host activity once the dialog has closed.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Writes the prefilled address back after a resume and moves focus to Continue rather than
		// leaving it in the text field.
		if(txtEmailAddr != null  &&  givenEmail != null){
			txtEmailAddr.setText(givenEmail);
			Button btnContinue = (Button)page1.findViewById(R.id.btnContinue);
			btnContinue.requestFocus();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Dismissing on pause means the dialog does not outlive the screen going to background or
		// being recreated; the user must start again.
		dismiss();
	}

	public void setEmailAddress(String email) {
		givenEmail = email;
	}

	private final View.OnClickListener continueCB = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			validateEmailAddr();
		}
	};

	private final View.OnClickListener cancelCB = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			dismissAllowingStateLoss();
			LoginActivity.getTintedIcon(R.color.colorPrimary, getResources(), R.drawable.ic_arrow_back_white_24dp);
		}
	};

	/**
	 * Called by the runner on the UI thread when the request fails: closes the progress dialog and
	 * shows errMsg, which is null for an exception with no message, under the reset-error title.
	 */
	void setLoadingMessage(String errMsg) {
		if(diaLoading != null  &&  diaLoading.isShowing())
			diaLoading.dismiss();
		CanvasAlertDialog.buildAlertDialog(getString(R.string.pwdResetRequestError), errMsg)
			.show(getFragmentManager(), TAG_NAME);
	}

	private void validateEmailAddr(){
		String email = txtEmailAddr.getText().toString();
		if(email == null) {
			return;
		}

		// Checks run in order, format first and connectivity second, and the network thread starts
		// only after both pass; on either failure the user stays on page 1.
		if (!CanvasUtils.validateEmailAddress(email)){
			CanvasAlertDialog.buildAlertDialog(INVALID_TITLE, INVALID_MSG)
				.show(getFragmentManager(), TAG_NAME);
			return;
		}
		if (!HTTPHelper.DataConnectionExists(getActivity(), "Once connected, please try again.")){
			return;
		}

		displayLoadingDia();
		// The confirmation text is filled before the request starts, so page 2 is complete when
		// displayPage2 reveals it.
		setVerficationEmail(page2, email);
		// The runner keeps this fragment only through a WeakReference, so a dismissed dialog can
		// be collected while the request is still running.
		new Thread(new PasswordResetRunner(getActivity(), email, this)).start();
	}

	/**
	 * Called by the runner on the UI thread after the reply parses without an exception.
	 */
	void displayPage2(){
		page1.setVisibility(View.GONE);
		if(diaLoading != null  &&  diaLoading.isShowing())
			diaLoading.dismiss();
		page2.setVisibility(View.VISIBLE);
	}

	private void displayLoadingDia() {
		diaLoading = new ProgressDialog(getContext());
		diaLoading.setMessage(getString(R.string.pwdResetLoadingText));
		diaLoading.show();
	}

	private View buildPage1(LayoutInflater inflater){
		final View pg1 = inflater.inflate(R.layout.pwd_reset_pg1, null);
		Button btnContinue = (Button)pg1.findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(continueCB);
		View btnCancel = pg1.findViewById(R.id.topLeftIcon);
		btnCancel.setOnClickListener(cancelCB);

		txtEmailAddr = (EditText) pg1.findViewById(R.id.txtEmailAddr);
		// Only afterTextChanged does work: each edit re-validates the field and enables Continue
		// only for an address that passes the check.
		txtEmailAddr.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){

			}
			@Override
			public void afterTextChanged(Editable s){
				enableNext(pg1);
			}
		});

		// The watcher is attached before this setText, so it fires here and Continue starts
		// enabled only if the prefilled address already validates.
		txtEmailAddr.setText(givenEmail);
		btnContinue.requestFocus();

		return pg1;
	}
	private void enableNext(View pg1){
		Button btnContinue = (Button)pg1.findViewById(R.id.btnContinue);
		boolean isOK = CanvasUtils.validateEmailAddress(txtEmailAddr.getText().toString());
		btnContinue.setEnabled(isOK);
	}

	private View buildPage2(LayoutInflater inflater){
		// The pwd_reset_pg2 layout must have a RelativeLayout root, or this cast throws
		// ClassCastException.
		final RelativeLayout pg2 = (RelativeLayout) inflater.inflate(R.layout.pwd_reset_pg2, null);

		Button btnContinue = (Button)pg2.findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On page 2 the request is already done, so Continue only closes the dialog.
				dismissAllowingStateLoss();
			}
		});

		View emailSupport = pg2.findViewById(R.id.email);
		emailSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreHelper.showSupportPopup(getActivity());
			}
		});

		return pg2;
	}

	private void setVerficationEmail(View pg2, String email){
		TextView tvEmailVerify = (TextView)pg2.findViewById(R.id.tvEmailVerify);
		String strVerify = getResources().getString(R.string.pwdResetPg2_verifyEmail);
		tvEmailVerify.setText(Html.fromHtml(String.format(strVerify, email)));
	}
}
