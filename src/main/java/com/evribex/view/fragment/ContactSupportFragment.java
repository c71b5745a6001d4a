/*
 * Collects an email address and a comment from the user and passes them, trimmed, to
 * MoreHelper.sendSupportInfo. The two fields are filled in onViewCreated from saved state when the
 * fragment is recreated, otherwise from fragment arguments, otherwise from the activity's intent
 * extras. onSaveInstanceState writes them back for the next recreation. onActivityResult reacts
 * only to CONTACT_SUPPORT with RESULT_OK, then deletes the log files and pops this screen off the
 * navigation stack.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.MoreHelper;
import com.evribex.helper.UIHelper;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.MoreActivity;

public class ContactSupportFragment extends BaseActivityFragment implements IBaseActivityFragment{
	private static final String TAG = ContactSupportFragment.class.getSimpleName();
	
	/**
	 * These keys are shared by the fragment arguments, the activity's intent extras and the
	 * saved-instance bundle, so all three sources are read the same way.
	 */
	public static final String SUPPORT_EMAIL = "email";
	public static final String SUPPORT_COMMENTS = "comments";
	/**
	 * Request code checked in onActivityResult; any other code, or a result other than RESULT_OK,
	 * leaves the screen as it is.
	 */
	public static final int CONTACT_SUPPORT = 123;
	EditText email;
	EditText comments;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null parent means the layout params declared on the root element are
		// not applied against a container.
		return inflater.inflate(R.layout.contact_support, null);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		updateActionBar();
		
		// Both inputs reuse one layout, so each container is searched for its own error, field and
		// label views by the same ids.
		View emailContainer = view.findViewById(R.id.email);
		View commentsContainer = view.findViewById(R.id.comment);

		// hide error field
		emailContainer.findViewById(R.id.error)
				.setVisibility(View.GONE);
		commentsContainer.findViewById(R.id.error)
				.setVisibility(View.GONE);
		
		email = (EditText) emailContainer.findViewById(R.id.field);
		comments = (EditText) commentsContainer.findViewById(R.id.field);
		
		// Saved state takes priority on recreation, so text the user typed is not overwritten by
		// the initial values; arguments in turn take priority over intent extras.
		if(savedInstanceState == null) {
			if (getArguments() != null) {
				// retrieve data from fragment arguments
				email.setText(getArguments().getString(SUPPORT_EMAIL));
				comments.setText(getArguments().getString(SUPPORT_COMMENTS));	
			} else if (getActivity().getIntent().getExtras() != null) {
				email.setText(getActivity().getIntent().getExtras().getString(
						SUPPORT_EMAIL));
				comments.setText(getActivity().getIntent().getExtras()
						.getString(SUPPORT_COMMENTS));
			}
		} else {
			// Only the email key is tested; when it is present the comments are restored as well.
			if(savedInstanceState.getString(SUPPORT_EMAIL) != null) {
				email.setText(savedInstanceState.getString(SUPPORT_EMAIL));
				comments.setText(savedInstanceState.getString(SUPPORT_COMMENTS));
			}
		}
		
		TextView emailLabel = (TextView) emailContainer
				.findViewById(R.id.label);
		TextView commentsLabel = (TextView) commentsContainer
				.findViewById(R.id.label);
		
		comments.setLines(3);
		email.setLines(1);
		
		// set input type for specific EditText views
		int inputType;
		
		inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		email.setInputType(inputType);
		
		comments.setGravity(Gravity.TOP);
		
		emailLabel.setText(getResources().getString(
				R.string.contact_support_email));
		commentsLabel.setText(getResources().getString(
				R.string.contact_support_comments));
		
		// A prefilled email leaves only the comment to write, so focus moves there and the soft
		// keyboard opens.
		if(email.getText().toString().length() != 0){
			comments.requestFocus();
			UIHelper.showHideKeyboard(getActivity(), true);
		}
		
		Button btnLogoutTask = (Button) view.findViewById(R.id.sendButton);
		btnLogoutTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// check if the email and comments are not empty
				if (email.getText().toString().trim().length() == 0) {
					EvriBexDialogHelper.showMessage(getActivity(),
							getResources().getString(
									R.string.contact_support_email_required_title), getResources()
									.getString(
									R.string.contact_support_email_required_message),
							getResources().getString(R.string.ok), null);
				} else if (!CanvasUtils.validateEmailAddress(email.getText().toString().trim())) {
					EvriBexDialogHelper.showMessage(getActivity(),
							getResources().getString(
									R.string.contact_support_invalid_email_title), getResources()
									.getString(
									R.string.contact_support_invalid_email_message),
							getResources().getString(R.string.ok), null);
				} else if(comments.getText().toString().trim().length() == 0){
					EvriBexDialogHelper.showMessage(
							getActivity(),
							getResources().getString(
									R.string.contact_support_comments_required_title),
							getResources().getString(
									R.string.contact_support_comments_required_message),
							getResources().getString(R.string.ok), null);
					
					// An empty comment on the demo server also writes an error log entry.
					if(CanvasMetrics.isDemoServer()) {
						Logger.logError("Error log for testing auto-logs...", TAG);	
					}
					
					// The cursor is returned to the empty comment field and the keyboard reopened
					// so the user can fill it in right away.
					comments.requestFocus();
					UIHelper.showHideKeyboard(getActivity(), true);
					
				} else {
					// hide keyboard
					UIHelper.showHideKeyboard(getActivity(), false);
					// The keyboard is hidden before sending, and both values are trimmed before
					// they are passed on.
					MoreHelper.sendSupportInfo(ContactSupportFragment.this, getContext(), comments.getText().toString().trim(), email.getText().toString().trim());
				}
			}

		});
		
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Untrimmed text is saved so the fields come back exactly as they were typed.
		outState.putString(SUPPORT_EMAIL, email.getText().toString());
		outState.putString(SUPPORT_COMMENTS, comments.getText().toString());
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This runs after onViewCreated and sets the fields and labels again from the saved
		// bundle. Each label is found by walking two parents up from its field, which must land on
		// a view that contains the R.id.label view.
		if (savedInstanceState != null) {
			comments.setText(savedInstanceState.getString(SUPPORT_COMMENTS));
			email.setText(savedInstanceState.getString(SUPPORT_EMAIL));
			View emailContainer = (View) email.getParent().getParent();
			TextView emailLabel = (TextView) emailContainer
					.findViewById(R.id.label);
			emailLabel.setText(R.string.contact_support_email);
			View commentsContainer = (View) comments.getParent().getParent();
			TextView commentsLabel = (TextView) commentsContainer
					.findViewById(R.id.label);
			commentsLabel.setText(R.string.contact_support_comments);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug("onActivityResult", TAG);
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == CONTACT_SUPPORT && resultCode == Activity.RESULT_OK) {
			// Log files are removed only after a successful result. The screen is then popped from
			// whichever of the two host activity types is present.
			Logger.deleteFiles();
			if(getActivity() instanceof BaseActivity) {
				((BaseActivity)getActivity()).moreNavController.popBackStack();
			} else if(getActivity() instanceof MoreActivity) {
				((MoreActivity) getActivity()).moreNavController.popBackStack();
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		((BaseActivity)getActivity()).moreNavController.popBackStack();
	}

	@Override
	public void updateActionBar() {
		// This is called from onViewCreated, so each time the view is created the back-style bar
		// is titled with contact_support and the context menu is hidden.
		BaseActivityHelper.setBackActionBar((AppCompatActivity)getActivity(), R.string.contact_support);
		BaseActivityHelper.hideContextMenu((AppCompatActivity)getActivity());
	}

	@Override
	protected String getDisplayedEvent() {
		return "ContactSupport_Displayed";
	}
}
