/*
 * Starts the activity that stores a customer's card and passes its outcome to the callbacks kept
 * in storeCardCallbacks. startStoreCardActivity first checks that it runs on the main thread and
 * that customerId is non-null. If a check fails, it posts an error result through mainThread and
 * returns without starting anything. Otherwise it gives ResultFragmentManager a command that
 * either starts the activity or, if the start is canceled, turns the cancel reason into an error
 * result. Both send methods report through the same holder.
 */
package com.squareup.sdk.reader.crm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.sdk.reader.checkout.Card;
import com.squareup.sdk.reader.core.ActivityStartCancelReason;
import com.squareup.sdk.reader.core.ActivityStartCommand;
import com.squareup.sdk.reader.core.ActivityStarter;
import com.squareup.sdk.reader.core.CallbackHolder;
import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;
import com.squareup.sdk.reader.core.ResultFragmentManager;
import com.squareup.thread.Main;
import com.squareup.thread.enforcer.ThreadEnforcer;
import com.squareup.thread.executor.MainThread;
import com.squareup.util.Res;

import javax.inject.Inject;

@SingleIn(AppScope.class)
public class IntentCustomerCardManager implements CustomerCardManager {
  private final ResultFragmentManager resultFragmentManager;
  private final Res res;
  private final MainThread mainThread;
  private final ThreadEnforcer mainThreadEnforcer;
  /**
   * Every result path in this class ends here: both send methods and the cancel path deliver
   * through sendResult on this holder.
   */
  private final CallbackHolder<Result<Card, ResultError<StoreCustomerCardErrorCode>>>
      storeCardCallbacks;

  @Inject IntentCustomerCardManager(
      ResultFragmentManager resultFragmentManager,
      Res res,
      MainThread mainThread,
      @Main ThreadEnforcer mainThreadEnforcer) {
    this.resultFragmentManager = resultFragmentManager;
    this.res = res;
    this.mainThread = mainThread;
    this.mainThreadEnforcer = mainThreadEnforcer;
    storeCardCallbacks = new CallbackHolder<>();
  }

  @Override public CallbackReference addStoreCardActivityCallback(@NonNull
      StoreCardActivityCallback callback) {
    // The holder does the registering, and the returned CallbackReference is the caller's handle
    // to that registration.
    return storeCardCallbacks.add(callback);
  }

  @Override public void startStoreCardActivity(Context context, String customerId) {
    // Off the main thread, the error is posted to mainThread rather than sent inline, so callbacks
    // still receive it on the main thread.
    if (!mainThreadEnforcer.isTargetThread()) {
      mainThread.execute(() ->
          sendStoreCardErrorResult(StoreCardErrorResult.NOT_ON_MAIN_THREAD)
      );
      return;
    }

    // Only null is rejected here; an empty id still goes on to start the activity.
    if (customerId == null) {
      mainThread.execute(() ->
          sendStoreCardErrorResult(StoreCardErrorResult.INVALID_CUSTOMER_ID));
      return;
    }

    ActivityStartCommand command = new ActivityStartCommand() {
      @Override public void execute(ActivityStarter activityStarter) {
        activityStarter.startStoreCardActivity(customerId);
      }

      @Override public void onExecutionCanceled(ActivityStartCancelReason reason) {
        // The cancel reason is turned into an error result using res, so callbacks also hear about
        // a start that never happened.
        sendStoreCardResult(reason.toStoreCardResultError(res));
      }
    };

    resultFragmentManager.requestStartActivity(context, command);
  }

  public void sendStoreCardResult(Result<Card, ResultError<StoreCustomerCardErrorCode>> result) {
    storeCardCallbacks.sendResult(result);
  }

  public void sendStoreCardErrorResult(@NonNull StoreCardErrorResult result) {
    storeCardCallbacks.sendResult(result.toResultError(res));
  }
}
