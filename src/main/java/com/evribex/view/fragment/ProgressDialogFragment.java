/*
 * Hosts a long-running process behind a progress dialog. onCreate fixes the orientation and copies
 * the intent extras, dropping null values and filling in the stored username and password when
 * none is given. It then shows a ProcessDialogFragment and starts a ProgressThread for the
 * requested process type. The thread reports through one static MessageHandler that weakly points
 * at the newest activity: update messages change the dialog text, and the final result sets the
 * activity result. It then finishes, shows an error alert, or, after a login or form load, plays a
 * greeting and opens the main screen 2.5 seconds later. getDialogMessage maps a process type to
 * its text.
 */
package com.evribex.view.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evribex.R;
import com.evribex.builder.BuilderHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.DashboardActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import com.evribex.CanvasConstants;

public class ProgressDialogFragment extends FragmentActivity {

   private final static String TAG_NAME = "ProgressDialogFragment";
   /**
    * Set when the server reports that an upgrade is needed; passed to the next screen as a boolean
    * under the ProcessErrorMessage key.
    */
   public boolean showUpdateMessage = false;
   /**
    * Read from the ProgressType extra with default 0; it picks the dialog style, the dialog text
    * and what happens after success.
    */
   public int progressType;
   /**
    * Static, so it outlives a recreated activity while the thread keeps posting to it; each
    * onCreate points actRef at the current instance.
    */
   public static MessageHandler msgHandler;
   /**
    * Created once per activity instance in showProgressDialog; later calls only change its
    * message.
    */
   private ProcessDialogFragment processDialogFragment = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Below API 26 portrait is set directly; from 26 on, UIHelper decides how the orientation is
      // locked.
      if (android.os.Build.VERSION.SDK_INT < 26) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
         UIHelper.lockScreenOrientation(this);
      }
      setTitle("");
      if (msgHandler == null) {
         // The first instance creates the handler, which keeps only the application context, so
         // the handler itself holds no activity; later instances reuse it.
         msgHandler = new MessageHandler(this);
      }
      msgHandler.actRef = new WeakReference<ProgressDialogFragment>(this);
      // Requires extras on the launching intent; without them getExtras returns null and this line
      // throws.
      progressType = getIntent().getExtras().getInt("ProgressType", 0);

      Bundle extras = new Bundle(getIntent().getExtras());
      // The loop reads the original extras and removes from the copy, so no bundle is changed
      // while it is being iterated.
      for (String key : getIntent().getExtras().keySet()) {
         if (getIntent().getExtras().get(key) == null) {
            extras.remove(key);
         }
      }

      showProgress(progressType, extras);
   }

   private void showProgress(int type, Bundle args) {
      Logger.logDebug("showProgress", TAG_NAME);
      String userName = args.getString("Username");
      // A missing or empty Username falls back to the stored credentials, trimmed; a
      // caller-supplied username keeps whatever Password extra came with it.
      if (null == userName || userName.length() == 0) {
         args.putString("Username", AppConfiguration.getUsername().trim());
         args.putString("Password", AppConfiguration.getUserPassword().trim());
      }

      // The dialog is created before the thread starts, so handleMessage always finds
      // processDialogFragment set when it updates the text.
      showProgressDialog(type);
      Thread theProgressThread = ProgressThread.buildUpdatableProgressThread(type, msgHandler, args);
      theProgressThread.start();
   }

   private void showProgressDialog(int type) {
      String dialogMessage = getDialogMessage(this, type);
      if (processDialogFragment == null) {
         boolean isLoginFragment = false;
         // These four types get the login flag and the full-screen style; every other type gets a
         // frameless Theme_Dialog.
         if (type == 0 || type == 1 || type == 25 || type == 28) {
            isLoginFragment = true;
         }
         processDialogFragment = ProcessDialogFragment.buildProcessDialog(getApplicationContext(), dialogMessage, true, isLoginFragment);
         if (!isLoginFragment) {
            processDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
         } else {
            processDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.full_screen_dialog);
         }
      } else {
         processDialogFragment.setNewMessage(dialogMessage);
      }
      processDialogFragment.show(getSupportFragmentManager(), TAG_NAME);
   }

   /**
    * Receives progress updates and the final result from the progress thread.
    * Progress updates change the dialog message; the final result sets the
    * activity result and either continues to the main screen or shows an error.
    */
   static class MessageHandler extends Handler {
      /**
       * Replaced by each onCreate; handleMessage drops messages while this reference or its target
       * is null.
       */
      public WeakReference<ProgressDialogFragment> actRef = null;
      final Context appContext;

      MessageHandler(Context applicationContext) {
         this.appContext = applicationContext.getApplicationContext();
      }

      @Override
      public void handleMessage(Message msg) {
         if (actRef == null) {
            return;
         }
         ProgressDialogFragment act = actRef.get();
         if (act == null) {
            return;
         }

         String msgText;
         // 490970000: message text is a string resource id; 490979955: final result
         if (msg.what == CanvasConstants.UPDATE_PROGRESS_MESSAGE) {
            Integer msgId = (Integer) msg.obj;
            // msg.obj must hold an Integer string resource id here, or the cast throws
            // ClassCastException.
            msgText = appContext.getString(msgId);
         } else if (msg.what == CanvasConstants.PROGRESS_RESULT) {
            handleResult(msg, act);
            return;
         } else {
            // Any other what value is read as a process type, so the thread can switch the dialog
            // to another process's text.
            msgText = getDialogMessage(appContext, msg.what);
         }
         act.processDialogFragment.setNewMessage(msgText);
      }

      /**
       * Plays animation resource id on the view resId inside the dialog, with the duration forced
       * to 500 ms.
       */
      private void animateView(ProgressDialogFragment act, int resId, int id) {
         View view = act.processDialogFragment.getView().findViewById(resId);
         Animation animation = AnimationUtils.loadAnimation(act, id);
         animation.setDuration(500);
         view.startAnimation(animation);
      }

      private void handleResult(Message msg, final ProgressDialogFragment act) {
         Logger.logDebug("handleMessage", TAG_NAME);
         // Read from the message's data bundle; a missing ProcessResult key reads as 0.
         int type = msg.getData().getInt("ProcessResult");
         final ResponseStatus status = (ResponseStatus) msg.getData().get("responseStatus");

         // Error code 5100 with expired data pending: hand back to the caller.
         if (status != null && status.errorCode == 5100 && ProcessDialogFragment.getExpiredData() != null) {
            // 405 is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell this case apart
            // from the others.
            act.setResult(405);
            act.finish();
            return;
         }

         // A connection error cancels the request.
         if (type == 404 || HTTPHelper.willDisconnect()) {
            // willDisconnect is checked too, so the request is cancelled even when the thread
            // reported another result type.
            if (act.processDialogFragment != null) {
               act.processDialogFragment.dismissAllowingStateLoss();
            }

            Intent intent = new Intent();
            intent.putExtra("ProcessResult", 404);
            act.setResult(Activity.RESULT_CANCELED, intent);
            act.finish();
            return;
         }
         // Response was positive. Set the result to -1 (Activity.RESULT_OK) and finish
         if (type == CanvasConstants.ProgressResult.TRUE) {
            Intent intent = new Intent();
            intent.putExtras(msg.getData());
            AppConfiguration.saveConfiguration(null);
            act.setResult(Activity.RESULT_OK, intent);
         }
         // If anything else then the result was bad so alert the UI and let them try again.
         else {
            String title = msg.getData().getString("ProcessErrorTitle");
            String error = msg.getData().getString("ProcessErrorMessage");
            int errorCode = msg.getData().getInt("ProcessErrorCode");
            // Message order: the bundle's text, else a generic one; a non-empty server status
            // message then replaces both the text and the title.
            if (TextUtils.isEmpty(error)) {
               error = "An error occurred.";
            }

            if (status != null && !TextUtils.isEmpty(status.errorMsg)) {
               title = status.errorTitle;
               error = status.getDisplayMessage();
            }

            Logger.logAlways("handleMessage: " + error, TAG_NAME);
            Intent intent = new Intent();
            intent.putExtra("ERROR_MESSAGE", error);
            act.setResult(Activity.RESULT_CANCELED, intent);

            // Error code 9001 is the version; this means that there is an update available.
            if (errorCode == CanvasConstants.ServerErrorCode.UPGRADE_NEEDED) {
               Intent updateIntent = new Intent();
               updateIntent.putExtras(msg.getData());
               AppConfiguration.saveConfiguration(null);
               act.showUpdateMessage = true;
               act.setResult(Activity.RESULT_OK, updateIntent);
               // Forcing type to TRUE sends an upgrade prompt down the success path below, so
               // login still completes and the next screen receives showUpdateMessage.
               type = CanvasConstants.ProgressResult.TRUE;
            } else if (type != CanvasConstants.ProgressResult.PWD) {
               AlertDialog.Builder alert = new AlertDialog.Builder(act);
               alert.setTitle(title).setMessage(error).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     Intent intent = new Intent();
                     intent.putExtra("ErrorCode", errorCode);
                     // Pressing OK replaces the earlier ERROR_MESSAGE result with RESULT_CANCELED
                     // and an ErrorCode extra before finishing.
                     act.setResult(Activity.RESULT_CANCELED, intent);
                     act.finish();
                  }
               });
               // The alert is shown only while the activity is not finishing.
               if (!act.isFinishing()) {
                  AlertDialog alertDialog = alert.create();
                  if (!alertDialog.isShowing()) {
                     alertDialog.show();
                  }
               }
            }
         }

         if (type == CanvasConstants.ProgressResult.TRUE) {
            if (act.progressType == CanvasConstants.Process.LOGIN || act.progressType == CanvasConstants.Process.LOADFORMS) {
               CanvasMetrics.setUserAttributes();
               // First login after signup: flags the welcome, saves default templates when the
               // builder is supported, then clears the signup flag so this runs only once.
               if (AppConfiguration.getNewSignup().equalsIgnoreCase("Enable")) {
                  AppConfiguration.setNewSignupWelcome("Enable");
                  if (BuilderHelper.canSupportBuilder()) {
                     BuilderHelper.saveDefaultTemplates(act);
                  }
                  AppConfiguration.setNewSignup("Disable");
                  AppConfiguration.saveConfigNoReload();
               }

               // An external launch goes straight back to the caller with RESULT_OK, skipping the
               // greeting and the navigation.
               if (AppEnvironment.getInstance().getExternalLaunch()) {
                  act.setResult(Activity.RESULT_OK);
                  act.finish();
                  return;
               }
               EventBus bus = EventBus.getDefault();
               // Removes any leftover sticky sync event before the main screen starts, so its
               // subscribers do not receive an old one.
               bus.removeStickyEvent(BaseActivity.NotificationSyncEvent.class);
               ((TextView) act.processDialogFragment.getView().findViewById(R.id.hello)).setText("Hello " + AppConfiguration.getUserFirstName() + ",");

               // Locale.US keeps the day name in English to match the English greeting, e.g.
               // "Happy Monday!".
               String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime());
               ((TextView) act.processDialogFragment.getView().findViewById(R.id.happy)).setText("Happy " + dayOfTheWeek + "!");

               // The cancel button and the body fade out and are hidden, then the greeting text is
               // shown and faded in.
               animateView(act, R.id.btnCancel, R.anim.fade_out);
               act.processDialogFragment.getView().findViewById(R.id.btnCancel).setVisibility(View.GONE);

               animateView(act, R.id.body, R.anim.fade_out);
               act.processDialogFragment.getView().findViewById(R.id.body).setVisibility(View.GONE);

               act.processDialogFragment.getView().findViewById(R.id.textMessages).setVisibility(View.VISIBLE);
               animateView(act, R.id.textMessages, R.anim.fade_in);

               Account accountMatch = EvriBexHelper.accountThatMatchesEmail(act, AppConfiguration.getUsername());
               HashMap<String, String> params = new HashMap<>();
               // Logs the type of a device account matching the username, or an empty string when
               // none matches.
               params.put("AccountMatch", (accountMatch == null) ? "" : accountMatch.type);
               CanvasMetrics.sendEventWithParameters("Login_Clicked", params);
               final Bundle bundle = new Bundle();
               // The login event's method parameter separates trial users from paid users.
               bundle.putString(FirebaseAnalytics.Param.METHOD, (AppConfiguration.getIsTrial()) ? "Trial" : "Paid");
               FirebaseAnalytics.getInstance(act).logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

               // Created on the main thread, so the navigation runs on the UI thread 2500 ms
               // later, after the greeting has shown.
               Handler handler = new Handler();
               handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     Intent intent = new Intent(act, BaseActivity.class);
                     // Toolkit-only users go to the dashboard instead of the base activity.
                     if (AppConfiguration.getToolkitOnly()) {
                        intent = new Intent(act, DashboardActivity.class);
                     }
                     if (act.getIntent().getExtras() != null) {
                        Bundle updateBundle = new Bundle();
                        // The upgrade flag travels as a boolean under ProcessErrorMessage, added
                        // only when the launching intent had extras.
                        updateBundle.putBoolean("ProcessErrorMessage", act.showUpdateMessage);
                        intent.putExtras(updateBundle);
                     }
                     act.startActivity(intent);
                     act.finish();
                     // Zero transition resources remove the default animation between the two
                     // screens.
                     act.overridePendingTransition(0, 0);
                  }
               }, 2500);
            }
            // Any other request: show a confirmation where there is one and finish the activity
            else {
               // For other processes only these two types show a confirmation toast before
               // finishing.
               if (act.progressType == CanvasConstants.Process.SEND_LOGS) {
                  Toast.makeText(act, R.string.support_message_sent, Toast.LENGTH_SHORT).show();
               }
               if (act.progressType == CanvasConstants.Process.SEND_DATA) {
                  Toast.makeText(act, R.string.datastore_message_sent, Toast.LENGTH_SHORT).show();
               }
               act.finish();
            }
         } else {
            // If the response was negative then we need to remove the loading dialog.
            if (act.processDialogFragment != null  &&  act.processDialogFragment.isVisible())
               act.processDialogFragment.dismissAllowingStateLoss();
         }
         // PWD finishes with its own result code, which replaces any result set earlier in this
         // method.
         if (type == CanvasConstants.ProgressResult.PWD) {
            act.setResult(CanvasConstants.Result.PWD);
            act.finish();
         }
      }
   }

   public static Intent getProgressDialogIntent(Context activity) {
      // Only exactly API 26 launches the subclass; every other level, 27 and up included, uses
      // this class.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
         return new Intent(activity, ProgressDialogFragment_API26.class);
      } else {
         return new Intent(activity, ProgressDialogFragment.class);
      }
   }

   /**
    * Unknown types fall back to a generic please-wait message; type 28 has a literal case, and
    * PAYMENT_REQUEST uses a fixed string rather than a resource.
    */
   public static String getDialogMessage(Context context, int type) {
      String dialogMessage;
      Resources resources = context.getResources();

      switch (type) {
         case CanvasConstants.Process.LOGIN:
            dialogMessage = resources.getString(R.string.msg_req_user);
            break;
         case CanvasConstants.Process.LOADFORMS:
            dialogMessage = context.getString(R.string.dailog_message_loading_apps);
            break;
         case CanvasConstants.Process.CHECK_UPDATES:
            dialogMessage = resources.getString(R.string.msg_req_apps);
            break;
         case CanvasConstants.Process.UPLOAD:
            dialogMessage = context.getString(R.string.dialog_message_synchronizing);
            break;
         case CanvasConstants.Process.LOAD_RESPONSE:
            dialogMessage = context.getString(R.string.dialog_message_loading_response);
            break;
         case CanvasConstants.Process.DISPATCH_STATUS_UPDATE:
            dialogMessage = context.getString(R.string.dialog_message_updating_dispatch_status);
            break;
         case CanvasConstants.Process.SEND_LOGS:
            dialogMessage = context.getString(R.string.dialog_message_sending_support);
            break;
         case CanvasConstants.Process.PAYMENT_REQUEST:
            dialogMessage = "Obtaining payment credentials...";
            break;
         case CanvasConstants.Process.VERIFY_SSO:
            dialogMessage = context.getString(R.string.dialog_message_verifying_SSO);
            break;
         case 28:
            dialogMessage = resources.getString(R.string.msg_convert_to_individual_plan);
            break;
         default:
            dialogMessage = context.getString(R.string.dialog_message_one_moment_please);
            break;
      }

      return dialogMessage;
   }

}
