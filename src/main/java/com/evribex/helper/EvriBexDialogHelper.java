/*
 * Builds and shows the app's alert dialogs: yes/no confirmations, one-button notices, a
 * three-button dialog with a custom title bar, handoff-rejection and sync notices, and a
 * confirmation for reassigning or unassigning a response. Most entry points set up an
 * AlertDialog.Builder and show the result at once. The getPrompt overloads turn string resource
 * ids into text and all end in one String overload, which returns the dialog without showing it.
 * The cancel and back paths read the shared AppEnvironment singleton to choose between refusing,
 * confirming the discard of a new list item, or confirming leaving. When leaving would restart the
 * app, the caller's listener is swapped for RestartCallback.
 */
package com.evribex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.GenericKeyValue;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.ResponseManager;

import java.util.ArrayList;
import com.evribex.model.User;
import com.evribex.CanvasConstants;

public class EvriBexDialogHelper {


	/**
	 * Requires context to be an Activity and toastIcon to hold a BitmapDrawable, since both are
	 * cast without checks. The icon's bitmap is shown in the inflated title bar's own icon view.
	 * The items, cancel and refresh buttons become the neutral, negative and positive buttons. The
	 * dialog is returned already showing.
	 */
	@NonNull
	public static AlertDialog showListPopupDialog(Context context, String title, String message, ImageView toastIcon,
												  DialogInterface.OnClickListener itemsListener, String itemsButtonLabel,
												  DialogInterface.OnClickListener cancelListener, String cancelButtonLabel,
												  DialogInterface.OnClickListener refreshListener, String refreshButtonLabel) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.titlebar, null);
		TextView label = (TextView) layout.findViewById(R.id.title);
		label.setText(title);

		BitmapDrawable bitmap = new BitmapDrawable(context.getResources(), ((BitmapDrawable) toastIcon.getDrawable()).getBitmap());
		bitmap.setBounds(0, 0, 56, 56);

		// The parameter is reused to hold the title bar's icon view, so the caller's ImageView is
		// only read from and never changed.
		toastIcon = (ImageView) layout.findViewById(R.id.icon);
		toastIcon.setImageBitmap(bitmap.getBitmap());

		dialog.setCustomTitle(layout);
		dialog.setMessage(message);
		dialog.setNeutralButton(itemsButtonLabel, itemsListener);
		dialog.setNegativeButton(cancelButtonLabel, cancelListener);
		dialog.setPositiveButton(refreshButtonLabel, refreshListener);

		return dialog.show();
	}

	/**
	 * A null or empty manager drops the "by" clause. For example, manager "A" and message "No
	 * photo" give "Your handoff was rejected by A with the following note:" followed by a blank
	 * line and "No photo".
	 */
	public static void showRejectionDialog(Context context, String message, String manager) {

		String text;
		if (!TextUtils.isEmpty(manager)) {

			text = "Your handoff was rejected by " + manager;
		}
		else {
			text = "Your handoff was rejected";
		}

		text += " with the following note:\n\n" + message;

		new AlertDialog.Builder(context)
			.setMessage(text)
			.setTitle("Handoff Rejected")
			.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
			.create()
			.show();
	}

	/**
	 * Shows up to two dismissable notices, one for received and one for removed submissions, with
	 * each entry followed by a blank line. If both lists have entries, both dialogs are shown one
	 * after the other. Each list is cleared only after its own notice has been built.
	 */
	public static void showAfterSyncDialog(Context context) {

		String s;
		AppEnvironment _appEnv = AppEnvironment.getInstance();
		ArrayList<String> _alSync = _appEnv.getNewSyncItems();
		if (!_alSync.isEmpty()) {
			s = "The following submissions have been received:\n\n";

			for (String msg : _alSync) {
				s += msg + "\n\n";
			}

			EvriBexDialogHelper.showDismissableMessage(context, "Notification Message", s);
			// Clearing here empties the list the environment returned, so the same entries are not
			// listed again on a later call that reads that list.
			_alSync.clear();
		}

		_alSync = _appEnv.getRmvSyncItems();
		if (!_alSync.isEmpty()) {
			s = "The following submissions have been removed:\n\n";
	
			for (String msg : _alSync) {
				s += msg + "\n\n";
			}
	
			EvriBexDialogHelper.showDismissableMessage(context, "Notification Message", s);
			_alSync.clear();
		}
	}

	/**
	 * willClearForms defaults to false, so choosing to exit an auto-restarting app leaves the form
	 * list and the editing flags as they are.
	 */
	public static void displayBackMessage(Activity context, DialogInterface.OnClickListener listener) {
		displayBackMessage(context, listener, false);
	}

	/**
	 * Inside a list, an item with a key index of 0 or more is refused with a notice and the
	 * listener is never attached. A new item, with a negative index, gets a yes/no confirmation.
	 * Outside a list, if willAutoRestart holds, the caller's listener is replaced, so Yes finishes
	 * this Activity instead of running it. context must be an Activity because RestartCallback
	 * needs one.
	 */
	public static void displayBackMessage(Activity context, DialogInterface.OnClickListener listener, boolean willClearForms) {
		/*
		 * Cancel/back navigation bar button
		 * 
		 * (Note, we call it Cancel, but the code says "back")
		 */        
		AppEnvironment _appEnv = AppEnvironment.getInstance();
		if (_appEnv.getInsideList()) {

			if (AppEnvironment.getInstance().getCurrentStackItem().getKeyIndex() >= 0) {

				showMessage(context, "Unable to Cancel", "This item has already been added to " +
					"the list, delete the item from the list to discard the item.", "OK", null);

				return;
			}

			//you're adding a new item to a list
			//therefore we need to confirm that you want to cancel the addition of a new item
			EvriBexDialogHelper.buildShowDialog(context, listener,
					"Are you sure you wish to cancel this addition to the list?",
					"Cancel?");
		}
		else {

			String msg = context.getResources().getString(R.string.cancel_app_msg);
			String label = context.getResources().getString(R.string.cancel_app_title);

			
			if(willAutoRestart(_appEnv)) {
				// the app would restart on cancel, so ask to exit instead and use a listener
				// that backs out of the app
				listener = new RestartCallback(context, willClearForms);
				label = "Exit App?";
				msg = "Are you sure you wish to exit out of the app?";
				
			}
			
			EvriBexDialogHelper.buildShowDialog(context, listener, msg, label);
		}
	}

	/**
	 * Editing an existing submission, either in place or as new, always gives false. Otherwise
	 * only the first configuration entry whose key equals restartApp, ignoring case, decides the
	 * result. A null or empty value, or Disable in any case, gives false; any other value, such as
	 * "Enable", gives true. If no such key exists, the result is false.
	 */
	private static boolean willAutoRestart(AppEnvironment env) {
		if (env._isEditingExistingSubmission || env._isEditingExistingSubmissionAsNew)
			return false;
		
	    for(GenericKeyValue item : env.getAppConfiguration()) {
	    	if(! "restartApp".equalsIgnoreCase(item.getKey()))
	    		continue;
	    		
	    	String value = item.getValue();
	    	return value != null && value.length() != 0 && !"Disable".equalsIgnoreCase(value);
	    }
	    
	    return false;
	}
	
	public static void displayDeleteMessage(Context context, DialogInterface.OnClickListener listener) {
		/*
		 * Delete Row from List?
		 */

		String msg = context.getResources().getString(R.string.delete_row_msg);
		String label = context.getResources().getString(R.string.delete_row_title);

		EvriBexDialogHelper.buildShowDialog(context, listener, msg, label);
	}

	/**
	 * context must also implement DialogInterface.OnClickListener, since it is cast and used as
	 * the Yes handler.
	 */
	public static void displayCancelMessage(Context context) {
		displayCancelMessage(context, (DialogInterface.OnClickListener) context);
	}	

	/**
	 * Uses the same refusal and wording as displayBackMessage, but never substitutes a restart
	 * listener, so Yes always runs the listener passed in.
	 */
	public static void displayCancelMessage(Context context, DialogInterface.OnClickListener listener) {
		AppEnvironment _appEnv = AppEnvironment.getInstance();

		if (_appEnv.getInsideList()) {

			if (AppEnvironment.getInstance().getCurrentStackItem().getKeyIndex() >= 0) {

				showMessage(context, "Unable to Cancel", "This item has already been added to the list, delete the item from the list to discard.", "OK", null);
				return;
			}
		}

		String msg, label;
		// When inside a list, this branch is reached only for a negative key index, because the
		// check above has already returned for any other index.
		if (_appEnv.getInsideList()) {

			//This is in the case that you were adding a new item to a list
			//Therefore this needs to confirm that you want to cancel the addition of a new item
			msg = "Are you sure you wish to cancel this addition to the list?";
			label = "Cancel?";
		}
		else {

			msg = context.getResources().getString(R.string.cancel_app_msg);
			label = context.getResources().getString(R.string.cancel_app_title);
		}

		EvriBexDialogHelper.buildShowDialog(context, listener, msg, label);
	}

	/**
	 * Not cancelable, so back and outside taps do nothing and the user must answer. Yes runs
	 * listener; No has a null listener and only closes the dialog.
	 */
	public static void buildShowDialog(Context context, DialogInterface.OnClickListener listener, String msg, String label) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(label);
		builder.setMessage(msg).setCancelable(false)
		.setPositiveButton(context.getString(R.string.yes), listener)
		.setNegativeButton(context.getString(R.string.no), null);

		AlertDialog msgBox = builder.create();
		msgBox.show();
	}

	/**
	 * Adds a period unless msg already ends with one, so "Unable to open specified URL" becomes
	 * "Unable to open specified URL.". msg must not be null. The dialog is not cancelable, and the
	 * single button runs listener, which may be null.
	 */
	public static void showMessage(Context context, String title, String msg, String buttonText, DialogInterface.OnClickListener listener) {

		if (!msg.endsWith(".")) {
			msg += ".";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
			.setTitle(title)
			.setCancelable(false)
			.setPositiveButton(buttonText, listener);
		AlertDialog errDialog = builder.create();

		errDialog.show();
	}

	/**
	 * Unlike showMessage, back or an outside tap can dismiss it. The shown dialog is returned so
	 * the caller can close it in code.
	 */
	public static AlertDialog showDismissableMessage(Context context, String title, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
		.setTitle(title)
		.setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog errDialog = builder.create();

		errDialog.show();

		return errDialog;
	}

	/**
	 * The int overloads only turn resource ids into strings and then delegate. Every path ends in
	 * the String overload that takes posTextColor, so the caller must still call show().
	 */
	public static AlertDialog getPrompt(Context context, String title, int message, int positiveButtonName, 
										DialogInterface.OnClickListener handler, int cancelButtonName, DialogInterface.OnClickListener cancelHandler) {

		return getPrompt(context, title, context.getResources().getString(message), 
				context.getResources().getString(positiveButtonName), handler, context.getResources().getString(cancelButtonName), cancelHandler);
	}

	public static AlertDialog getPrompt(Context context, int title, String message, int positiveButtonName, 
										DialogInterface.OnClickListener handler, int cancelButtonName, DialogInterface.OnClickListener cancelHandler) {

		return getPrompt(context, context.getResources().getString(title), message, 
				context.getResources().getString(positiveButtonName), handler, context.getResources().getString(cancelButtonName), cancelHandler);
	}

	public static AlertDialog getPrompt(Context context, int title, int message, int posButtonName, 
										DialogInterface.OnClickListener posHandler, int posTextColor,
										int negButtonName, DialogInterface.OnClickListener negHandler) {
		return getPrompt(context, context.getResources().getString(title), context.getResources().getString(message), 
				context.getResources().getString(posButtonName), posHandler, posTextColor, context.getResources().getString(negButtonName), negHandler);
	}

	/**
	 * A null colour means no OnShowListener is attached, so the positive button keeps its themed
	 * colour.
	 */
	public static AlertDialog getPrompt(Context context, final String title, String message, String positiveButtonName, 
										DialogInterface.OnClickListener handler, String cancelButtonName, DialogInterface.OnClickListener cancelHandler) {

		return getPrompt(context, title, message, positiveButtonName, handler, null, cancelButtonName, cancelHandler);
	}

	/**
	 * A title and a negative button are added only when their text is non-empty, so an empty or
	 * null cancelButtonName gives a single-button prompt. posTextColor is a colour resource id. It
	 * is applied in onShow because getButton needs the dialog's views, which exist once it is
	 * shown.
	 */
	public static AlertDialog getPrompt(Context context, final String title, String message, String positiveButtonName, DialogInterface.OnClickListener handler, Integer posTextColor,
										String cancelButtonName, DialogInterface.OnClickListener cancelHandler) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
		if(!TextUtils.isEmpty(title))
			builder.setTitle(title);
		builder.setMessage(message)
				.setPositiveButton(positiveButtonName, handler);
		if(!TextUtils.isEmpty(cancelButtonName))
			builder.setNegativeButton(cancelButtonName, cancelHandler);

        final AlertDialog dialog = builder.create();
        if (posTextColor != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(posTextColor));
                }
            });
        }
		return dialog;
	}
	
	/**
	 * Uses the same title and button rules as getPrompt, but without the custom style. It returns
	 * the builder so callers can add to it before creating the dialog.
	 */
	public static AlertDialog.Builder getPromptBuilder(Context context, final String title, String message, String positiveButtonName, DialogInterface.OnClickListener handler,
			String cancelButtonName, DialogInterface.OnClickListener cancelHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title))
			builder.setTitle(title);
		builder.setMessage(message)
				.setPositiveButton(positiveButtonName, handler);
		if(!TextUtils.isEmpty(cancelButtonName))
			builder.setNegativeButton(cancelButtonName, cancelHandler);
		return builder;
	}

	/**
	 * Returns an unbuilt, unshown builder; its OK button has no listener and only closes the
	 * dialog.
	 */
	public static AlertDialog.Builder getWelcomeMessage(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.welcome_title);
		builder.setMessage(R.string.welcome_message);
		builder.setPositiveButton("OK", null);
		return builder;
	}

	/**
	 * The Delete button text uses the red colour resource. Cancel has no handler, so it only
	 * closes the prompt.
	 */
	public static void showDeletePhotoDialog(Context context, DialogInterface.OnClickListener deleteHandler) {
		EvriBexDialogHelper.getPrompt(context,
				R.string.multiphoto_delete_title,
				R.string.multiphoto_delete_string,
				R.string._delete,
				deleteHandler,
				R.color.gcRed,
				R.string._cancel,
				null).show();
	}

	/**
	 * Reads the current response and form from ResponseManager, so both must be loaded before this
	 * is called. The dialog is shown before it is returned, and its title and positive button both
	 * read Unassign or Reassign.
	 */
	public static AlertDialog promptCompleteAssignment(final Context context, long departmentId, String selectedDepartmentName, String message, final DialogInterface.OnClickListener proceedListener, final DialogInterface.OnClickListener cancelListener) {

		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		// -999 marks unassigning from the department
		boolean unassigningFromDepartment = departmentId == User.UNASSIGN_USER_ID;
		final String confirmString = unassigningFromDepartment ? "Unassign" : "Reassign";

		String confirmMessage = String.format("Are you sure you want to unassign %s?", ResponseManager.getCurrentResponse().getSaveDescription());

		// For example, message "Team" and department "North" on a form with two departments, for a
		// response whose department id is "0", give "...reassign X to Team in North?", where X is
		// the save description. With one department, or a positive id, the text ends "to Team?".
		if(!unassigningFromDepartment) {
			String target = message;
			// If multiple departments and response has no departmentID assigned, also name the selected department
			if((ResponseManager.getCurrentForm().getDepartments().size() > 1) &&
					((CanvasUtils.isEmpty(ResponseManager.getCurrentResponse().getDepartmentID())) || (Long.valueOf(ResponseManager.getCurrentResponse().getDepartmentID()) <= 0)))

				target = String.format("%s in %s", message, selectedDepartmentName);

			confirmMessage = String.format("Are you sure you want to reassign %s to %s?", ResponseManager.getCurrentResponse().getSaveDescription(), target);
		}

		alert.setMessage(confirmMessage);
		alert.setTitle(confirmString);
		alert.setPositiveButton(confirmString, proceedListener);
		alert.setNegativeButton("Cancel", cancelListener);

		final AlertDialog dialog = alert.create();
		// Set after create() and before show(), so the soft keyboard is requested as soon as the
		// dialog's window appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();

		return dialog;
	}

	/**
	 * Backs out of an auto-restarting app: optionally clears the open forms, then
	 * finishes the activity with result 403.
	 */
	static class RestartCallback implements DialogInterface.OnClickListener {
		/**
		 * The Activity that is given a result and finished when the button is pressed.
		 */
		final Activity act;
		/**
		 * When true, the click also empties the form list and resets both editing flags before
		 * finishing.
		 */
		final boolean willClearForms;

		RestartCallback(Activity activity, boolean clearForms) {
			// A null Activity is rejected here rather than failing later inside onClick.
			if(activity == null) throw new IllegalArgumentException();

			act = activity;
			willClearForms = clearForms;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(willClearForms) {
				AppEnvironment env = AppEnvironment.getInstance();
				env.removeAllFromFormList();
				env._isEditingExistingSubmission = false;
				env._isEditingExistingSubmissionAsNew = false;
			}

			// The result is set before finish() so that it is delivered to the Activity that
			// started this one.
			act.setResult(CanvasConstants.Result.END_RESTART);
			act.finish();
		}
	}
}
