/*
 * PaymentActivity is a routing activity that sends each start into the app. On every resume it
 * either finishes, when the intent carries the EXIT_APP flag, or starts the logged-out flow or
 * MainActivity, passing its own launch intent along. Static helpers build PendingIntents for
 * launcher and deep-link starts. exitWithResult relaunches it with the exit flag, and reset
 * restarts it in a new task through StartPaymentActivity. startNextActivity reads the three
 * injected fields, so injection through Component must happen before the first onResume.
 */
package com.squareup.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.squareup.account.LegacyAuthenticator;
import com.squareup.dagger.Components;
import com.squareup.jailkeeper.JailKeeper;
import com.squareup.loggedout.LoggedOutStarter;
import com.squareup.sdk.reader.api.R;
import com.squareup.ui.main.MainActivity;
import com.squareup.util.Contexts;
import com.squareup.util.TaskLock;

import dagger.Subcomponent;

import javax.inject.Inject;

import shadow.com.squareup.mortar.LoggedInMortarContext;
import shadow.mortar.MortarScope;
import shadow.timber.log.Timber;

public class PaymentActivity extends SquareActivity {

  /**
   * Both PendingIntent builders use this code. They still stay separate, because matching also
   * compares action, data and categories, and the two intents differ in action.
   */
  private static final int REQUEST_CODE = 2;
  /**
   * exitWithResult sets this boolean extra, and finishIfExiting reads it.
   */
  private static final String EXIT_APP = "com.squareup.EXIT_APP";

  /**
   * Cancelling the current matching PendingIntent first means anyone holding the old token can no
   * longer fire it. If none exists, the first call creates one just to cancel it.
   */
  public static PendingIntent createPendingIntent(Context context) {
    // First, cancel any existing PendingIntent.
    doCreateIntent(context).cancel();

    // Start a fresh cycle by generating a new one.
    return doCreateIntent(context);
  }

  private static PendingIntent doCreateIntent(Context context) {
    Intent intent = new Intent(context, PaymentActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    // FLAG_UPDATE_CURRENT keeps a matching PendingIntent and replaces its extras instead of
    // creating a second one.
    int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    return PendingIntent.getActivity(context, REQUEST_CODE, intent, intentFlags);
  }

  /**
   * The Uri is part of intent matching, so each distinct Uri gets its own PendingIntent, and the
   * cancel only affects the one for this Uri.
   */
  public static PendingIntent createPendingIntentForDeepLink(Context context, Uri dataUrl) {
    // First, cancel any existing PendingIntent.
    doCreateIntentForDeepLink(context, dataUrl).cancel();

    // Start a fresh cycle by generating a new one.
    return doCreateIntentForDeepLink(context, dataUrl);
  }

  private static PendingIntent doCreateIntentForDeepLink(Context context, Uri dataUrl) {
    Intent intent = new Intent(context, PaymentActivity.class);
    intent.setData(dataUrl);
    intent.setAction(Intent.ACTION_VIEW);
    return PendingIntent.getActivity(context, REQUEST_CODE, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public PaymentActivity() {
    // The precondition passed up is NO_AUTH_NEEDED; the login state is checked later, in
    // startNextActivity.
    super(SquareActivity.Preconditions.NO_AUTH_NEEDED);
  }

  @Override protected void inject(MortarScope activityScope) {
    Components.component(activityScope, Component.class).inject(this);
  }

  @Override protected void onNewIntent(Intent intent) {
    // onResume follows when an existing instance is reused. Without this, getIntent would still
    // return the old intent, and an EXIT_APP relaunch would be missed.
    setIntent(intent);
  }

  @Override protected void doCreate(Bundle savedInstanceState) {
    super.doCreate(savedInstanceState);

    // Finishing during creation skips onResume, so a duplicate launcher start never reaches
    // startNextActivity.
    if (isWronglyStarted()) {
      finish();
    }
  }

  /**
   * @return true if this activity is not the task root but was launched as a MAIN/LAUNCHER entry,
   * i.e. a duplicate launch of PaymentActivity.
   */
  private boolean isWronglyStarted() {
    // The first activity of its task is the normal launcher case.
    if (isTaskRoot()) return false;

    Intent intent = getIntent();
    // The null check is needed because an intent may have no action; the one built in
    // exitWithResult sets none.
    final boolean isIntentActionMain =
        intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN);

    return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && isIntentActionMain;
  }

  @Override protected void onResume() {
    super.onResume();
    Timber.d("PaymentActivity.onResume(), getCallingActivity() = %s", getCallingActivity());
    // The exit check has to come first, or an EXIT_APP relaunch would start the next screen again.
    if (finishIfExiting()) return;
    // This runs on every resume, not only on creation, so returning to this activity starts the
    // next screen again.
    startNextActivity();
  }

  /**
   * Sets the result on the given activity and relaunches PaymentActivity flagged to exit, unless
   * the device is in task lock mode.
   */
  public static void exitWithResult(Activity activity, int resultCode) {
    // In task lock mode no result is set and the calling activity is not finished.
    if (TaskLock.isInTaskLockMode(activity)) return;

    activity.setResult(resultCode);
    Intent intent = new Intent(activity, PaymentActivity.class);
    // CLEAR_TOP removes the activities above an existing PaymentActivity. FORWARD_RESULT hands the
    // calling activity's result target to this new start.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    intent.putExtra(EXIT_APP, true);
    activity.startActivity(intent);
    activity.finish();
  }

  /**
   * "Restarts" the app in a new task.
   */
  public static void reset(Context context) {
    // NEW_TASK allows a non-activity context to start it.
    Intent mainActivity = new Intent(context, StartPaymentActivity.class);
    mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(mainActivity);

    // Only a context backed by an activity fades out and finishes; an application context just
    // starts the new task.
    Activity activity = Contexts.getActivityOrNull(context);
    if (activity != null) {
      activity.overridePendingTransition(0, android.R.anim.fade_out);
      activity.finish();
    }
  }

  /**
   * StartPaymentActivity is a relay that starts PaymentActivity, copying only its own extras, and
   * then finishes without a transition. Because finishing inside onCreate skips onResume, a normal
   * creation starts PaymentActivity only once.
   */
  public static final class StartPaymentActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      startPaymentActivity();
    }

    @Override protected void onResume() {
      super.onResume();

      startPaymentActivity();
    }

    private void startPaymentActivity() {
      Intent intent = new Intent(this, PaymentActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      // putExtras copies the extras only; the incoming action and data are not carried over.
      intent.putExtras(getIntent());
      startActivity(intent);

      overridePendingTransition(0, 0);
      finish();
    }
  }

  /**
   * These three fields are set through PaymentActivity_MembersInjector and are read only in
   * startNextActivity.
   */
  @Inject LegacyAuthenticator authenticator;
  @Inject LoggedOutStarter loggedOutStarter;
  @Inject LoggedInMortarContext loggedInMortarContext;

  private void startNextActivity() {
    if (!authenticator.isLoggedIn()) {
      loggedOutStarter.startLoggedOutActivity(this);
    } else {
      Intent mainActivity = new Intent(this, MainActivity.class);
      // Propagate PaymentActivity's launch Intent (action, data and extras) to MainActivity.
      Intent currentIntent = getIntent();
      // Copying the action and data lets an ACTION_VIEW deep link reach MainActivity.
      mainActivity.setAction(currentIntent.getAction());
      mainActivity.setData(currentIntent.getData());
      mainActivity.putExtras(currentIntent);
      // Forward any pending result to MainActivity.
      mainActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      startActivity(mainActivity);

      // The logged-in component is fetched only on the logged-in branch.
      LoggedInComponent loggedInComponent =
          loggedInMortarContext.getLoggedInComponent(LoggedInComponent.class);
      JailKeeper jailKeeper = loggedInComponent.jailKeeper();
      // FAILED is matched by type, and SYNCING by identity with its single INSTANCE. In those two
      // states MainActivity slides in; otherwise it appears without an enter animation while this
      // activity slides out.
      if (jailKeeper.getState() instanceof JailKeeper.State.FAILED
          || jailKeeper.getState() == JailKeeper.State.SYNCING.INSTANCE) {
        overridePendingTransition(R.anim.slide_in_from_right /* enter */,
            R.anim.slide_out_to_left /* exit */);
      } else {
        overridePendingTransition(0 /* enter */,
            R.anim.slide_out_to_left /* exit */);
      }
    }
  }

  /**
   * If {@link #EXIT_APP} is true, finish the activity and return true. Otherwise return false.
   */
  private boolean finishIfExiting() {
    if (getIntent().getBooleanExtra(EXIT_APP, false)) {
      Timber.d("PaymentActivity finishing because %s = true.", EXIT_APP);
      useDefaultExitAnimation();
      finish();
      return true;
    }
    return false;
  }

  /**
   * This is the type asked of loggedInMortarContext to reach the JailKeeper.
   */
  public interface LoggedInComponent {
    JailKeeper jailKeeper();
  }

  /**
   * inject looks this up from the activity scope.
   */
  @Subcomponent public interface Component {
    void inject(PaymentActivity activity);
  }
}
