/*
 * Gathers timing, tap, screen and email details for one checkout in a single lazily created
 * builder, and logs the result to analytics when the checkout finishes. Most recording methods
 * start a checkout implicitly if none is active, so they can be called in any order.
 * finishCheckout and cancelCheckout both clear the builder, which lets the next call begin a fresh
 * checkout. Card-not-present checkouts also log a separate finished or canceled status event.
 */
package com.squareup.log;

import com.squareup.analytics.Analytics;
import com.squareup.checkoutflow.datamodels.analytics.CheckoutflowAnalytics;
import com.squareup.checkoutflow.settings.signature.SignatureSettings;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.log.fastcheckout.CheckoutInformationEvent;
import com.squareup.log.fastcheckout.EmailProvidedByUserEvent;
import com.squareup.log.fastcheckout.RealCheckoutInformationEvent;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.ui.settings.signatureAndReceipt.SkipReceiptScreenSettings;
import com.squareup.util.Clock;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

@SingleIn(LoggedInScope.class)
public class RealCheckoutInformationEventLogger implements CheckoutInformationEventLogger {

  /** Time after the tentative end time within which finishing still moves the end time. */
  private static final long END_TIME_THRESHOLD = 5_000;

  private final SkipReceiptScreenSettings skipReceiptScreenSettings;
  private final SignatureSettings signatureSettings;
  private final Clock clock;
  private final Analytics analytics;
  /**
   * Null whenever no checkout is in progress; it is created by startCheckoutIfHasNot and reset by
   * finishCheckout and cancelCheckout.
   */
  private RealCheckoutInformationEvent.Builder builder;

  @Inject
  public RealCheckoutInformationEventLogger(
      Clock clock,
      SkipReceiptScreenSettings skipReceiptScreenSettings,
      AccountStatusSettings accountStatusProvider,
      Analytics analytics) {
    this.clock = clock;
    this.skipReceiptScreenSettings = skipReceiptScreenSettings;
    this.signatureSettings = accountStatusProvider.getSignatureSettings();
    this.analytics = analytics;
  }

  @Override public void startCheckoutIfHasNot() {
    if (builder != null) return; // don't start a new builder
    // Start time and both skip settings are captured once, when the checkout begins.
    builder = new RealCheckoutInformationEvent.Builder(
        clock.getCurrentTimeMillis(),
        skipReceiptScreenSettings.skipReceiptScreenForFastCheckout(),
        signatureSettings.getMerchantOptedInToSkipSignaturesForSmallPayments());
  }

  /**
   * Starts a checkout on demand, so tap, showScreen and the other recorders never hit a null
   * builder.
   */
  private RealCheckoutInformationEvent.Builder expectBuilder() {
    if (builder == null) startCheckoutIfHasNot();
    return builder;
  }

  @Override public void tap() {
    expectBuilder().incrementTap();
  }

  @Override public void showScreen() {
    expectBuilder().incrementScreenCount();
    // Every shown screen pushes the tentative end time to now.
    updateTentativeEndTime();
  }

  @Override
  public void setEmailOnFile(boolean emailOnFile) {
    expectBuilder().setEmailOnFile(emailOnFile);
  }

  @Override public void userProvideEmail(long currentTimeMillis, String email) {
    // Providing an email marks the customer as having no email on file for this checkout.
    expectBuilder().setEmailOnFile(false);
    // send provide email event to Analytics
    analytics.logEvent(new EmailProvidedByUserEvent(currentTimeMillis, email));
  }

  @Override public void updateTentativeEndTime() {
    expectBuilder().setCheckoutEndTime(clock.getCurrentTimeMillis());
  }

  @Override public void finishCheckout(
      @Nullable CheckoutInformationEvent.TenderType tenderType,
      String orderToken,
      boolean immediately,
      CheckoutflowAnalytics.ChosenApi chosenApi) {

    // Without an active builder nothing is logged, including the card-not-present status event
    // that cancelCheckout would still send.
    if (builder == null) return; // no checkout in progress

    final long now = clock.getCurrentTimeMillis();
    final long tentativeEndTime = builder.getCheckoutEndTime();

    // end immediately or close to the tentative end time
    if (immediately || now < tentativeEndTime + END_TIME_THRESHOLD) {
      builder.setCheckoutEndTime(now);
    }

    builder.setPaymentToken(orderToken);
    // Only a builder that reports itself valid produces an event, but it is discarded below either
    // way.
    if (builder.isValid()) {
      analytics.logEvent(builder.build(tenderType));
    }
    if (tenderType == CheckoutInformationEvent.TenderType.CARD_NP) {
      analytics.logEvent(
          new CheckoutflowAnalytics.CheckoutStatus(CheckoutflowAnalytics.CheckoutActionEvent.CheckoutFinished,
          CheckoutflowAnalytics.AnalyticsTenderType.CardNotPresent, chosenApi));
    }
    // Clearing the builder makes the next recording call start a new checkout with a fresh start
    // time.
    builder = null;
  }

  @Override
  public void cancelCheckout(@Nullable CheckoutInformationEvent.TenderType tenderType,
      CheckoutflowAnalytics.ChosenApi chosenApi) {
    // The status is logged even when no checkout builder exists.
    if (tenderType == CheckoutInformationEvent.TenderType.CARD_NP) {
      analytics.logEvent(
          new CheckoutflowAnalytics.CheckoutStatus(CheckoutflowAnalytics.CheckoutActionEvent.CheckoutCanceled,
              CheckoutflowAnalytics.AnalyticsTenderType.CardNotPresent, chosenApi));
    }
    builder = null;
  }
}
