/*
 * Builds the view data for the payment-method selection screen: one row per available tender, an
 * optional contactless row, and the prompt texts shown above the rows. tenderViewData turns each
 * TenderOption into a TenderViewData by deciding its enabled state, title, title color and click
 * action, and each click action sends a SelectMethod event through the supplied WorkflowInput.
 * paymentPromptText and actionablePromptText each pick one TextData by checking, in a fixed
 * priority order, the amount against the min/max limits, connectivity, offline mode,
 * store-and-forward settings and the connected reader's capabilities. Fields are set only in the
 * constructor, so every result depends on those injected collaborators and the arguments of the
 * call.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.squareup.CountryCode;
import com.squareup.analytics.Analytics;
import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities;
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event;
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.TenderViewData;
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.TextData;
import com.squareup.checkoutflow.customercheckout.BuyerCheckoutTenderOptionFactory;
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption;
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption.LegacyTenderOption;
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption.TenderOptionKey;
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionMap;
import com.squareup.checkoutflow.selecttender.tenderoption.UpdatedTenderOption;
import com.squareup.crm.CustomerManagementSettings;
import com.squareup.marketfont.MarketFont.Weight;
import com.squareup.money.MoneyMath;
import com.squareup.money.QuickCashCalculator;
import com.squareup.payment.OfflineModeMonitor;
import com.squareup.payment.SwedishRounding;
import com.squareup.protos.client.devicesettings.TenderSettings;
import com.squareup.protos.common.Money;
import com.squareup.sdk.reader.api.R;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.tenderpayment.TenderSettingsManager;
import com.squareup.text.Formatter;
import com.squareup.util.Device;
import com.squareup.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import shadow.com.squareup.workflow.legacy.WorkflowInput;

import static com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_DIP_AND_HAS_SS;
import static com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_SWIPE;
import static com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_TAP_AND_HAS_SS;

public class SelectMethodWorkflowRenderer {
  private final QuickCashCalculator quickCashCalculator;
  private final Formatter<Money> moneyFormatter;
  private final AccountStatusSettings settings;
  /**
   * Read once from Device at construction, so whether quick cash amounts are offered stays fixed
   * for the life of this renderer.
   */
  private final boolean isTablet;
  private final TenderOptionMap tenderOptionMap;
  private final Analytics analytics;
  private final OfflineModeMonitor offlineModeMonitor;
  private final BuyerCheckoutTenderOptionFactory buyerCheckoutTenderOptionFactory;
  private final CustomerManagementSettings customerManagementSettings;

  /**
   * Caps the quick cash list: if the calculator returns six amounts, only the first four are kept.
   */
  private final static int MAX_QUICKCASH_OPTIONS = 4;

  @Inject
  public SelectMethodWorkflowRenderer(
      QuickCashCalculator quickCashCalculator,
      Formatter<Money> moneyFormatter,
      AccountStatusSettings settings,
      Device device,
      TenderOptionMap tenderOptionMap,
      Analytics analytics,
      OfflineModeMonitor offlineModeMonitor,
      BuyerCheckoutTenderOptionFactory buyerCheckoutTenderOptionFactory,
      CustomerManagementSettings customerManagementSettings) {
    this.quickCashCalculator = quickCashCalculator;
    this.moneyFormatter = moneyFormatter;
    this.settings = settings;
    this.isTablet = device.isTablet();
    this.tenderOptionMap = tenderOptionMap;
    this.analytics = analytics;
    this.offlineModeMonitor = offlineModeMonitor;
    this.buyerCheckoutTenderOptionFactory = buyerCheckoutTenderOptionFactory;
    this.customerManagementSettings = customerManagementSettings;
  }

  /**
   * Returns rows in the same order as availableTenders, with the contactless row placed first when
   * nfcEnabledAndReady is true. A row gets a null onClick when it is out of range or disabled in
   * certain branches, and also when it is marked hasQuickCash, current-customer card on file, or
   * gift-card locked.
   */
  List<SelectMethod.TenderViewData> tenderViewData(
      WorkflowInput<SelectMethod.Event> eventHandler,
      List<TenderOption> availableTenders,
      Money transactionAmount,
      boolean hasInternet,
      boolean nfcEnabledAndReady,
      boolean currentCustomerOrDefault,
      boolean remainingBalanceUsed,
      boolean allSegmentsGiftCard,
      boolean isStoreAndForwardAndInRange,
      boolean isTipped,
      Money maximumAmountForPayments,
      Money minimumAmountForPayments) {

    final List<SelectMethod.TenderViewData> tenders = new ArrayList<>(availableTenders.size());

    for (TenderOption tenderOption : availableTenders) {
      boolean isEnabled;
      // A title is either a resource id (titleId, where 0 means none) or a literal titleString;
      // both go into the row's TextData.
      String titleString = null;
      int titleId = 0;
      @ColorInt int titleColor;
      // When false, an enabled row is still drawn with the disabled title color.
      boolean useEnabledColor = true;
      boolean hasQuickCash = false;
      Runnable onClick;
      boolean isCurrentCustomerCardOnFile = false;
      boolean isGiftCardLocked = false;

      // Options of the new kind take their title, enabled state and tap name from the
      // UpdatedTenderOption in tenderOptionMap. Their color depends on isEnabled alone, so the
      // onboarding check used for legacy cards does not apply here.
      if (tenderOption instanceof TenderOptionKey) {
        // New API
        TenderOptionKey tenderOptionKey = (TenderOptionKey) tenderOption;

        UpdatedTenderOption updatedTenderOption = tenderOptionMap.getTenderOption(tenderOptionKey);
        UpdatedTenderOption.DisplayData displayData =
            new UpdatedTenderOption.DisplayData(transactionAmount, remainingBalanceUsed,
                hasInternet, isStoreAndForwardAndInRange, isTipped, maximumAmountForPayments,
                minimumAmountForPayments);
        titleString = updatedTenderOption.getTitleStrategy().invoke(displayData);
        isEnabled = updatedTenderOption.isEnabledStrategy().invoke(displayData);
        titleColor = isEnabled ? R.color.title_color : R.color.title_color_disabled;
        // Logs the tap to analytics first, then sends the selection event for the same key.
        onClick = () -> {
          analytics.logTap(updatedTenderOption.getTapName());

          eventHandler.sendEvent(
              new SelectMethod.Event.TenderOptionSelection(tenderOptionKey));
        };
      } else {
        // Every option that is not a TenderOptionKey is cast here, so any other TenderOption
        // subtype would throw ClassCastException.
        LegacyTenderOption legacyTenderOption = (LegacyTenderOption) tenderOption;
        final TenderSettings.Tender tender = legacyTenderOption.getLegacyTender();

        TenderSettingsManager.TenderAvailability availability =
            TenderSettingsManager.supportedConnectivityModes(tender);
        // Sets the base enabled state from the tender's connectivity mode. With no internet but
        // store-and-forward in range, an ONLINE_ONLY tender is disabled while an OFFLINE tender
        // stays enabled. An ONLINE_ONLY tender is also disabled while store-and-forward is in
        // range, even with internet.
        switch (availability) {
          case ALWAYS:
            isEnabled = true;
            break;
          case ONLINE_ONLY:
            isEnabled = !isStoreAndForwardAndInRange && hasInternet;
            break;
          case OFFLINE:
            isEnabled = isStoreAndForwardAndInRange || hasInternet;
            break;
          default:
            throw new IllegalStateException(String.format("Unsupported tenderAvailability: %s",
                availability.name()));
        }

        // Legacy "other" tenders split into the third-party card type, which gets a fixed title
        // and event, and all remaining types, whose title is looked up by id.
        if (tender.tender_type == TenderSettingsManager.LEGACY_OTHER) {
          // Pick our special others. Everything else falls back to plain other.
          if (Objects.equal(tender.legacy_other_tender_type_id,
              TenderSettingsManager.THIRD_PARTY_CARD.legacy_other_tender_type_id)) {
            titleId = R.string.record_card_payment;
            onClick = () -> eventHandler.sendEvent(Event.ThirdPartyCardSelected.INSTANCE);
          } else {
            // A check cannot record a zero amount, so a check row with a zero transaction is
            // disabled whatever its connectivity mode allows.
            if (Objects.equal(tender.legacy_other_tender_type_id,
                TenderSettingsManager.CHECK.legacy_other_tender_type_id)
                && MoneyMath.isZero(transactionAmount)) {
              isEnabled = false;
            }

            String name = settings
                .getPaymentSettings()
                .getOtherTenderTypeNameMap()
                .get(tender.legacy_other_tender_type_id);
            titleString = name;
            // The lambda captures both the tender and the looked-up name, so the event carries the
            // same name the row shows.
            onClick =
                () -> eventHandler.sendEvent(new Event.OtherTenderSelected(tender, name));
          }
        } else {
          switch (tender.tender_type) {
            case CARD:
              // The title follows connectivity and is picked before the range check. An
              // out-of-range card row with internet keeps the normal title but ends up disabled.
              if (isEnabled) {
                titleId = R.string.manual_credit_card_entry;
              } else {
                titleId = R.string.manual_credit_card_entry_offline_mode;
              }

              if (isPaymentInRange(transactionAmount, maximumAmountForPayments,
                  minimumAmountForPayments)) {
                // An in-range card row stays enabled and clickable. useEnabledColor only decides
                // whether its title is drawn in the disabled color.
                useEnabledColor = settings.getOnboardingSettings().acceptsCards();
                onClick = () -> eventHandler.sendEvent(Event.CardSelected.INSTANCE);
              } else {
                isEnabled = false;
                onClick = null;
              }
              break;
            case CASH:
              titleId = R.string.accept_cash;

              // Tablets with at least one quick cash amount get hasQuickCash and no onClick on the
              // row. On phones the list is always empty, so the row sends CashSelected directly.
              List<Money> quickCash = getQuickCashAmounts(transactionAmount);
              if (!quickCash.isEmpty()) {
                hasQuickCash = true;
                onClick = null;
              } else {
                onClick = () -> eventHandler.sendEvent(Event.CashSelected.INSTANCE);
              }
              break;
            case CARD_ON_FILE:
              // Default action for the generic card-on-file row. The current-customer branch and
              // the range check below can clear it.
              onClick = () -> eventHandler.sendEvent(Event.CardOnFileSelected.INSTANCE);

              if (currentCustomerOrDefault) {
                // For the current customer, the title comes only from the resource id, and the row
                // is marked isCurrentCustomerCardOnFile instead of being clickable.
                titleString = null;

                if (isEnabled) {
                  titleId = R.string.current_customer_cards_on_file;
                } else {
                  titleId = R.string.current_customer_cards_on_file_offline_mode;
                }

                isCurrentCustomerCardOnFile = true;
                onClick = null;
              } else if (isEnabled) {
                titleId = R.string.customer_card_on_file;
              } else {
                titleId = R.string.customer_card_on_file_offline_mode;
              }

              // Runs after the title is chosen and applies to both the current-customer and
              // generic rows, so an out-of-range amount disables either one.
              if (!isPaymentInRange(transactionAmount, maximumAmountForPayments,
                  minimumAmountForPayments)) {
                isEnabled = false;
                onClick = null;
              }
              break;
            case GIFT_CARD:
              // A zero amount disables the gift card row only when connectivity allows it. The row
              // then keeps the online title.
              if (isEnabled) {
                titleId = R.string.manual_gift_card_entry;
                if (MoneyMath.isZero(transactionAmount)) {
                  isEnabled = false;
                }
              } else {
                titleId = R.string.manual_gift_card_entry_offline_mode;
              }

              // When a current customer is attached and card on file is enabled, this branch sets
              // onClick from allSegmentsGiftCard alone. If every segment is already a gift card,
              // the row is marked locked and gets no click action.
              if (currentCustomerOrDefault && customerManagementSettings.isCardOnFileEnabled()) {
                if (allSegmentsGiftCard) {
                  onClick = null;
                  isGiftCardLocked = true;
                } else {
                  onClick = () -> eventHandler.sendEvent(Event.AddGiftCardSelected.INSTANCE);
                }
              } else if (isEnabled) {
                useEnabledColor = settings.getOnboardingSettings().acceptsCards();
                onClick = () -> eventHandler.sendEvent(Event.GiftCardSelected.INSTANCE);
              } else {
                onClick = null;
              }
              break;
            case INVOICE:
              // Precedence: an offline title wins first, then the in-range check, then split
              // tender. For example, an in-range amount with remainingBalanceUsed shows the
              // split-tender title and is disabled.
              if (!isEnabled) {
                titleId = R.string.invoice_offline_mode;
                onClick = null;
              } else if (isPaymentInRange(transactionAmount, maximumAmountForPayments,
                  minimumAmountForPayments)) {
                if (remainingBalanceUsed) {
                  titleId = R.string.invoice_unavailable_for_split_tender;
                  isEnabled = false;

                  onClick = null;
                } else {
                  titleId = R.string.invoice;
                  onClick = () -> eventHandler.sendEvent(Event.InvoiceSelected.INSTANCE);
                }
              } else {
                titleId = R.string.invoice;
                isEnabled = false;
                onClick = null;
              }
              break;
            default:
              throw new IllegalStateException(
                  String.format("Unsupported tender type: %s", tender.tender_type.name()));
          }
        }

        // Legacy rows need both isEnabled and useEnabledColor for the normal color. An in-range
        // card row on an account that does not accept cards is clickable but drawn with
        // title_color_disabled.
        titleColor = isEnabled && useEnabledColor ? R.color.title_color : R.color.title_color_disabled;
      }

      // isEnabled also fills the TextData slot that actionablePromptText fills with hintVisible,
      // and titleString fills the last slot.
      tenders.add(new TenderViewData(isEnabled, new TextData(titleId, null, null,
          titleColor, Weight.DEFAULT, 0, null, isEnabled, titleString),
          onClick, isCurrentCustomerCardOnFile, hasQuickCash, isGiftCardLocked));
    }

    // Added after the loop at index 0, so it appears above every tender row. Its click action is
    // attached even when the row is disabled.
    if (nfcEnabledAndReady) {
      // Add contactless row at the top.
      boolean enabled = hasInternet && !isStoreAndForwardAndInRange;
      final @ColorInt int titleColor = enabled ? R.color.noho_text_body : R.color.title_color_disabled;
      tenders.add(0, new TenderViewData(enabled, new TextData(R.string.payment_type_contactless_row_phone,
          null, null, titleColor, Weight.DEFAULT, 0, null, enabled, null),
          () -> eventHandler.sendEvent(Event.ContactlessSelected.INSTANCE), false, false, false));
    }

    return tenders;
  }

  /**
   * Both bounds are inclusive because the helpers use strict greater-than. With a minimum of 1.00,
   * a payment of exactly 1.00 is in range.
   */
  boolean isPaymentInRange(Money transactionAmount, Money maximumAmountForPayments,
      Money minimumAmountForPayments) {
    return !paymentIsBelowMinimum(transactionAmount, minimumAmountForPayments)
        && !paymentIsAboveMaximum(transactionAmount, maximumAmountForPayments);
  }

  /**
   * Returns an unmodifiable list of at most MAX_QUICKCASH_OPTIONS amounts on tablets, and an empty
   * list otherwise.
   */
  List<Money> getQuickCashAmounts(Money transactionAmount) {
    if (isTablet) {
      // Rounding amount (for Swedish rounding)
      transactionAmount = SwedishRounding.apply(transactionAmount);

      List<Money> quickCashOptions = quickCashCalculator.buildQuickCashOptions(transactionAmount);
      quickCashOptions = quickCashOptions.subList(0, Math.min(MAX_QUICKCASH_OPTIONS, quickCashOptions.size()));
      // subList is a view of the calculator's list, so it is copied before being wrapped as
      // unmodifiable.
      return Collections.unmodifiableList(new ArrayList<>(quickCashOptions));
    }

    return Collections.emptyList();
  }

  /**
   * Checks run in priority order: NFC disabled, below minimum, above maximum, online,
   * store-and-forward, then no internet. For example, with NFC on, the amount in range and no
   * internet, the result depends only on the store-and-forward settings and readers. countryCode
   * must be non-null because equals is called on it.
   */
  TextData paymentPromptText(
      boolean isNfcEnabled,
      boolean hasInternet,
      Money transactionAmount,
      Money maximumAmountForPayments,
      Money minimumAmountForPayments,
      Set<ConnectedReaderCapabilities> readerStates,
      List<TenderOption> tenders,
      List<TenderViewData> cardRows,
      List<TenderViewData> otherPaymentRows,
      boolean showHelpTextForSingleMessageCard,
      boolean shouldToggleContactlessForReader,
      boolean multiReader, CountryCode countryCode) {
    if (!isNfcEnabled) {
      return new TextData(R.string.payment_methods_prompt_nfc_not_enabled, null, null, R.color.title_color_disabled,
          Weight.DEFAULT, 0, null, false, null);
    }

    // In Japan the min/max messages are skipped here, and the flow goes straight to the
    // connectivity checks.
    boolean notInJapan = !countryCode.equals(CountryCode.JP);
    if (notInJapan && paymentIsBelowMinimum(transactionAmount, minimumAmountForPayments)) {
      return paymentBelowMinimum(moneyFormatter, minimumAmountForPayments);
    }

    if (notInJapan && paymentIsAboveMaximum(transactionAmount, maximumAmountForPayments)) {
      return paymentAboveMaximum(moneyFormatter, maximumAmountForPayments);
    }

    // Online prompts need both the caller's hasInternet flag and OfflineModeMonitor reporting that
    // offline mode is off.
    if (hasInternet && !isInOfflineMode()) {
      return supportedCardMethods(readerStates, tenders, cardRows, otherPaymentRows,
          showHelpTextForSingleMessageCard, shouldToggleContactlessForReader, multiReader);
    }

    if (isStoreAndForwardEnabled()) {
      // Having no connected reader takes priority over the offline amount limit.
      if (readerStates.isEmpty()) {
        return offlineConnectReaderInstruction();
      }

      if (paymentIsAboveOfflineMaximum(transactionAmount)) {
        return paymentOverOfflineMax();
      }

      return paymentPromptOfflineMode();
    }

    return paymentPromptNoInternet();
  }

  private boolean isStoreAndForwardEnabled() {
    return settings.getStoreAndForwardSettings().isStoreAndForwardEnabled();
  }

  private boolean isInOfflineMode() {
    return offlineModeMonitor.isInOfflineMode();
  }

  /**
   * Chooses the prompt from reader capabilities and from whether any manual-entry row is enabled.
   * The richest capability combination is tested first, so each later check only sees cases the
   * earlier ones did not match.
   */
  private TextData supportedCardMethods(Set<ConnectedReaderCapabilities> readerStates,
      List<TenderOption> tenders, List<TenderViewData> cardRows,
      List<TenderViewData> otherPaymentRows, boolean showHelpTextForSingleMessageCard,
      boolean shouldToggleContactlessForReader, boolean multiReader) {
    // True when at least one row in either cardRows or otherPaymentRows is enabled. The second
    // list is scanned only if the first has no enabled row.
    boolean enabledManualEntry = false;
    for (TenderViewData row : cardRows) {
      if (row.enabled) {
        enabledManualEntry = true;
        break;
      }
    }
    if (!enabledManualEntry) {
      for (TenderViewData row : otherPaymentRows) {
        if (row.enabled) {
          enabledManualEntry = true;
          break;
        }
      }
    }

    final boolean supportsSwipe = readerStates.contains(SUPPORTS_SWIPE);
    // Tap counts only when the reader reports tap support and contactless is not waiting to be
    // toggled.
    final boolean supportsTap = readerStates.contains(SUPPORTS_TAP_AND_HAS_SS)
        && !shouldToggleContactlessForReader;
    final boolean supportsDip = readerStates.contains(SUPPORTS_DIP_AND_HAS_SS);

    // With no swipe, dip or tap support, the message depends on whether any manual entry is
    // enabled. With multiReader, both cases use the same choose-option text.
    if (!supportsDip && !supportsTap && !supportsSwipe && !enabledManualEntry) {
      return new TextData(multiReader ? R.string.payment_prompt_choose_option_x2
          : R.string.payment_prompt_no_payment_options, null, null, R.color.title_color_disabled,
          Weight.DEFAULT, 0, null, false, null);
    } else if (!supportsDip && !supportsTap && !supportsSwipe) {
      return new TextData(multiReader ? R.string.payment_prompt_choose_option_x2
          : R.string.payment_prompt_choose_option, null, null, R.color.title_color_disabled,
          Weight.DEFAULT, 0, null, false, null);
    }

    // When the buyer-checkout tender is offered, the prompt is empty. This check runs only after
    // the no-capability messages above.
    if (tenders.contains(buyerCheckoutTenderOptionFactory.getTenderOptionKey())) {
      return TextData.empty();
    }

    // Only the all-options and dip-only prompts vary with showHelpTextForSingleMessageCard.
    if (supportsDip && supportsSwipe && supportsTap) {
      return new TextData(
          showHelpTextForSingleMessageCard ? R.string.payment_prompt_all_options_single_message
              : R.string.payment_prompt_all_options, null,
          null,
          R.color.noho_text_body, Weight.MEDIUM, 0, null, false, null);
    }

    if (supportsSwipe && supportsDip) {
      return new TextData(R.string.payment_prompt_swipe_and_insert, null, null,
          R.color.noho_text_body,
          Weight.MEDIUM, 0, null, false, null);
    }

    if (supportsDip && supportsTap) {
      return new TextData(R.string.payment_prompt_insert_and_tap, null, null, R.color.noho_text_body,
          Weight.MEDIUM, 0, null, false, null);
    }

    if (supportsDip) {
      return new TextData(
          showHelpTextForSingleMessageCard ? R.string.payment_prompt_insert_single_message
              : R.string.payment_prompt_insert, null,
          null, R.color.noho_text_body, Weight.MEDIUM, 0, null, false, null);
    }

    // Reached by swipe alone, tap alone, and swipe with tap, since dip was handled in every case
    // above.
    return new TextData(R.string.payment_prompt_swipe, null, null, R.color.noho_text_body,
        Weight.MEDIUM, 0, null, false, null);
  }

  private TextData paymentPromptNoInternet() {
    return new TextData(
        R.string.payment_methods_prompt_offline_mode_help_text,
        null, null, R.color.title_color_disabled, Weight.DEFAULT, 0, null, false, null);
  }

  /**
   * Called only after paymentIsAboveOfflineMaximum returned true, which guarantees the offline
   * limit being formatted is non-null.
   */
  private TextData paymentOverOfflineMax() {
    return new TextData(
        R.string.payment_type_above_maximum_card_offline,
        moneyFormatter.format(getTransactionOfflineMaximum()).toString(), "amount",
        R.color.title_color_disabled, Weight.DEFAULT, 0, null, false, null);
  }

  private TextData offlineConnectReaderInstruction() {
    return new TextData(
        R.string.connect_reader_offline_instruction,
        null, null, R.color.title_color_disabled, Weight.DEFAULT, 0, null, false, null);
  }

  private TextData paymentPromptOfflineMode() {
    return new TextData(R.string.payment_methods_prompt_offline_mode, null, null,
        R.color.noho_text_body,
        Weight.MEDIUM, 0, null, false, null);
  }

  /**
   * The formatted minimum is passed with the key "amount", which the TextData uses to place the
   * money value.
   */
  private TextData paymentBelowMinimum(Formatter<Money> moneyFormatter, Money minimumAmount) {
    return new TextData(
        R.string.payment_type_below_minimum_card,
        moneyFormatter.format(minimumAmount).toString(), "amount",
        R.color.title_color_disabled, Weight.DEFAULT, 0, null, false, null);
  }

  private TextData paymentAboveMaximum(Formatter<Money> moneyFormatter, Money maximumAmount) {
    return new TextData(
        R.string.payment_type_above_maximum_card,
        moneyFormatter.format(maximumAmount).toString(), "amount",
        R.color.title_color_disabled, Weight.DEFAULT, 0, null, false, null);
  }

  /**
   * Priority order: fully comped, then NFC ready while not in offline mode, then store-and-forward
   * disabled, then the offline help text. For example, NFC ready in offline mode with
   * store-and-forward enabled returns the offline help text.
   */
  TextData actionablePromptText(
      WorkflowInput<Event> eventHandler,
      NfcState nfcState,
      boolean nfcEnabledAndReady,
      Money transactionAmount,
      Money maximumAmountForPayments,
      Money minimumAmountForPayments,
      boolean isFullyCompedAndNoRemainingBalance,
      boolean showContactlessRowInPaymentMethodList,
      boolean remainingBalanceUsed) {
    // Defaults used by any branch that does not override them: title id 0, no hint, color 0,
    // gravity 0, no click action, and hint hidden.
    int promptTitleId = 0;
    String promptHintString = null;
    String promptHintMoneyKey = null;
    @ColorInt
    int promptTextColor = 0;
    Weight promptTextWeight = Weight.DEFAULT;
    int promptTextGravity = 0;
    Runnable promptOnClick = null;
    boolean hintVisible = false;

    if (isFullyCompedAndNoRemainingBalance) {
      promptTitleId = R.string.record_payment_amount;
      promptHintString = moneyFormatter.format(transactionAmount).toString();
      promptHintMoneyKey = "amount";
      promptTextColor = R.color.noho_text_button_secondary_enabled;
      promptTextWeight = Weight.MEDIUM;
      promptOnClick = () -> eventHandler.sendEvent(Event.RecordFullyCompedPayment.INSTANCE);
      hintVisible = true;
    } else if (nfcEnabledAndReady
        && !isInOfflineMode()) {
      // An out-of-range amount or a split tender overrides every NFC state. The title id stays 0,
      // and View.GONE goes in the gravity slot.
      if (paymentIsBelowMinimum(transactionAmount, minimumAmountForPayments) ||
          paymentIsAboveMaximum(transactionAmount, maximumAmountForPayments) ||
          remainingBalanceUsed) {
        hintVisible = false;
        promptTextGravity = View.GONE;
      } else {
        switch (nfcState) {
          case AVAILABLE:
          case AVAILABLE_WITHOUT_TAP:
            // Both ready states use the same text, with its wording picked by whether the list
            // also shows a contactless row.
            promptTitleId =
                showContactlessRowInPaymentMethodList ? R.string.contactless_payment_methods_ready_show_contactless_row
                    : R.string.contactless_payment_methods_ready;
            promptTextColor = R.color.title_color_disabled;
            break;
          // Only a timed-out NFC state makes the prompt clickable: tapping it sends
          // ReenableContactlessClicked, and the hint is shown.
          case TIMED_OUT:
            hintVisible = true;
            promptTitleId = R.string.contactless_payment_methods_not_ready;
            promptTextColor = R.color.noho_text_button_secondary_enabled;
            promptTextWeight = Weight.MEDIUM;
            promptOnClick =
                () -> eventHandler.sendEvent(Event.ReenableContactlessClicked.INSTANCE);
            break;
          case DISABLED:
            hintVisible = false;
            promptTextGravity = View.GONE;
            break;
          default:
            // Any other NFC state leaves the defaults unchanged, including title id 0.
            break;
        }
      }
    } else if (!isStoreAndForwardEnabled()) {
      // Without store-and-forward there is no offline prompt. Only the gravity slot changes, to
      // View.GONE.
      promptTextGravity = View.GONE;
    } else {
      promptTitleId = R.string.payment_methods_prompt_offline_mode_help_text;
      promptTextColor = R.color.title_color_disabled;
      promptTextWeight = Weight.REGULAR;
    }

    return new TextData(promptTitleId, promptHintString, promptHintMoneyKey, promptTextColor,
        promptTextWeight, promptTextGravity, promptOnClick, hintVisible, null);
  }

  /**
   * Strict comparison: an amount equal to the maximum is not above it.
   */
  private boolean paymentIsAboveMaximum(Money transactionAmount, Money maximumAmountForPayments) {
    return MoneyMath.greaterThan(transactionAmount, maximumAmountForPayments);
  }

  private boolean paymentIsBelowMinimum(Money transactionAmount, Money minimumAmountForPayments) {
    // Below minimum means the minimum is strictly greater than the amount, so an amount equal to
    // the minimum passes.
    return MoneyMath.greaterThan(minimumAmountForPayments, transactionAmount);
  }

  /**
   * Null means no offline per-transaction limit is configured.
   */
  @Nullable private Money getTransactionOfflineMaximum() {
    return settings.getStoreAndForwardSettings().getSingleTransactionLimit();
  }

  private boolean paymentIsAboveOfflineMaximum(Money transactionAmount) {
    Money offlineLimit = getTransactionOfflineMaximum();

    // A null limit never counts as exceeded, so with no limit set the offline prompt is used.
    return offlineLimit != null && MoneyMath.greaterThan(transactionAmount, offlineLimit);
  }
}
