package com.squareup.tenderpayment;

import androidx.annotation.CheckResult;

import com.squareup.payment.CompletedPayment;
import com.squareup.protos.client.bills.CancelBillRequest;
import com.squareup.protos.client.bills.Cart;
import com.squareup.protos.common.Money;
import com.squareup.server.account.status.OtherTenderType;

import io.reactivex.Observable;

import shadow.com.squareup.Card;

/**
 * Every method is marked CheckResult because its returned value is the outcome the caller must act
 * on. Android lint flags calls that ignore it.
 */
public interface TenderCompleter {
  /**
   * Result of a payment cancellation call.
   */
  enum CancelPaymentResult {
    /**
     * The user was paying an invoice.
     */
    ENDED_INVOICE_PAYMENT,

    /**
     * The user was paying an API transaction, which has now been ended.
     */
    ENDED_API_TRANSACTION,

    ENDED
  }

  /**
   * Result of a tender completion call.
   */
  enum CompleteTenderResult {
    /** Nothing further to do. */
    DO_NOTHING,

    /** Start the buyer flow without authorizing. */
    START_BUYER_FLOW,

    /** Start the buyer flow and authorize. */
    START_BUYER_FLOW_AND_AUTHORIZE,

    /** Split tender is about to start working its way through the tenders. */
    START_SPLIT_TENDER,

    /** The offline mode transaction limit has been reached. */
    SHOW_OFFLINE_MODE_TRANSACTION_LIMIT_REACHED_WARNING_DIALOG_SCREEN,

    /** Home applet should take over. */
    SHOW_HOME_APPLET,

    SHOW_THIRD_PARTY,
  }

  /**
   * Emits {@link CompletedPayment} when the change HUD is to be prepared.
   */
  @CheckResult Observable<CompletedPayment> onPrepareChangeHud();

  /**
   * The argument is a CancelBillType value, not a boolean, despite its name.
   */
  @CheckResult CancelPaymentResult cancelPaymentFlow(CancelBillRequest.CancelBillType canceledByUser);

  @CheckResult CompleteTenderResult completeTenderAndAuthorize(boolean requireSignature);

  @CheckResult CompleteTenderResult payCardTender(
      Card card, Money tipMoney);

  /**
   * Overload that takes an explicit amount. The two-argument form above takes only the card and
   * the tip.
   */
  @CheckResult CompleteTenderResult payCardTender(
      Card card, Money amount, Money tipMoney);

  @CheckResult CompleteTenderResult payCashTender(Money amount);

  @CheckResult CompleteTenderResult payOtherTender(String method, OtherTenderType otherTenderType,
      Money amount, Money tipMoney);

  @CheckResult CompleteTenderResult chargeCardOnFile(Cart.FeatureDetails.InstrumentDetails instrument);

  /**
   * Same as the payOtherTender above but without a tip. The two overloads are told apart only by
   * argument count.
   */
  @CheckResult CompleteTenderResult payOtherTender(String method, OtherTenderType otherTenderType,
      Money amount);
}
