package com.squareup.register.tutorial;

import androidx.annotation.Nullable;

import com.squareup.ui.main.HistoryFactory;

import javax.inject.Inject;

/**
 * Entry points for interacting with the tutorials.
 */
public abstract class TutorialApi {

  public abstract void forceStartFirstPaymentTutorial();

  /** Returns a {@link HistoryFactory} for starting the first payment tutorial from a deep link, or null. */
  @Nullable
  public abstract HistoryFactory maybeStartFirstPaymentTutorialForDeepLink();

  /**
   * Does nothing by default, so subclasses are not required to override it.
   */
  @Deprecated
  public void onFinishedReceipt() {

  }

  /**
   * Injectable implementation that never starts a tutorial and never offers deep-link history.
   */
  public static class NoOpTutorialApi extends TutorialApi {
    @Inject protected NoOpTutorialApi() {
    }

    @Override public void forceStartFirstPaymentTutorial() {
      // no op
    }

    /**
     * Null means no tutorial history for the deep link.
     */
    @Override public HistoryFactory maybeStartFirstPaymentTutorialForDeepLink() {
      return null;
    }
  }
}
