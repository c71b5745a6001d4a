/*
 * Static helpers for the settings and support screens: a dialog to edit the web services address,
 * a clear-data confirmation, toggle switches bound to configuration keys, and a contact-support
 * form. Edited values are written straight to AppConfiguration, which the switches and dialogs
 * also read to fill in their initial state. The support form validates the email and comment, then
 * hands them to sendSupportInfo. That method records the email as the username if none is saved
 * and, when a data connection exists, starts the progress activity that sends logs or data.
 */
package com.evribex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.evribex.R;
import com.evribex.network.HTTPHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.evribex.view.fragment.ContactSupportFragment;
import com.evribex.CanvasConstants;

public class MoreHelper
{
    private static final String TAG = "MoreHelper";

    /**
     * Opens an editable dialog prefilled with the current web services address, and saving passes
     * the text to setWebURL, which also updates txt. Because of the early return, the dialog opens
     * only when DataStoreHelper reports no saved responses.
     */
    public static void webUrlOnClick(final Activity activity, final TextView txt)
    {
        if (DataStoreHelper.hasNoSavedResponses() == false)
        {
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(activity);

        b.setTitle(activity.getResources().getString(R.string.web_server_title));

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.popup_edittext, null);
        final EditText input = (EditText) textEntryView.findViewById(R.id.input);

        input.setText(AppConfiguration.getWebServicesUrl());
        input.setHint("services.formsapp.example");
        input.requestFocus();

        b.setView(textEntryView);

        b.setPositiveButton(activity.getResources().getString(R.string.save_url), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                setWebURL(input.getText().toString(), txt);
                dialog.dismiss();
            }
        });
        b.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        b.show();
    }

    /**
     * Falls back to the default host when the text is null or empty, then trims it. A value of
     * only spaces is not empty, so it is stored as an empty string after trimming.
     */
    public static void setWebURL(String text, TextView txt)
    {
        if (TextUtils.isEmpty(text))
        {
            text = "services.formsapp.example";
        }

        text = text.trim();
        AppConfiguration.setWebServicesUrl(text);

        txt.setText(text);
    }

    /**
     * Works for callers holding either an Activity or a Fragment, and sender picks which one
     * starts the progress activity. The result comes back under
     * ContactSupportFragment.CONTACT_SUPPORT. If sender is neither type, nothing is started,
     * though the metric event, test logs and username update still happen.
     */
    public static void sendSupportInfo(Object sender, Context context, String description, String email)
    {
        CanvasMetrics.sendEvent("ContactSupport_Submitted");

        // On the demo server, writes one message at each log level and sends test metric events
        // before anything else.
        if (CanvasMetrics.isDemoServer())
        {
            Logger.logAlways("Error Log Level Test", TAG);
            Logger.logVerbose("Verbose Log Level Test", TAG);
            Logger.logDebug("Trace Log Level Test", TAG);
            Logger.logInfo("Info Log Level Test", TAG);
            Logger.logError("Error Log Level Test", TAG);

            CanvasMetrics.sendTestEvents();
        }

        // The given email becomes the username only when none is saved yet, and an existing
        // username is never overwritten here.
        if (TextUtils.isEmpty(AppConfiguration.getUsername()))
        {
            AppConfiguration.setUsername(email);
        }

        // Without a data connection the method returns silently, with no message to the user.
        if (!HTTPHelper.DataConnectionExists(context))
        {
            return;
        }

        Intent intent = ProgressDialogFragment.getProgressDialogIntent(context);

        intent.putExtra("LogUserInput", description);
        // The description doubles as a command: the exact text senddb, in any case, selects
        // SEND_DATA instead of SEND_LOGS. Either way the description is still passed along as
        // LogUserInput.
        if (description.equalsIgnoreCase("senddb"))
        {
            intent.putExtra("ProgressType", CanvasConstants.Process.SEND_DATA);
        }
        else
        {
            intent.putExtra("ProgressType", CanvasConstants.Process.SEND_LOGS);
        }
        if (sender instanceof Activity)
        {
            ((Activity) sender).startActivityForResult(intent, ContactSupportFragment.CONTACT_SUPPORT);
        }
        if (sender instanceof Fragment)
        {
            ((Fragment) sender).startActivityForResult(intent, ContactSupportFragment.CONTACT_SUPPORT);
        }
    }

    /**
     * Shows a cancelable confirmation whose message and confirm label are rendered from HTML
     * string resources. The listener runs only on the confirm button, while cancel, back or a
     * touch outside just closes the dialog.
     */
    public static void promptForClearData(final Activity activity, final DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.clear_data_title));
        builder.setMessage(Html.fromHtml(activity.getResources().getString(R.string.clear_data_message)))
                .setPositiveButton(Html.fromHtml(activity.getResources().getString(R.string.clear_data_button)), listener)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Convenience overload that persists each toggle to configKey as Enable or Disable.
     */
    public static void initializeSettingSwitch(Activity activity, int itemId, final String configKey, String switchText)
    {
        initializeSettingSwitch(
                activity,
                itemId,
                configKey,
                switchText,
                new SwitchCompat.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        AppConfiguration.setValue(configKey, isChecked ? "Enable" : "Disable");
                    }
                });
    }

    /**
     * Expects itemId to name a ViewGroup whose first child is a SwitchCompat. The switch is made
     * visible and is checked when the stored value is TRUE or Enable, ignoring case, and unchecked
     * for anything else.
     */
    public static void initializeSettingSwitch(Activity activity, int itemId, final String configKey, String switchText, CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        String configValue = AppConfiguration.getValue(configKey);
        boolean checked = (configValue.equalsIgnoreCase("TRUE") || configValue.equalsIgnoreCase("Enable")) ? true : false;
        ViewGroup switchItem = (ViewGroup)activity.findViewById(itemId);
        SwitchCompat v = (SwitchCompat)switchItem.getChildAt(0);
        v.setVisibility(View.VISIBLE);
        // The listener passed in is attached only after setChecked, so it is not called for the
        // initial state and the initial value is not written back to configuration.
        v.setChecked(checked);

        if(!TextUtils.isEmpty(switchText))
        {
            v.setText(switchText);
        }
        v.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Builds the contact-support form from two field layouts, each with its own error, field and
     * label views. The error views are hidden, and validation problems are reported through
     * separate message dialogs instead.
     */
    public static void showSupportPopup(final Activity activity)
    {
        final String savedEmailAddress = AppConfiguration.getUsername();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.support, null);
        final View email = textEntryView.findViewById(R.id.email);
        final View comment = textEntryView.findViewById(R.id.comment);

        email.findViewById(R.id.error).setVisibility(View.GONE);
        comment.findViewById(R.id.error).setVisibility(View.GONE);

        final EditText emailField = (EditText) email.findViewById(R.id.field);
        final EditText commentField = (EditText) comment.findViewById(R.id.field);
        TextView emailLabel = (TextView) email.findViewById(R.id.label);
        TextView commentLabel = (TextView) comment.findViewById(R.id.label);

        commentField.setLines(3);
        emailField.setLines(1);

        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        commentField.setGravity(Gravity.TOP);

        emailLabel.setText(activity.getResources().getString(R.string.contact_support_email));
        commentLabel.setText(activity.getResources().getString(R.string.contact_support_comments));

        emailField.setText(savedEmailAddress);

        // With an email already saved, focus goes to the comment field.
        if (emailField.getText().toString().length() != 0)
        {
            commentField.setText("");
            commentField.requestFocus();
        }

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setPositiveButton(activity.getResources().getString(R.string.contact_support_send), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Checks run in order: empty email, invalid email, then empty comment, and each
                // shows its own message. Only when all pass is the private sendSupportInfo called
                // with trimmed values. A builder's positive button closes the form after this
                // handler runs, so a failed check leaves the user to reopen it.
                if (emailField.getText().toString().trim().length() == 0)
                {
                    String title = activity.getResources().getString(R.string.contact_support_email_required_title);
                    String message = activity.getResources().getString(R.string.contact_support_email_required_message);
                    String okText = activity.getResources().getString(R.string.ok);

                    EvriBexDialogHelper.showMessage(activity, title, message, okText, null);
                }
                else if (CanvasUtils.validateEmailAddress(emailField.getText().toString().trim()) == false)
                {
                    String title = activity.getResources().getString(R.string.contact_support_invalid_email_title);
                    String message = activity.getResources().getString(R.string.contact_support_invalid_email_message);
                    String okText = activity.getResources().getString(R.string.ok);

                    EvriBexDialogHelper.showMessage(activity, title, message, okText, null);
                }
                else
                {
                    String commentsText = commentField.getText().toString().trim();

                    if (commentsText.length() == 0)
                    {
                        String title = activity.getResources().getString(R.string.contact_support_comments_required_title);
                        String message = activity.getResources().getString(R.string.contact_support_comments_required_message);
                        String okText = activity.getResources().getString(R.string.ok);

                        EvriBexDialogHelper.showMessage(activity, title, message, okText, null);

                        // On the demo server, an empty comment also writes an error log entry.
                        if (CanvasMetrics.isDemoServer())
                        {
                            Logger.logError("Error log for testing auto-logs...", TAG);
                        }
                    }
                    else
                    {
                        // With three arguments this call resolves to the private overload, which
                        // reports back under CanvasConstants.Activity.PROGRESS and does not send
                        // the ContactSupport_Submitted event.
                        sendSupportInfo(activity, commentsText, emailField.getText().toString().trim());
                    }
                }
            }
        });
        b.setNegativeButton(activity.getResources().getString(R.string.cancel), null);

        AlertDialog ad = b.create();

        ad.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });

        ad.setView(textEntryView);
        ad.setTitle(activity.getResources().getString(R.string.contact_support));
        ad.setCanceledOnTouchOutside(true);
        ad.setCancelable(true);
        ad.show();
        // Locks the orientation while the form is open. The dismiss listener restores
        // SCREEN_ORIENTATION_UNSPECIFIED on any dismissal, whether by send, cancel, back or an
        // outside touch, replacing whatever orientation the activity requested before.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }


    /**
     * Same steps as the public overload minus the metric event, and always launched from the
     * activity. It returns silently without a data connection.
     */
    private static void sendSupportInfo(Activity activity, String description, String email)
    {
        if (CanvasMetrics.isDemoServer())
        {
            Logger.logAlways("Error Log Level Test", TAG);
            Logger.logVerbose("Verbose Log Level Test", TAG);
            Logger.logDebug("Trace Log Level Test", TAG);
            Logger.logInfo("Info Log Level Test", TAG);
            Logger.logError("Error Log Level Test", TAG);

            CanvasMetrics.sendTestEvents();
        }

        if (TextUtils.isEmpty(AppConfiguration.getUsername()))
        {
            AppConfiguration.setUsername(email);
        }

        if (!HTTPHelper.DataConnectionExists(activity))
        {
            return;
        }

        Intent intent = ProgressDialogFragment.getProgressDialogIntent(activity);

        intent.putExtra("LogUserInput", description);
        if (description.equalsIgnoreCase("senddb"))
        {
            intent.putExtra("ProgressType", CanvasConstants.Process.SEND_DATA);
        }
        else
        {
            intent.putExtra("ProgressType", CanvasConstants.Process.SEND_LOGS);
        }
        activity.startActivityForResult(intent, CanvasConstants.Activity.PROGRESS);
    }
}
