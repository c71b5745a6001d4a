/*
 * Holds the services, settings and reader handles that tenders need, and hands out one builder per
 * tender kind. Each builder receives this factory, so builders can ask it about readers, tipping,
 * signatures and feature flags. For example, SmartCardTenderBuilder reads
 * allowSignOnReceiptForContactless in its constructor. Some overloads pre-fill a builder's
 * amounts, and the query methods read the live reader state, the current Transaction or Features
 * on each call.
 */
package com.squareup.payment.tender;

import androidx.annotation.Nullable;

import com.squareup.cardreader.BranRemoteCardReader;
import com.squareup.cardreader.CardReaderHubUtils;
import com.squareup.cardreader.CardReaderInfo;
import com.squareup.cardreader.dipper.ActiveCardReader;
import com.squareup.cashmanagement.CashDrawerShiftManagerForPayments;
import com.squareup.location.LocationProvider;
import com.squareup.money.MoneyBuilder;
import com.squareup.papersignature.PaperSignatureSettings;
import com.squareup.payment.CardConverter;
import com.squareup.payment.OfflineModeMonitor;
import com.squareup.payment.TipDeterminerFactory;
import com.squareup.payment.Transaction;
import com.squareup.payment.tender.MagStripeTenderBuilder.CreditCardTenderBuilder;
import com.squareup.payment.tender.MagStripeTenderBuilder.GiftCardTenderBuilder;
import com.squareup.permissions.EmployeeManagement;
import com.squareup.print.LocalTenderCache;
import com.squareup.protos.client.cashdrawers.CashDrawerShiftEvent;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.protos.common.Money;
import com.squareup.queue.Tasks;
import com.squareup.queue.retrofit.RetrofitQueue;
import com.squareup.server.account.status.OtherTenderType;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.settings.server.SwipeChipCardsSettings;
import com.squareup.settings.server.TipSettings;
import com.squareup.text.Formatter;
import com.squareup.util.Res;

import javax.inject.Inject;

/**
 * Creates tenders.
 */
public class TenderFactory {

  /**
   * Fields that builders in this package may read directly; the private ones below are used only
   * through this class's own methods.
   */
  protected final RetrofitQueue taskQueue;
  protected final AccountStatusSettings settings;
  protected final EmployeeManagement employeeManagement;
  protected final LocationProvider locationProvider;
  protected final TenderProtoFactory tenderProtoFactory;
  protected final CurrencyCode currencyCode;
  protected final Res res;
  protected final Formatter<Money> moneyFormatter;
  protected final Transaction transaction;
  protected final CardConverter cardConverter;
  protected final CardReaderHubUtils cardReaderHubUtils;
  protected final BranRemoteCardReader branRemoteCardReader;
  protected final CashDrawerShiftManagerForPayments cashDrawerShiftManager;
  protected final PaperSignatureSettings paperSignatureSettings;
  protected final LocalTenderCache localTenderCache;
  protected final SwipeChipCardsSettings swipeChipCardsSettings;
  protected final OfflineModeMonitor offlineModeMonitor;

  private final TipDeterminerFactory tipDeterminerFactory;
  private final ActiveCardReader activeCardReader;
  private final Features features;

  @Inject TenderFactory(@Tasks RetrofitQueue taskQueue,
      AccountStatusSettings settings,
      EmployeeManagement employeeManagement,
      LocationProvider locationProvider,
      TenderProtoFactory tenderProtoFactory,
      CurrencyCode currencyCode,
      Res res,
      Formatter<Money> moneyFormatter,
      Transaction transaction,
      CardConverter cardConverter,
      CardReaderHubUtils cardReaderHubUtils,
      ActiveCardReader activeCardReader,
      BranRemoteCardReader branRemoteCardReader,
      CashDrawerShiftManagerForPayments cashDrawerShiftManager,
      PaperSignatureSettings paperSignatureSettings,
      LocalTenderCache localTenderCache,
      TipDeterminerFactory tipDeterminerFactory,
      SwipeChipCardsSettings swipeChipCardsSettings,
      Features features,
      OfflineModeMonitor offlineModeMonitor) {
    this.taskQueue = taskQueue;
    this.settings = settings;
    this.employeeManagement = employeeManagement;
    this.locationProvider = locationProvider;
    this.tenderProtoFactory = tenderProtoFactory;
    this.currencyCode = currencyCode;
    this.res = res;
    this.moneyFormatter = moneyFormatter;
    this.transaction = transaction;
    this.cardConverter = cardConverter;
    this.cardReaderHubUtils = cardReaderHubUtils;
    this.activeCardReader = activeCardReader;
    this.branRemoteCardReader = branRemoteCardReader;
    this.cashDrawerShiftManager = cashDrawerShiftManager;
    this.paperSignatureSettings = paperSignatureSettings;
    this.localTenderCache = localTenderCache;
    this.tipDeterminerFactory = tipDeterminerFactory;
    this.swipeChipCardsSettings = swipeChipCardsSettings;
    this.features = features;
    this.offlineModeMonitor = offlineModeMonitor;
  }

  public EmoneyTender.Builder createEmoney() {
    return new EmoneyTender.Builder(this, null);
  }

  /** Creates a tender with the mag stripe data of a credit card. */
  public CreditCardTenderBuilder createCreditCard() {
    // The swipe/chip card settings go to the builder along with the factory.
    return new CreditCardTenderBuilder(this, swipeChipCardsSettings);
  }

  /**
   * The gift card id may be null and is passed through unchanged.
   */
  public GiftCardTenderBuilder createGiftCard(@Nullable String giftCardId) {
    return new GiftCardTenderBuilder(this, swipeChipCardsSettings, giftCardId);
  }

  public InstrumentTender.Builder createInstrument() {
    return new InstrumentTender.Builder(this);
  }

  public SmartCardTenderBuilder createSmartCard() {
    return new SmartCardTenderBuilder(this);
  }

  public CashTender.Builder createCash() {
    return new CashTender.Builder(this);
  }

  /**
   * setTendered is chained because it returns the cash builder; the amount is set in a separate
   * statement on the same builder.
   */
  public CashTender.Builder createCash(Money amount, Money tendered) {
    CashTender.Builder builder = createCash().setTendered(tendered);
    builder.setAmount(amount);
    return builder;
  }

  /**
   * Both the amount and the tendered value are zero in the factory's currency, for example 0 in
   * the account's currency code for each.
   */
  public CashTender.Builder createZeroCash() {
    Money zero = MoneyBuilder.of(0L, currencyCode);
    return createCash(zero, zero);
  }

  public OtherTender.Builder createOther() {
    return new OtherTender.Builder(this);
  }

  /**
   * Type and note are chained on the new builder, then the amount is set on that same builder.
   */
  public OtherTender.Builder createOther(OtherTenderType type, String note,
      Money amount) {
    OtherTender.Builder builder = new OtherTender.Builder(this)
        .setType(type)
        .setNote(note);
    builder.setAmount(amount);
    return builder;
  }

  public SquareCashTender.Builder createSquareCash() {
    return new SquareCashTender.Builder(this);
  }

  public NoSaleTender.Builder createNoSale() {
    return new NoSaleTender.Builder(this);
  }

  /** Creates a zero tender to replace a cash tender. */
  public ZeroTender.Builder createZeroToReplaceCash() {
    // A zero tender that replaces cash carries the CASH_TENDER_PAYMENT cash-drawer event type,
    // while the card replacement below passes null instead.
    return new ZeroTender.Builder(this, CashDrawerShiftEvent.Type.CASH_TENDER_PAYMENT);
  }

  /** Creates a zero tender to replace a card tender. */
  public ZeroTender.Builder createZeroToReplaceCard() {
    return new ZeroTender.Builder(this, null);
  }

  /**
   * A connected remote Bran reader takes priority over the local active reader. Returns null when
   * neither is present, so callers must check for null before use.
   */
  protected CardReaderInfo cardReaderInfo() {
    if (branRemoteCardReader.isConnected()) {
      return branRemoteCardReader.getCardReaderInfo();
    } else if (activeCardReader.hasActiveCardReader()) {
      return activeCardReader.getActiveCardReader().getCardReaderInfo();
    } else {
      return null;
    }
  }

  /**
   * Because && binds tighter than ||, this is true when (reader info exists and it is a Square
   * device reader) or (a payment-ready smart reader is connected and the app is not offline). The
   * offline check covers only the second case. For example, with no reader info, a connected smart
   * reader and offline mode, it returns false. With a Square device reader present while offline,
   * it returns true. cardReaderInfo() is called twice and recomputes the reader state each time.
   */
  public boolean isEmvCapableReaderPresent() {
    return cardReaderInfo() != null
                  && cardReaderInfo().isSquareDeviceCardReader()
        || cardReaderHubUtils.isPaymentReadySmartReaderConnected()
                  && !offlineModeMonitor.isInOfflineMode();
  }

  public boolean usePreAuthTipping() {
    return tipDeterminerFactory.usePreAuthTipping();
  }

  /**
   * Tip settings come from the current transaction rather than from the account settings held
   * here.
   */
  public TipSettings tipSettings() {
    return transaction.getTipSettings();
  }

  public boolean showSignatureForCardNotPresent() {
    return features.isEnabled(Features.Feature.CARD_NOT_PRESENT_SIGN);
  }

  public boolean showSignatureForCardOnFile() {
    return features.isEnabled(Features.Feature.CARD_ON_FILE_SIGN);
  }

  public boolean isTakingPaymentForInvoice() {
    return transaction.isTakingPaymentFromInvoice();
  }

  /**
   * Each call checks the feature flag again; the smart card builder stores the value once when it
   * is created.
   */
  public boolean allowSignOnReceiptForContactless() {
    return features.isEnabled(Features.Feature.ALLOW_SIGN_ON_RECEIPT_FOR_CONTACTLESS);
  }
}
