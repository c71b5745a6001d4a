/*
 * Turns tender settings, connectivity, amount limits and reader state into display models for a
 * payment method picker: one button model per tender, an optional contactless row, card-on-file
 * summaries, tablet quick cash amounts, and two prompt lines. Apart from the injected
 * collaborators, which are held in final fields, nothing is stored between calls, so each method
 * is a function of its arguments and the current settings. tenderViewData decides each button's
 * enabled state and click effect. paymentPromptText reads the enabled flags on lists of
 * TenderViewData, such as those tenderViewData returns, to choose its wording. All the minimum and
 * maximum limit checks share the same private comparison helpers.
 */
package com.squareup.tenderpayment;

import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.InternetState;
import com.squareup.card.CardBrands;
import com.squareup.card.ExpirationHelper;
import com.squareup.cardonfile.StoredInstrumentHelper;
import com.squareup.cardreader.CardReaderHubUtils;
import com.squareup.fsm.SideEffect;
import com.squareup.marketfont.MarketFont;
import com.squareup.money.MoneyMath;
import com.squareup.payment.SwedishRounding;
import com.squareup.protos.client.bills.Cart;
import com.squareup.protos.client.devicesettings.TenderSettings;
import com.squareup.protos.common.Money;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.tenderpayment.RealSelectMethodWorkflow.NfcState;
import com.squareup.tenderpayment.SelectMethodScreen.TenderViewData;
import com.squareup.tenderpayment.SelectMethodScreen.TextData;
import com.squareup.tenderworkflow.R;
import com.squareup.text.Formatter;
import com.squareup.ui.tender.QuickCashCalculator;
import com.squareup.util.Device;
import com.squareup.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Stores only final collaborators and a tablet flag read once, so one instance can render
 * repeatedly without carrying state between calls.
 */
public class SelectMethodWorkflowRenderer {

  /**
   * Caps the quick cash buttons; for example, if the calculator yields 6 options, only the first 4
   * are kept, and if it yields 2, both are kept.
   */
  private static final int MAX_QUICKCASH_OPTIONS = 4;

  private final QuickCashCalculator quickCashCalculator;
  private final Formatter<Money> moneyFormatter;
  private final AccountStatusSettings settings;
  private final ExpirationHelper expirationHelper;
  /**
   * Read from the device once at construction; it alone decides whether any quick cash amounts are
   * offered.
   */
  private final boolean isTablet;

  @Inject public SelectMethodWorkflowRenderer(
      QuickCashCalculator quickCashCalculator,
      Formatter<Money> moneyFormatter,
      AccountStatusSettings settings,
      ExpirationHelper expirationHelper,
      Device device) {
    this.quickCashCalculator = quickCashCalculator;
    this.moneyFormatter = moneyFormatter;
    this.settings = settings;
    this.expirationHelper = expirationHelper;
    this.isTablet = device.isTablet();
  }

  /**
   * Returns one entry per tender, in input order, plus a contactless row at index 0 when
   * isReadyForContactless is set, so the list has tenders.size() or tenders.size() + 1 items. Each
   * tender starts from its connectivity mode, then type-specific rules adjust the label, handler
   * and enabled state, and a zero balance finally disables every non-cash tender.
   */
  List<TenderViewData> tenderViewData(
      SelectMethodScreen.Events events,
      List<TenderSettings.Tender> tenders,
      Money transactionAmount,
      Money currentBalance,
      InternetState internetState,
      boolean isReadyForContactless,
      boolean customerOnFile,
      boolean isSplitTender,
      boolean showGiftCard,
      boolean paymentAvailableWhileDisconnected,
      Money maximumPaymentLimit,
      Money minimumPaymentLimit
  ) {
    List<TenderViewData> tenderViewDataList = new ArrayList<>(tenders.size());

    for (TenderSettings.Tender tender : tenders) {

      // Every non-throwing branch of the availability switch assigns this, which keeps it
      // definitely assigned for the later rules that only clear it.
      boolean enableButton;
      // Keeps the button enabled but shows it in the disabled color.
      boolean showDisabledColor = false;
      // Stays 0 when the label comes from buttonTextString instead, as it does for named other
      // tenders.
      int buttonTextId = 0;
      SideEffect onButtonClicked = null;
      String buttonTextString = null;
      boolean shouldShowAllCards = false;
      boolean shouldShowQuickCash = false;
      boolean shouldShowGiftCards = false;

      TenderSettingsManager.TenderAvailability tenderAvailability =
          TenderSettingsManager.supportedConnectivityModes(tender);

      // For example, an OFFLINE tender with no internet is enabled only when
      // paymentAvailableWhileDisconnected is true, while an ONLINE_ONLY tender with no internet is
      // always disabled.
      switch (tenderAvailability) {
        case ALWAYS:
          enableButton = true;
          break;

        case ONLINE_ONLY:
          enableButton = internetState == InternetState.CONNECTED;
          break;

        case OFFLINE:
          enableButton = paymentAvailableWhileDisconnected || internetState == InternetState.CONNECTED;
          break;

        default:
          throw new IllegalStateException(String.format("Unsupported tenderAvailability: %s", tenderAvailability.name()));
      }

      // Legacy "other" tenders are either a third party card or a named other tender.
      if (tender.tender_type == TenderSettingsManager.LEGACY_OTHER) {
        // A legacy other tender counts as a third party card only when its type id matches the id
        // of THIRD_PARTY_CARD; every other id is treated as a named tender.
        if (Objects.equal(
            tender.legacy_other_tender_type_id,
            TenderSettingsManager.THIRD_PARTY_CARD.legacy_other_tender_type_id)) {

          buttonTextId = R.string.record_card_payment;
          onButtonClicked = events::onThirdPartyCardSelected;

        } else {
          // The name looked up for this tender's id is used both as the button label and as the
          // value passed to the click callback.
          String otherTenderName = settings
              .getPaymentSettings()
              .getOtherTenderTypeNameMap()
              .get(tender.legacy_other_tender_type_id);

          onButtonClicked = () -> events.onOtherTenderSelected(tender, otherTenderName);
          buttonTextString = otherTenderName;
        }

      } else {
        switch (tender.tender_type) {
          // The limit check runs before the customer branches, so an out-of-range amount leaves no
          // handler in every sub-case. It is repeated for a connected customer with the same
          // outcome. An offline customer keeps the handler whenever the amount is in range.
          case CARD_ON_FILE:
            onButtonClicked = events::onCardOnFileSelected;
            if (paymentIsAboveMaximum(transactionAmount, maximumPaymentLimit) || paymentIsBelowMinimum(
                transactionAmount, minimumPaymentLimit)) {
              onButtonClicked = null;
              enableButton = false;
            }
            if (customerOnFile) {
              if (internetState == InternetState.CONNECTED) {
                buttonTextId = R.string.customer_card_on_file;
                if (paymentIsAboveMaximum(transactionAmount, maximumPaymentLimit) || paymentIsBelowMinimum(
                    transactionAmount, minimumPaymentLimit)) {
                  onButtonClicked = null;
                  enableButton = false;
                }
              } else {
                buttonTextId = R.string.customer_card_on_file_offline_mode;
              }
            } else {
              // Without a customer the handler is always cleared, and shouldShowAllCards tells the
              // view to list the stored cards instead of firing a callback.
              buttonTextId = internetState == InternetState.CONNECTED
                  ? R.string.current_customer_cards_on_file
                  : R.string.current_customer_cards_on_file_offline_mode;
              onButtonClicked = null;
              shouldShowAllCards = true;
            }
            break;

          // An out-of-range amount disables the button and breaks out early, which skips the
          // accepts-cards check. Otherwise the button keeps its handler, and an account that does
          // not accept cards only greys the text.
          case CARD:
            buttonTextId = internetState == InternetState.CONNECTED
                ? R.string.enter_card_number
                : R.string.enter_card_number_offline_mode;

            if (paymentIsAboveMaximum(transactionAmount, maximumPaymentLimit) || paymentIsBelowMinimum(
                transactionAmount, minimumPaymentLimit)) {
              onButtonClicked = null;
              enableButton = false;
              break;
            }
            onButtonClicked = events::onCardSelected;
            if (!settings.getOnboardingSettings().acceptsCards()) {
              showDisabledColor = true;
              break;
            }
            break;

          // With a customer but no connection, the handler is cleared while enableButton keeps
          // whatever the connectivity mode gave. Without a customer, showGiftCard chooses between
          // listing gift cards, which leaves the handler null, and an add-gift-card handler.
          case GIFT_CARD:
            if (customerOnFile) {
              if (internetState == InternetState.CONNECTED) {
                buttonTextId = R.string.gift_card;
                onButtonClicked = events::onGiftCardSelected;
                if (!settings.getOnboardingSettings().acceptsCards()) {
                  showDisabledColor = true;
                }
              } else {
                buttonTextId = R.string.gift_card_offline_mode;
                onButtonClicked = null;
              }
            } else {
              buttonTextId = internetState == InternetState.CONNECTED
                  ? R.string.current_customer_gift_cards_on_file
                  : R.string.current_customer_gift_cards_on_file_offline_mode;
              if (showGiftCard) {
                shouldShowGiftCards = true;
              } else {
                onButtonClicked = events::onAddGiftCardSelected;
              }
            }
            break;

          // Quick cash amounts are non-empty only on tablets. In that case the button reveals
          // quick cash instead of calling onCashSelected, and on phones it always uses the
          // handler.
          case CASH:
            buttonTextId = R.string.accept_cash;
            if (getQuickCashAmounts(transactionAmount).isEmpty()) {
              onButtonClicked = events::onCashSelected;
            } else {
              shouldShowQuickCash = true;
            }
            break;

          // The checks run in order: split tender, then amount limits, then connectivity. Only a
          // connected, in-range, non-split invoice gets a handler, and every other branch disables
          // the button.
          case INVOICE:
            if (isSplitTender) {
              buttonTextId = R.string.invoice_unavailable_for_split_tender;
              enableButton = false;
            } else if (paymentIsBelowMinimum(transactionAmount, minimumPaymentLimit) || paymentIsAboveMaximum(
                transactionAmount, maximumPaymentLimit)) {
              buttonTextId = R.string.invoice;
              enableButton = false;
            } else if (internetState == InternetState.CONNECTED) {
              buttonTextId = R.string.invoice;
              onButtonClicked = events::onInvoiceSelected;
            } else {
              buttonTextId = R.string.invoice_offline_mode;
              enableButton = false;
            }
            break;

          default:
            throw new IllegalStateException(String.format("Unsupported tender type: %s", tender.tender_type.name()));
        }
      }

      // Non-cash options are disabled when nothing is left due; cash stays available.
      if (MoneyMath.isZero(currentBalance) && tender.tender_type != TenderSettings.TenderType.CASH) {
        // Runs after the type-specific rules, so it overrides any enabling they did; a cash button
        // is left exactly as its own rule set it.
        onButtonClicked = null;
        enableButton = false;
      }

      // The text turns grey if the button is disabled or merely marked with showDisabledColor. For
      // example, CARD on an account that does not accept cards stays enabled but shows grey text.
      @ColorRes int buttonTextColor = enableButton && !showDisabledColor
          ? R.color.sq_dark_gray
          : R.color.noho_button_primary_text_disabled_payment_flow;

      // Leaves the formatted value and token empty, uses visibility 0 and no label click; the
      // button's own click comes from onButtonClicked on the enclosing view data.
      TextData buttonTextData = new TextData(
          buttonTextId,
          null,
          null,
          buttonTextColor,
          MarketFont.Weight.DEFAULT,
          0,
          null,
          enableButton,
          buttonTextString
      );

      tenderViewDataList.add(new TenderViewData(
          enableButton,
          buttonTextData,
          onButtonClicked,
          shouldShowAllCards,
          shouldShowQuickCash,
          shouldShowGiftCards
      ));
    }

    // The contactless row is enabled only when connected and skips the amount-limit and
    // zero-balance rules. Its handler is attached whether or not it is enabled.
    if (isReadyForContactless) {
      boolean enableButton = internetState == InternetState.CONNECTED;

      int buttonTextColor = enableButton
          ? R.color.noho_text_field_label
          : R.color.noho_button_primary_text_disabled_payment_flow;

      TextData buttonTextData = new TextData(
          R.string.payment_type_contactless_row_phone,
          null,
          null,
          buttonTextColor,
          MarketFont.Weight.DEFAULT,
          0,
          null,
          enableButton,
          null
      );

      // Inserting at index 0 places the contactless row ahead of every configured tender.
      tenderViewDataList.add(0, new TenderViewData(
          enableButton,
          buttonTextData,
          events::onContactlessSelected,
          false,
          false,
          false));
    }

    return tenderViewDataList;
  }

  /**
   * A null list yields an empty list. Otherwise each instrument becomes one summary, in order,
   * carrying its display text, an expiry flag and its instrument token.
   */
  List<CardOnFileSummary> cardsOnFile(List<Cart.FeatureDetails.InstrumentDetails> instruments) {
    if (instruments == null) {
      return Collections.emptyList();
    }

    List<CardOnFileSummary> cards = new ArrayList<>();
    for (Cart.FeatureDetails.InstrumentDetails instrumentDetails : instruments) {
      CardBrands brands = CardBrands.fromBrand(instrumentDetails.display_details.brand);
      // The display brand is mapped through CardBrands to the bills brand that the expiration
      // check expects, together with the stored expiry.
      boolean expired = expirationHelper.isExpired(brands.toBillsBrand, instrumentDetails.display_details.expiry);

      // Formatting with a lone %s yields the helper's text unchanged, or "null" if the helper
      // returns null.
      String textBodyMarkup = String.format(Locale.US, "%s", StoredInstrumentHelper.formatNameAndNumber(instrumentDetails.display_details));
      cards.add(new CardOnFileSummary(textBodyMarkup, expired, instrumentDetails.instrument_token));
    }

    return cards;
  }

  /**
   * Both bounds are inclusive. For example, with a minimum of 100 and a maximum of 5000 in minor
   * units, 100 and 5000 are in range and 99 and 5001 are not.
   */
  boolean isPaymentInRange(
      Money currentPaymentAmount,
      Money maxTransactionLimit,
      Money minTransactionLimit) {
    return !paymentIsBelowMinimum(currentPaymentAmount, minTransactionLimit)
        && !paymentIsAboveMaximum(currentPaymentAmount, maxTransactionLimit);
  }

  /**
   * The amount is Swedish-rounded before quick cash options are built. The capped subList is
   * copied into a new ArrayList so callers receive an independent list rather than a view of the
   * calculator's result.
   */
  List<Money> getQuickCashAmounts(Money transactionAmount) {
    if (isTablet) {
      List<Money> allQuickCashOptions = quickCashCalculator.buildQuickCashOptions(SwedishRounding.apply(transactionAmount));

      // Only present x quickcash options.
      List<Money> visibleQuickCashOptions = allQuickCashOptions.subList(0,
          Math.min(MAX_QUICKCASH_OPTIONS, allQuickCashOptions.size()));

      return new ArrayList<>(visibleQuickCashOptions);
    } else {
      // Phones show no quick cash options.
      return Collections.emptyList();
    }
  }

  /**
   * Picks the main prompt by precedence: NFC off, below minimum, above maximum, no internet, then
   * reader capabilities. For example, offline with store-and-forward, a reader connected and an
   * amount above the offline single-transaction limit gives the over-offline-max prompt.
   */
  TextData paymentPromptText(
      boolean hasNfc,
      InternetState internetState,
      Money transactionAmount,
      Money maxTransactionLimit,
      Money minTransactionLimit,
      EnumSet<CardReaderHubUtils.ConnectedReaderCapabilities> readerCapabilities,
      List<TenderViewData> cardTenders,
      List<TenderViewData> otherTenders,
      boolean isAloneOnRow) {

    if (!hasNfc) {
      return new TextData(
          R.string.payment_methods_prompt_nfc_not_enabled,
          null,
          null,
          R.color.noho_button_primary_text_disabled_payment_flow,
          MarketFont.Weight.DEFAULT,
          0,
          null,
          false,
          null);
    }

    if (paymentIsBelowMinimum(transactionAmount, minTransactionLimit)) {
      return paymentBelowMinimum(moneyFormatter, minTransactionLimit);
    }
    if (paymentIsAboveMaximum(transactionAmount, maxTransactionLimit)) {
      return paymentAboveMaximum(moneyFormatter, maxTransactionLimit);
    }

    if (internetState == InternetState.NOT_CONNECTED) {
      if (settings.getStoreAndForwardSettings().isStoreAndForwardEnabled()) {
        // An empty capability set gives the connect-reader instruction before the offline limit is
        // considered.
        if (readerCapabilities.isEmpty()) {
          return offlineConnectReaderInstruction();

        }
        if (paymentIsAboveOfflineMaximum(transactionAmount)) {
          return paymentOverOfflineMax();
        }
        return paymentPromptOfflineMode();
      }
      // Reached when offline without store-and-forward, whatever the reader capabilities are.
      return paymentPromptNoInternet();
    }
    return supportedCardMethods(readerCapabilities, cardTenders, otherTenders, isAloneOnRow);
  }

  /**
   * First notes whether any card tender or other tender is enabled, then picks a prompt from the
   * reader capabilities. The full three-capability case is tested before the pairs, so the pair
   * branches never see all three.
   */
  private TextData supportedCardMethods(
      EnumSet<CardReaderHubUtils.ConnectedReaderCapabilities> readerCapabilities,
      List<TenderViewData> cardTenders,
      List<TenderViewData> otherTenders,
      boolean isAloneOnRow
  ) {
    boolean hasEnabledTender = false;
    for (TenderViewData cardTender : cardTenders) {
      if (cardTender.enabled) {
        hasEnabledTender = true;
        break;
      }
    }
    // The other tenders are scanned only if no card tender is enabled.
    if (!hasEnabledTender) {
      for (TenderViewData otherTender : otherTenders) {
        if (otherTender.enabled) {
          hasEnabledTender = true;
          break;
        }
      }
    }

    boolean readerSupportsSwipe =
        readerCapabilities.contains(CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_SWIPE);
    boolean readerSupportsTap =
        readerCapabilities.contains(CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_TAP_AND_HAS_SS);
    boolean readerSupportsDip =
        readerCapabilities.contains(CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_DIP_AND_HAS_SS);
    // With no dip, tap or swipe, the prompt depends only on whether some tender button is enabled:
    // no options when none are, and choose an option when one is.
    if (!readerSupportsDip && !readerSupportsTap && !readerSupportsSwipe && !hasEnabledTender) {
      return new TextData(
          R.string.payment_prompt_no_payment_options,
          null,
          null,
          R.color.noho_button_primary_text_disabled_payment_flow,
          MarketFont.Weight.DEFAULT, 0,
          null,
          false,
          null);

    } else if (!readerSupportsDip && !readerSupportsTap && !readerSupportsSwipe) {
      return new TextData(
          R.string.payment_prompt_choose_option,
          null,
          null,
          R.color.noho_button_primary_text_disabled_payment_flow,
          MarketFont.Weight.DEFAULT, 0,
          null,
          false,
          null);

    } else if (readerSupportsDip && readerSupportsSwipe && readerSupportsTap) {
      // isAloneOnRow selects a single-message string variant; only the all-options and dip-only
      // prompts have one.
      int paymentPromptId = isAloneOnRow
          ? R.string.payment_prompt_all_options_single_message
          : R.string.payment_prompt_all_options;
      return new TextData(
          paymentPromptId,
          null,
          null,
          R.color.noho_text_body,
          MarketFont.Weight.MEDIUM, 0,
          null,
          false,
          null);

    } else if (readerSupportsSwipe && readerSupportsDip) {
      return new TextData(
          R.string.payment_prompt_swipe_and_insert,
          null,
          null,
          R.color.noho_text_body,
          MarketFont.Weight.MEDIUM, 0,
          null,
          false,
          null);

    } else if (readerSupportsDip && readerSupportsTap) {
      return new TextData(
          R.string.payment_prompt_insert_and_tap,
          null,
          null,
          R.color.noho_text_body,
          MarketFont.Weight.MEDIUM, 0,
          null,
          false,
          null);

    } else if (readerSupportsDip) {
      int paymentPromptId = isAloneOnRow
          ? R.string.payment_prompt_insert_single_message
          : R.string.payment_prompt_insert;
      return new TextData(
          paymentPromptId,
          null,
          null,
          R.color.noho_text_body,
          MarketFont.Weight.MEDIUM, 0,
          null,
          false,
          null);

    } else {
      return new TextData(
          R.string.payment_prompt_swipe,
          null,
          null,
          R.color.noho_text_body,
          MarketFont.Weight.MEDIUM, 0,
          null,
          false,
          null);
    }
  }

  private TextData paymentPromptNoInternet() {
    return new TextData(
        R.string.payment_methods_prompt_offline_mode_help_text,
        null,
        null,
        R.color.noho_button_primary_text_disabled_payment_flow,
        MarketFont.Weight.DEFAULT, 0,
        null,
        false,
        null);
  }

  /**
   * Only reached after paymentIsAboveOfflineMaximum returned true, which requires a non-null
   * offline limit, so the formatted value is a real amount.
   */
  private TextData paymentOverOfflineMax() {
    return new TextData(
        R.string.payment_type_above_maximum_card_offline,
        moneyFormatter.format(getTransactionOfflineMaximum()).toString(),
        "amount",
        R.color.noho_button_primary_text_disabled_payment_flow,
        MarketFont.Weight.DEFAULT, 0,
        null,
        false,
        null);
  }

  private TextData offlineConnectReaderInstruction() {
    return new TextData(
        R.string.connect_reader_offline_instruction,
        null,
        null,
        R.color.noho_button_primary_text_disabled_payment_flow,
        MarketFont.Weight.DEFAULT, 0,
        null,
        false,
        null);
  }

  private TextData paymentPromptOfflineMode() {
    return new TextData(
        R.string.payment_methods_prompt_offline_mode,
        null,
        null,
        R.color.noho_text_body,
        MarketFont.Weight.MEDIUM, 0,
        null,
        false,
        null);
  }

  /**
   * Formats the limit, not the transaction amount, and supplies it under the "amount" token for
   * substitution into the string.
   */
  private TextData paymentBelowMinimum(Formatter<Money> moneyFormatter, Money amount) {
    return new TextData(
        R.string.payment_type_below_minimum_card,
        moneyFormatter.format(amount).toString(),
        "amount",
        R.color.noho_button_primary_text_disabled_payment_flow,
        MarketFont.Weight.DEFAULT, 0,
        null,
        false,
        null);
  }

  private TextData paymentAboveMaximum(Formatter<Money> moneyFormatter, Money amount) {
    return new TextData(
        R.string.payment_type_above_maximum_card,
        moneyFormatter.format(amount).toString(),
        "amount",
        R.color.noho_button_primary_text_disabled_payment_flow,
        MarketFont.Weight.DEFAULT, 0,
        null,
        false,
        null);
  }

  /**
   * Builds the secondary label line. It is clickable in just two cases: a fully empty amount,
   * which records a comped payment, and an NFC timeout, which re-enables contactless. The order of
   * precedence is fully empty amount, no internet, out of range, NFC disabled, NFC available, then
   * timed out. Any other NFC state gets string 0 while staying visible.
   */
  TextData actionablePromptText(
      SelectMethodScreen.Events eventHandler,
      NfcState nfcState,
      InternetState internetState,
      Money transactionAmount,
      Money maxTransactionLimit,
      Money minTransactionLimit,
      boolean isFullyEmptyAmount,
      boolean isReadyForContactless) {

    int stringId;
    String formattedValue = null;
    String token = null;
    int nohoLabelColor = 0;
    MarketFont.Weight nohoLabelWeight = MarketFont.Weight.DEFAULT;
    // Stays 0, which is View.VISIBLE, unless a branch hides the label with View.GONE.
    int showMessage = 0;
    SideEffect labelClick = null;

    boolean enableLabel = false;
    if (isFullyEmptyAmount) {
      stringId = R.string.record_payment_amount;
      // The transaction amount is shown through the "amount" token, and the click callback
      // receives that same amount.
      formattedValue = moneyFormatter.format(transactionAmount).toString();
      token = "amount";
      nohoLabelColor = R.color.noho_button_dark_secondary_text_enabled;
      enableLabel = true;
      nohoLabelWeight = MarketFont.Weight.MEDIUM;
      labelClick = () -> eventHandler.onRecordFullyCompedPayment(transactionAmount);
    } else {
      if (internetState == InternetState.NOT_CONNECTED) {
        if (settings.getStoreAndForwardSettings().isStoreAndForwardEnabled()) {
          stringId = R.string.payment_methods_prompt_offline_mode_help_text;
          nohoLabelColor = R.color.noho_button_primary_text_disabled_payment_flow;
          nohoLabelWeight = MarketFont.Weight.REGULAR;
        } else {
          // Offline without store-and-forward hides the label entirely instead of showing help
          // text.
          stringId = 0;
          showMessage = View.GONE;
        }
      } else if (paymentIsBelowMinimum(transactionAmount, minTransactionLimit)
          || paymentIsAboveMaximum(transactionAmount, maxTransactionLimit)) {
        stringId = 0;
        showMessage = View.GONE;
      } else if (nfcState == NfcState.DISABLED) {
        stringId = 0;
        showMessage = View.GONE;

      } else if (nfcState == NfcState.AVAILABLE || nfcState == NfcState.AVAILABLE_WITHOUT_TAP) {
        // When the contactless row is shown, a variant string that refers to that row is used.
        stringId = isReadyForContactless
            ? R.string.contactless_payment_methods_ready_show_contactless_row
            : R.string.contactless_payment_methods_ready;
        nohoLabelColor = R.color.noho_button_primary_text_disabled_payment_flow;

      } else if (nfcState == NfcState.TIMED_OUT) {
        stringId = R.string.contactless_payment_methods_not_ready;
        nohoLabelColor = R.color.noho_button_dark_secondary_text_enabled;
        nohoLabelWeight = MarketFont.Weight.MEDIUM;
        enableLabel = true;
        labelClick = eventHandler::onReenableContactlessClicked;

      } else {
        stringId = 0;
      }
    }

    return new TextData(
        stringId,
        formattedValue,
        token,
        nohoLabelColor,
        nohoLabelWeight,
        showMessage,
        labelClick,
        enableLabel,
        null);
  }

  /**
   * Strict comparison on the raw amount field, so an amount equal to the limit is not above it.
   */
  private boolean paymentIsAboveMaximum(Money amount, Money maxTransactionLimit) {
    return amount.amount > maxTransactionLimit.amount;
  }

  /**
   * Strict comparison, so an amount equal to the minimum is allowed.
   */
  private boolean paymentIsBelowMinimum(Money amount, Money minTransactionLimit) {
    return amount.amount < minTransactionLimit.amount;
  }

  /**
   * Annotated nullable; callers must handle a missing store-and-forward single-transaction limit.
   */
  @Nullable
  private Money getTransactionOfflineMaximum() {
    return settings.getStoreAndForwardSettings().getSingleTransactionLimit();
  }

  /**
   * A null offline limit means no amount counts as above it; otherwise MoneyMath.greaterThan
   * compares the two amounts.
   */
  private boolean paymentIsAboveOfflineMaximum(Money amount) {
    Money maxAmount = getTransactionOfflineMaximum();
    return maxAmount != null && MoneyMath.greaterThan(amount, maxAmount);
  }
}
