package com.squareup.checkoutflow.core.selectpaymentmethod

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.common.buyerterminalsettings.BuyerTerminalSettings
import com.squareup.container.PosLayering
import com.squareup.marketfont.MarketFont
import com.squareup.protos.client.devicesettings.TenderSettings
import com.squareup.protos.common.Money
import com.squareup.util.Res
import com.squareup.util.Strings
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowInput

/**
 * Select method for charging.
 *
 * Return [Event.CashSelected] when the operator selects cash as the tender type.
 * Return [Event.CardSelected] when the operator selects card as the tender type.
 * Return [Event.RecordFullyCompedPayment] when the operator records a fully comped payment as the tender type.
 * Return [Event.GiftCardSelected] when the operator selects gift card as the tender type.
 * Return [Event.SecondaryTendersSelected] when the operator selects the secondary tenders.
 * Return [Event.ReenableContactlessClicked] when the operator reenables contactless payments if contactless is disabled.
 * Return [Event.ContactlessSelected] when the operator has selected to use contactless.
 * Return [Event.TenderOptionSelection] when the operator selects one of the [TenderOption]s.
 * Return [Event.BackPressed] when the merchant presses back.
 * Return [Event.OtherTenderSelected] when one of the other tenders is selected
 */
object SelectMethod {
  /**
   * Only the CARD layer is given; PosLayering.partial leaves every other layer out of the map.
   */
  fun onlyCard(screen: Screen<ScreenData, Event>): Map<PosLayering, Screen<*, *>> {
    return PosLayering.partial(
        PosLayering.CARD to screen
    )
  }

  @JvmStatic
  fun sheetStack(
    card: Screen<*, *>,
    sheet: Screen<*, *>
  ): Map<PosLayering, Screen<*, *>> {
    return PosLayering.partial(
        PosLayering.CARD to card,
        PosLayering.SHEET to sheet
    )
  }

  @JvmStatic
  fun dialogStack(
    card: Screen<*, *>,
    dialog: Screen<*, *>
  ): Map<PosLayering, Screen<*, *>> {
    return PosLayering.partial(
        PosLayering.CARD to card,
        PosLayering.DIALOG to dialog
    )
  }

  @JvmStatic
  fun createScreen(
    key: Screen.Key<ScreenData, Event>,
    screenData: ScreenData,
    workflow: WorkflowInput<Event>
  ): Screen<ScreenData, Event> {
    // Only keys passing SelectMethodScreenKeys.matchesSelectMethodScreenKey are accepted; any
    // other key fails this check with an IllegalStateException before a Screen is built.
    check(SelectMethodScreenKeys.matchesSelectMethodScreenKey(key)) { "Expected valid key, not $key" }
    return Screen(key, screenData, workflow)
  }

  /**
   * Sealed, so a when over Event must cover every subtype; adding a subtype breaks exhaustive
   * handlers until they handle it.
   */
  sealed class Event {

    data class TenderOptionSelection(val tenderOption: TenderOption.TenderOptionKey) : Event()
    object BackPressed : Event()
    object CashSelected : Event()
    object CardSelected : Event()
    object GiftCardSelected : Event()
    data class BuyerTerminalSelected(val buyerTerminal: BuyerTerminalSettings.PairedBuyerTerminal) : Event()
    class OtherTenderSelected(
      val tender: TenderSettings.Tender,
      val tenderName: String
    ) : Event()
    object ThirdPartyCardSelected : Event()
    object InvoiceSelected : Event()
    object CardOnFileSelected : Event()
    object AddGiftCardSelected : Event()
    class ConfirmChargeCardOnFile(
      val tenderedAmount: Money,
      val instrumentToken: String,
      val cardNameAndNumber: String
    ) : Event()
    class QuickCashTenderReceived(val tenderedAmount: Money) : Event()
    object SecondaryTendersSelected : Event()
    object SplitTender : Event()
    object ReenableContactlessClicked : Event()
    object RecordFullyCompedPayment : Event()
    object ContactlessSelected : Event()
  }

  /**
   * amountDue and totalAmountDue are kept as separate fields; currentSplitNumber and totalSplits
   * are stored as given, with no range check.
   */
  class ScreenData(
    @JvmField val amountDue: Money,
    @JvmField val totalAmountDue: Money,
    @JvmField val isSplitTenderPayment: Boolean,
    @JvmField val splitTenderButtonLabel: TextData,
    @JvmField val isPaymentInCardRange: Boolean,
    @JvmField val isPaymentInGiftCardRange: Boolean,
    @JvmField val splitTenderState: SplitTenderState,
    @JvmField val primaryTenderViewData: List<TenderViewData>,
    @JvmField val secondaryTenderViewData: List<TenderViewData>,
    @JvmField val actionablePromptText: TextData,
    @JvmField val paymentPromptText: TextData,
    quickCashOptions: List<Money>,
    @JvmField val creditCardOptions: List<CardOnFileSummary>,
    @JvmField val giftCardOptions: List<CardOnFileSummary>,
    @JvmField val isTablet: Boolean,
    @JvmField val disableQuickCashOptions: Boolean,
    @JvmField val currentSplitNumber: Long,
    @JvmField val totalSplits: Long,
    @JvmField val primaryTutorialString: String,
    @JvmField val buyerTerminalCheckoutOptionText: TextData
  ) {
    /**
     * toList() makes a new list, so later changes to the caller's list do not show up in this
     * screen data.
     */
    @JvmField val quickCashOptions = quickCashOptions.toList()
  }

  enum class SplitTenderState {
    /** No split-tender button or label. */
    HIDDEN,
    /** The "split tender" button displayed, but deactivated/unclickable. */
    DISABLED,
    /** The normal "split tender" button. Active and clickable */
    NORMAL
  }

  /**
   * [replacementString] is the optional String to plug into the string resource that
   * [phraseId] refers to. [placeHolder] is the placeholder that should
   * be replaced by [replacementString].
   */
  class TextData(
    @JvmField @StringRes val phraseId: Int,
    @JvmField val replacementString: String?,
    @JvmField val placeHolder: String?,
    @JvmField @ColorRes val color: Int,
    @JvmField val weight: MarketFont.Weight,
    @JvmField val visibility: Int,
    @JvmField val action: Runnable?,
    @JvmField val enabled: Boolean,
    /** If non-null, use instead of phraseId etc  */
    @JvmField val serverDrivenString: String?
  ) {
    /**
     * Short form: color 0, default weight, visibility 0 (View.VISIBLE) and enabled false; only
     * text and action are set by the caller.
     */
    constructor(
        @StringRes phraseId: Int,
        replacementString: String?,
        placeHolder: String?,
        action: Runnable?,
        serverDrivenString: String?
    ) : this(
        phraseId,
        replacementString,
        placeHolder,
        0,
        MarketFont.Weight.DEFAULT,
        0,
        action,
        false,
        serverDrivenString
    )

    /**
     * Resolution order: serverDrivenString always wins, then phraseId 0 yields null, then either
     * the plain resource or the phrase with placeHolder filled.
     */
    fun string(res: Res): String? {
      if (serverDrivenString != null) return serverDrivenString
      if (phraseId == 0) return null
      // With no replacement text the resource is used as is; otherwise replacementString is put in
      // where placeHolder stands in the phrase.
      return if (Strings.isEmpty(replacementString)) {
        res.getString(phraseId)
      } else {
        res.phrase(phraseId)
            .put(placeHolder, replacementString!!)
            .format()
            .toString()
      }
    }

    /**
     * empty() has phraseId 0 and no serverDrivenString, so string() returns null for it.
     */
    companion object {
      /** Hidden text (visibility 8 is View.GONE). */
      @JvmStatic fun empty(): TextData =
        TextData(
            phraseId = 0,
            replacementString = null,
            placeHolder = null,
            color = 0,
            weight = MarketFont.Weight.DEFAULT,
            visibility = 8,
            action = null,
            enabled = false,
            serverDrivenString = null
        )
    }
  }

  class TenderViewData(
    @JvmField val enabled: Boolean,
    @JvmField val title: TextData,
    @JvmField val action: Runnable?,
    @JvmField val creditCardOnFileTender: Boolean,
    @JvmField val quickCashTender: Boolean,
    @JvmField val giftCardsOnFileTender: Boolean
  )
}
