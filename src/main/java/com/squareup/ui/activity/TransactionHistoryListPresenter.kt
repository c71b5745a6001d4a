/*
 * Builds and serves the rows of the transaction history list and the optional instant deposit row
 * at its top. Each emission from TransactionHistory.transactions() rebuilds two parallel lists:
 * headers (date headers and one offline-payments header) and rows, where every row's headerId
 * indexes into headers. Rows are then trimmed to the permission limit, and a show-all or load-more
 * row is added before the view is told to redraw. The view reads everything by row position
 * through the internal getters. The selected transaction lives in SelectedTransaction, with its
 * row index kept in selectedPosition. Instant deposit taps pass through PermissionGatekeeper
 * before the runner is asked to act.
 */
package com.squareup.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.format.DateFormat
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.activity.ExpiryCalculator
import com.squareup.activity.SelectedLoader
import com.squareup.activity.SelectedTransaction
import com.squareup.activity.TransactionHistory
import com.squareup.analytics.RegisterTapName
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.connectivity.InternetState
import com.squareup.dagger.SingleIn
import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.glyph.GlyphTypeface.Glyph.CARD_BACK
import com.squareup.glyph.GlyphTypeface.Glyph.GIFT_CARD_SMALL
import com.squareup.glyph.GlyphTypeface.Glyph.OTHER_TENDER
import com.squareup.glyph.GlyphTypeface.Glyph.SQUARE_WALLET_TENDER
import com.squareup.glyph.GlyphTypeface.Glyph.UNKNOWN_TENDER
import com.squareup.instantdeposit.InstantDepositAnalytics
import com.squareup.instantdeposit.InstantDepositRunner
import com.squareup.instantdeposit.InstantDepositRunner.InstantDepositState
import com.squareup.instantdeposit.InstantDepositRunner.Snapshot
import com.squareup.marketfont.MarketFont
import com.squareup.money.MoneyMath
import com.squareup.permissions.EmployeeManagement
import com.squareup.permissions.Permission
import com.squareup.permissions.PermissionGatekeeper
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.text.DayAndDateFormatter
import com.squareup.text.Formatter
import com.squareup.text.Spannables
import com.squareup.transactionhistory.CardBrand
import com.squareup.transactionhistory.FelicaBrand
import com.squareup.transactionhistory.LoadingSequenceState
import com.squareup.transactionhistory.TenderType
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.TransactionType
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.hasCardTender
import com.squareup.transactionhistory.historical.hasCashTender
import com.squareup.transactionhistory.historical.isPending
import com.squareup.transactionhistory.historical.isSingleTender
import com.squareup.transactionhistory.historical.isSplitTender
import com.squareup.transactionhistory.historical.isStoredOrForwarded
import com.squareup.transactionhistory.historical.transactionIds
import com.squareup.transactionhistory.mappings.toBrand
import com.squareup.ui.LoadMoreState
import com.squareup.ui.activity.TransactionHistoryListPresenter.Row.HeaderPaddingRow
import com.squareup.ui.activity.TransactionHistoryListPresenter.Row.InstantDepositRow
import com.squareup.ui.activity.TransactionHistoryListPresenter.Row.LoadMoreRow
import com.squareup.ui.activity.TransactionHistoryListPresenter.Row.ShowAllRow
import com.squareup.ui.activity.TransactionHistoryListPresenter.Row.TransactionRow
import com.squareup.ui.fonts.utils.FontSpan
import com.squareup.ui.instantdeposits.InstantDepositsResultScreen
import com.squareup.ui.instantdeposits.InstrumentChangedBootstrapScreen
import com.squareup.util.Device
import com.squareup.util.ProtoGlyphs.card
import com.squareup.util.ProtoGlyphs.cash
import com.squareup.util.ProtoGlyphs.splitTender
import com.squareup.util.Res
import com.squareup.util.Times
import com.squareup.util.Views
import com.squareup.util.exhaustive
import com.squareup.util.rx2.Rx2Views
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import shadow.com.squareup.mortar.MortarScopes
import shadow.flow.Flow
import shadow.mortar.MortarScope
import shadow.mortar.ViewPresenter

/**
 * Scoped to TransactionsHistoryScreen, so this state survives views being attached and dropped
 * within that scope; scope-long work starts in onEnterScope and view-long work in onLoad.
 */
@SingleIn(TransactionsHistoryScreen::class)
class TransactionHistoryListPresenter @Inject constructor(
  private val device: Device,
  private val localeProvider: Provider<Locale>,
  private val dayAndDateFormatter: DayAndDateFormatter,
  private val moneyFormatter: Formatter<Money>,
  private val connectivityMonitor: ConnectivityMonitor,
  private val features: Features,
  private val settings: AccountStatusSettings,
  private val res: Res,
  private val flow: Flow,
  private val employeeManagement: EmployeeManagement,
  private val permissionGatekeeper: PermissionGatekeeper,
  private val showFullHistoryPermission: ShowFullHistoryPermissionController,
  internal val transactionHistory: TransactionHistory,
  private val selectedTransaction: SelectedTransaction,
  private val expiryCalculator: ExpiryCalculator,
  private val instantDepositRunner: InstantDepositRunner,
  private val instantDepositAnalytics: InstantDepositAnalytics
) : ViewPresenter<TransactionsHistoryListView>(),
    ShowFullHistoryPermissionController.OnFullHistoryPermissionGrantedListener {

  /*
   * State
   */

  /** The position that the currently selected transaction appears at in the past transaction list */
  private var selectedPosition = 0

  /** The number of transactions viewable to the seller. For example, before requesting permission
   * to show the entire history, this will be the length of the permission limit.
   */
  private var viewableTransactionCount = 0

  /**
   * List of extra information to add to a row in the list. May be a date header or an
   * offline payments header.
   */
  private val headers = mutableListOf<Header>()

  /** Row in the list that will hold either a transaction or other screen related to the history. */
  private val rows = mutableListOf<Row>()

  /** Transactions visible on the screen. For example, before permission is granted, this will
   * only have the transactions allowed by the permission limit in it.
   */
  private val viewableTransactionIds: MutableSet<TransactionIds> = mutableSetOf()

  /**
   * Emits true each time full-history permission is granted; the onLoad subscription reacts by
   * subscribing to the transactions again, which rebuilds the rows without the permission limit.
   */
  internal val onPermittedToSeeFullHistory: PublishRelay<Boolean> = PublishRelay.create()
  /**
   * Each accept starts one balance summary request; switchMapSingle drops an in-flight request
   * when a newer trigger arrives, so repeated queries never overlap.
   */
  private val checkIfEligibleForInstantDeposit = PublishRelay.create<Unit>()

  /**
   * Holds subscriptions that must outlive the view, such as sending an instant deposit; it is
   * cleared only when the scope exits.
   */
  private val disposables = CompositeDisposable()

  /**
   * Mirrors the latest connectivity emission and starts as CONNECTED until the monitor first
   * reports.
   */
  private var internetState: InternetState = InternetState.CONNECTED

  /**
   * Latest loader reported by TransactionHistory; the instant deposit row is only built while this
   * is ALL_HISTORY.
   */
  private var selectedLoader: SelectedLoader = SelectedLoader.ALL_HISTORY

  /**
   * Both loader states are written by onLoad subscriptions and read by calculateLastRowState
   * during each rebuild; they are subscribed before transactions() so a rebuild triggered on
   * subscription sees whatever values those streams already emitted.
   */
  internal var loadingSequenceState: LoadingSequenceState = LoadingSequenceState.START
  internal var loadingState: TransactionsLoaderState = TransactionsLoaderState.START
  /**
   * Recomputed on every rebuild; it decides whether a LoadMoreRow is added, whether it is
   * clickable, and whether loadMoreIfNecessary fetches.
   */
  private var loadMoreState: LoadMoreState = LoadMoreState.NO_MORE

  /*
   * Load/Drop
   */
  override fun onEnterScope(scope: MortarScope) {
    // Subscriptions made here are tied to the Mortar scope and disposed by MortarScopes on scope
    // exit, independent of any view.
    MortarScopes.disposeOnExit(scope, connectivityMonitor.internetState().subscribe { internetState = it })

    MortarScopes.disposeOnExit(scope, transactionHistory.currentLoader().subscribe { loader ->
      selectedLoader = loader
    })

    // The Single's result is not consumed here; subscribing only makes the runner perform the
    // fetch.
    MortarScopes.disposeOnExit(scope, checkIfEligibleForInstantDeposit
        .switchMapSingle {
          instantDepositRunner.getBalanceSummary(false)
        }
        .subscribe())

    // Fires the first eligibility check immediately, after the relay subscription above exists, so
    // the trigger is not lost.
    queryInstantDeposits()
  }

  /**
   * Only the manually held disposables need clearing; the scope-bound subscriptions are released
   * by MortarScopes.
   */
  override fun onExitScope() {
    disposables.clear()
    super.onExitScope()
  }

  /**
   * Every subscription here is disposed when the view detaches, so a reattached view gets fresh
   * ones.
   */
  override fun onLoad(savedInstanceState: Bundle?) {
    Rx2Views.disposeOnDetach(view) {
      transactionHistory.loadingSequenceState()
          .subscribe { loadingSequenceState = it }
    }
    Rx2Views.disposeOnDetach(view) {
      transactionHistory.transactionsLoaderState()
          .subscribe { loadingState = it }
    }
    Rx2Views.disposeOnDetach(view) {
      transactionHistory.transactions()
          .subscribe { updateView(it) }
    }
    Rx2Views.disposeOnDetach(view) {
      // A permission grant does not rebuild directly; updateView(view) adds another transactions()
      // subscription, and its emission drives the rebuild.
      onPermittedToSeeFullHistory.subscribe { updateView(view) }
    }

    // Registered on every load and removed in dropView, so the presenter hears grants only while
    // it has a view.
    showFullHistoryPermission.addOnPermissionGrantedListener(this)

    // Restore the selection, falling back to the top of the list when it isn't viewable.
    if (selectedTransaction.isSet) {
      // A stale selectedPosition would point at the wrong row after the list changes, so the list
      // falls back to its top when the selection is not viewable.
      view.setSelection(
          if (isSelectedTransactionViewable()) selectedPosition else 0)
    }
  }

  /**
   * The listener is removed only when the dropped view is the current one, so dropping a stale
   * view does not unregister the current view's listener.
   */
  override fun dropView(view: TransactionsHistoryListView) {
    if (view === this@TransactionHistoryListPresenter.view) {
      showFullHistoryPermission.removeOnPermissionGrantedListener(this)
    }
    super.dropView(view)
  }

  override fun onShowFullHistoryPermissionGranted() {
    onPermittedToSeeFullHistory.accept(true)
  }

  /*
   * Rows
   */
  internal fun getRowCount(): Int {
    return rows.size
  }

  internal fun getRow(position: Int): Row {
    return rows[position]
  }

  internal fun getLoadMoreState(): LoadMoreState {
    return loadMoreState
  }

  /**
   * The selected highlight only appears in the sidebar layout; on phones the detail screen
   * replaces the list instead.
   */
  internal fun isRowSelected(position: Int): Boolean {
    return isDisplayedAsSidebar() &&
        selectedTransaction.sameIdentityAs(getTransactionSummaryAt(position))
  }

  /**
   * A load-more row responds to taps only in its retry state; while LOADING, fetching is driven by
   * loadMoreIfNecessary instead.
   */
  internal fun isRowClickable(position: Int): Boolean {
    return when (rows[position]) {
      is TransactionRow -> true
      ShowAllRow -> true
      is LoadMoreRow -> loadMoreState == LoadMoreState.NO_CONNECTION_RETRY
      is HeaderPaddingRow -> false
      InstantDepositRow -> false
    }
  }

  /**
   * Returns null when no view is attached and Unit after handling the click; exhaustive makes the
   * when fail to compile if a Row subclass is left out.
   */
  fun onRowClicked(position: Int): Unit? {
    if (view == null) {
      return null
    }
    when (val row = rows[position]) {
      is HeaderPaddingRow -> {
      }
      is InstantDepositRow -> {
      }
      is TransactionRow -> onTransactionClicked(row.transaction, position)
      is LoadMoreRow -> transactionHistory.loadNext()
      is ShowAllRow -> showFullHistoryPermission.requestPermission()
    }.exhaustive
    return Unit
  }

  /**
   * Callers must check isHeaderOmitted first, since a NO_HEADER row resolves to -2, which is not a
   * valid index into headers.
   */
  internal fun getHeaderText(rowPosition: Int): CharSequence {
    val headerIndex = getHeaderIndexForRow(rowPosition)
    return headers[headerIndex].getHeaderText()
  }

  internal fun isHeaderOmitted(rowPosition: Int) = getHeaderIndexForRow(rowPosition) == Row.NO_HEADER

  /**
   * GROUP_WITH_LAST_HEADER resolves to the current last header, so with 3 headers a LoadMoreRow
   * maps to index 2; with no headers it maps to -1.
   */
  internal fun getHeaderIndexForRow(rowPosition: Int): Int {
    val headerId = rows[rowPosition].headerId
    return if (headerId == Row.GROUP_WITH_LAST_HEADER) headers.lastIndex else headerId
  }

  /**
   * Valid only for TransactionRow positions; any other row type makes the cast throw
   * ClassCastException.
   */
  internal fun getTransactionSummaryAt(position: Int): HistoricalTransactionSummary {
    return (rows[position] as TransactionRow).transaction
  }

  /**
   * A no-sale label wins over a void label, and only the remaining transactions show their
   * formatted amount.
   */
  internal fun getTransactionRowTitle(position: Int): String {
    val transaction = getTransactionSummaryAt(position)
    return when {
      transaction.isNoSale -> res.getString(R.string.no_sale)
      transaction.isFullyVoided -> res.getString(R.string.void_transactions_history)
      else -> moneyFormatter.format(transaction.amount)
          .toString()
    }
  }

  @ColorRes
  internal fun getTransactionRowTitleColor(position: Int): Int {
    val transaction = getTransactionSummaryAt(position)
    return if (transaction.isNoSale || transaction.isFullyVoided) {
      R.color.marin_medium_gray
    } else {
      R.color.marin_dark_gray
    }
  }

  internal fun getTransactionRowSubtitle(
    context: Context,
    position: Int
  ): CharSequence? {
    val transaction = getTransactionSummaryAt(position)
    return when {
      // A stored payment that is about to expire shows the warning instead of its description.
      expiryCalculator.isStoredTransactionExpiringSoon(transaction) -> {
        res.getString(R.string.payment_expiring)
      }
      transaction.description.isNotBlank() && transaction.description != "" -> {
        descriptionWithBoldSearchTerms(transaction, context)
      }
      else -> null
    }
  }

  /**
   * Return the history transaction description, found in a field in the
   * [HistoricalTransactionSummary] object
   *
   * If the description has any search terms, [transaction] will contain
   * search matches, and the matched search terms are now bold in the
   * returned CharSequence
   */
  private fun descriptionWithBoldSearchTerms(
    transaction: HistoricalTransactionSummary,
    context: Context
  ): CharSequence {
    // Without search matches the plain description is returned, with no spans.
    if (transaction.searchMatches.isEmpty()) {
      return transaction.description
    }

    val result = SpannableString(transaction.description)

    // Only the first occurrence of each matched property is used. For example, description "Coffee
    // and tea" with matchedProperty "tea", start 0 and length 3 gives indexOf 11 and bolds
    // characters 11 to 14.
    transaction.searchMatches
        .filter { transaction.description.contains(it.matchedProperty) }
        .forEach { searchMatch ->
          val searchMatchWithinDescriptionStartIndex =
            transaction.description.indexOf(searchMatch.matchedProperty) +
                searchMatch.searchMatchStartIndex
          val searchMatchWithinDescriptionEndIndex =
            searchMatchWithinDescriptionStartIndex + searchMatch.searchMatchLength

          Spannables.span(result, searchMatchWithinDescriptionStartIndex,
              searchMatchWithinDescriptionEndIndex,
              FontSpan(
                  context,
                  MarketFont.Weight.resourceIdFor(MarketFont.Weight.BOLD, 0)
              ))
        }

    return result
  }

  internal fun getTransactionDateText(position: Int): String {
    return formattedDate(getTransactionSummaryAt(position))
  }

  private fun formattedDate(transaction: HistoricalTransactionSummary): String {
    // Needs an attached view for its context. It shows only the time, in the device's 12 or 24
    // hour format, uppercased in the current locale, so "3:05 pm" becomes "3:05 PM".
    val timeString = DateFormat.getTimeFormat(view.context).format(transaction.date)
    val locale: Locale = localeProvider.get()
    return timeString.toUpperCase(locale)
  }

  internal fun getTransactionIcon(position: Int): Glyph? {
    return getGlyph(getTransactionSummaryAt(position))
  }

  /**
   * Order matters. Split tender is checked first, then void (no icon), then gift card refund, then
   * single card and single cash or no-sale; only the rest fall through to the per-type default.
   */
  private fun getGlyph(transaction: HistoricalTransactionSummary): Glyph? {
    return when {
      transaction.isSplitTender() ->
        splitTender(transaction.hasCardTender(), transaction.hasCashTender(),
            transaction.amount.currency_code)
      transaction.isFullyVoided -> null
      hasMatchingRefundToGiftCard(transaction) -> GIFT_CARD_SMALL
      // Single-tender card payments take their icon from the first tender's brand.
      isCardTender(transaction) -> card(transaction.tenderInfo.first().cardBrand.toBrand(),
          transaction.amount.currency_code)
      isCashTender(transaction) || isNoSaleTender(transaction) -> cash(
          transaction.amount.currency_code)
      else -> getDefaultTenderTypeGlyph(transaction)
    }
  }

  private fun isCardTender(transaction: HistoricalTransactionSummary): Boolean {
    return transaction.isSingleTender() && transaction.hasCardTender()
  }

  private fun isCashTender(transaction: HistoricalTransactionSummary): Boolean {
    return transaction.isSingleTender() && transaction.hasCashTender()
  }

  private fun isNoSaleTender(transaction: HistoricalTransactionSummary): Boolean {
    return transaction.isSingleTender() &&
        transaction.tenderInfo.first().tenderType == TenderType.NO_SALE
  }

  /**
   * Throws IllegalStateException unless there is exactly one tender, so split-tender transactions
   * must have been caught earlier in getGlyph.
   */
  private fun getDefaultTenderTypeGlyph(transaction: HistoricalTransactionSummary): Glyph {
    check(transaction.tenderInfo.size == 1, {
      "Can only retrieve a default glyph for a single tender type. " +
          "Split tender transactions must be handled separately. "
    })
    return transaction.tenderInfo.first().tenderType.toGlyph()
  }

  /**
   * The default glyph for each TenderType.
   */
  private enum class TenderTypeToGlyphMapping(
    internal val tenderType: TenderType,
    internal val glyph: Glyph
  ) {
    UNKNOWN(TenderType.UNKNOWN, UNKNOWN_TENDER),
    CARD(TenderType.CARD, CARD_BACK),
    CASH(TenderType.CASH, UNKNOWN_TENDER),
    NO_SALE(TenderType.NO_SALE, UNKNOWN_TENDER),
    OTHER(TenderType.OTHER, OTHER_TENDER),
    WALLET(TenderType.WALLET, SQUARE_WALLET_TENDER),
    GENERIC(TenderType.GENERIC, UNKNOWN_TENDER),
    ZERO_AMOUNT(TenderType.ZERO_AMOUNT, OTHER_TENDER),
    EXTERNAL(TenderType.EXTERNAL, UNKNOWN_TENDER)
  }

  private fun TenderType.toGlyph(): Glyph {

    // Uses a linear search over the table; a tender type with no entry falls back to
    // UNKNOWN_TENDER.
    val mapping = TenderTypeToGlyphMapping.values().firstOrNull { it.tenderType == this }
    return mapping?.glyph ?: UNKNOWN_TENDER
  }

  /**
   * The empty check guards the first() call below.
   */
  private fun hasMatchingRefundToGiftCard(transaction: HistoricalTransactionSummary): Boolean {
    if (transaction.tenderInfo.isEmpty()) {
      return false
    }
    return transaction.transactionType == TransactionType.REFUND &&
        transaction.tenderInfo.first().cardBrand == CardBrand.SQUARE_GIFT_CARD_V2
  }

  @DrawableRes
  internal fun getTransactionFelicaVectorImageResId(position: Int): Int {
    return getFelicaImageResId(getTransactionSummaryAt(position))
  }

  @DrawableRes
  private fun getFelicaImageResId(
    transaction: HistoricalTransactionSummary
  ): Int {
    // first() throws on an empty tender list. Only card tenders with a Felica brand get an image;
    // all others get NO_IMAGE_RES_ID.
    val tenderInfo = transaction.tenderInfo.first()
    if (tenderInfo.tenderType != TenderType.CARD) {
      return NO_IMAGE_RES_ID
    }
    return when (tenderInfo.felicaBrand) {
      FelicaBrand.FELICA_QP -> R.drawable.payment_card_quicpay_24
      FelicaBrand.FELICA_ID -> R.drawable.payment_card_id_24
      FelicaBrand.FELICA_TRANSPORTATION -> R.drawable.payment_card_ic_24
      null -> NO_IMAGE_RES_ID
    }
  }

  internal fun getTransactionBadge(position: Int): Badge? {
    return getBadge(getTransactionSummaryAt(position))
  }

  /**
   * Only one badge is shown, chosen in priority order: expiring, then error, then refund, then
   * pending.
   */
  private fun getBadge(transaction: HistoricalTransactionSummary): Badge? {
    return when {
      expiryCalculator.isExpiringSoon(transaction) -> Badge.EXPIRING
      transaction.hasError -> Badge.ERROR
      transaction.hasRelatedTransactions -> Badge.REFUND
      transaction.isAwaitingTip || transaction.isStoredOrForwarded() ||
          (transaction.isPending() && transaction.hasCardTender()) -> Badge.PENDING
      else -> null
    }
  }

  /**
   * Uses the same expiry check as the EXPIRING badge, so every expiring or failed row is drawn in
   * error colors.
   */
  internal fun shouldDisplayTransactionWithErrorColors(position: Int): Boolean {
    val transaction = getTransactionSummaryAt(position)
    return transaction.hasError || expiryCalculator.isExpiringSoon(transaction)
  }

  /**
   * The selection is recorded and the list redrawn first, so in sidebar mode the highlight moves
   * and the detail pane can follow SelectedTransaction.
   */
  private fun onTransactionClicked(
    transaction: HistoricalTransactionSummary,
    position: Int
  ) {
    setSelectedTransaction(transaction, position)
    notifyDataSetChanged()
    // On phones the detail replaces the list instead of showing beside it.
    if (!isDisplayedAsSidebar()) {
      Views.hideSoftKeyboard(view)
      flow.set(BillHistoryDetailScreen)
    }
  }

  /**
   * Fetches only in the LOADING state; in NO_CONNECTION_RETRY the next page waits for a tap on the
   * load-more row.
   */
  internal fun loadMoreIfNecessary() {
    if (loadMoreState == LoadMoreState.LOADING) {
      transactionHistory.loadNext()
    }
  }

  /*
   * Instant deposits
   */

  private val showInstantDepositRow: Boolean
    get() = employeeManagement.hasPermission(Permission.USE_INSTANT_DEPOSIT) &&
        settings.instantDepositsSettings.showInstantDeposit() &&
        !features.isEnabled(Features.Feature.BIZBANK_STORED_BALANCE) &&
        selectedLoader === SelectedLoader.ALL_HISTORY

  /** Displays the correct state of the instant deposit view */
  fun updateInstantDepositRowView(
    view: InstantDepositRowView,
    snapshot: Snapshot
  ) {
    // Any other state leaves the row view as it is.
    when (snapshot.state) {
      InstantDepositState.LOADING -> onLoading(view)
      InstantDepositState.CAN_MAKE_DEPOSIT -> onCanMakeDeposit(view, snapshot)
      InstantDepositState.NOT_ELIGIBLE -> onNotEligible(view)
      else -> {
      }
    }
  }

  private fun onLoading(view: InstantDepositRowView) {
    view.setRowVisible()
    view.setLoading(true)
  }

  /** Updates the views based on the in-memory snapshot */
  private fun onCanMakeDeposit(
    view: InstantDepositRowView,
    instantDepositRunnerSnapshot: Snapshot
  ) {
    // The analytics event fires on every render in this state, not once per deposit.
    instantDepositAnalytics.headerDisplayedShowingAvailableBalance()
    view.setRowVisible()
    view.setLoading(false)
    view.setHintText(instantDepositRunner.instantDepositHint(instantDepositRunnerSnapshot))

    // The deposit is a two-tap flow: the first tap flips the snapshot to confirming, and the next
    // render shows a blue confirm button.
    if (instantDepositRunnerSnapshot.isConfirmingInstantTransfer) {
      view.setButtonText(res.getText(R.string.confirm_instant_transfer))
      view.setButtonColorBlue()
    } else {
      val depositAmount = instantDepositRunnerSnapshot.maxDepositAmount()
      val text = res.phrase(R.string.instant_deposits_button_text)
          .put("amount", moneyFormatter.format(depositAmount))
          .format()

      view.setButtonText(text)
      view.setButtonColorWhite()
    }
  }

  private fun onNotEligible(view: InstantDepositRowView) {
    view.setRowGone()
  }

  /** Requests information about the merchant's instant deposit eligibility */
  internal fun queryInstantDeposits() {
    // Triggers the checkIfEligibleForInstantDeposit stream.
    checkIfEligibleForInstantDeposit.accept(Unit)
  }

  /** Handles a tap for a button in an Instant Deposit Row */
  fun onInstantDepositButtonClicked(snapshot: Snapshot) {
    // This is the first permission check; onInstantDepositRequested asks the gatekeeper again
    // before acting.
    permissionGatekeeper.runWhenAccessGranted(
        Permission.USE_INSTANT_DEPOSIT,
        object : PermissionGatekeeper.When() {
          override fun success() {
            onInstantDepositRequested(snapshot)
          }
        }
    )
  }

  /**
   * Starts the instant deposit flow asynchronously via the runner.
   */
  private fun onInstantDepositRequested(instantDepositRunnerSnapshot: Snapshot) {
    // The amount is read from the tapped snapshot before the permission prompt, so the deposit
    // uses the value that was on screen.
    val depositAmount = instantDepositRunnerSnapshot.maxDepositAmount()
    permissionGatekeeper.runWhenAccessGranted(
        Permission.USE_INSTANT_DEPOSIT,
        object : PermissionGatekeeper.When() {
          override fun success() {
            when {
              // The result screen is shown before the send starts. The send subscription goes into
              // disposables, so it keeps running if the list view detaches and ends only at scope
              // exit.
              instantDepositRunnerSnapshot.isConfirmingInstantTransfer -> {
                flow.set(InstantDepositsResultScreen(depositAmount))
                disposables.add(instantDepositRunner.sendInstantDeposit().subscribe())
              }
              else -> {
                instantDepositAnalytics.tapDepositAvailableFunds(
                    RegisterTapName.INSTANT_DEPOSIT_HEADER_DEPOSIT_AVAILABLE_FUNDS,
                    depositAmount,
                    false)
                when {
                  // The !! requires the snapshot to have a linked bank account whenever it asks
                  // for the instrument-changed screen.
                  instantDepositRunnerSnapshot.showInstrumentChangedScreen() ->
                    flow.set(InstrumentChangedBootstrapScreen(
                        instantDepositRunnerSnapshot.linkedBankAccount()!!))
                  else -> instantDepositRunner.setIsConfirmingInstantTransfer()
                }
              }
            }
          }
        }
    )
  }

  /*
   * Updating View
   */
  /** Rebuilds the list whenever the loaded transactions change while the view is attached. */
  private fun updateView(view: View) {
    // Adds a view-bound subscription to the transactions; each call adds another one until the
    // view detaches.
    Rx2Views.disposeOnDetach(view) {
      transactionHistory.transactions()
          .subscribe { updateView(it) }
    }
  }

  private fun updateView(transactions: List<HistoricalTransactionSummary>) {
    rebuildHeadersAndRows(transactions)
  }

  /**
   * Priority order, for example: with zero viewable transactions the result is NO_MORE even on a
   * loader error; otherwise an error gives NO_CONNECTION_RETRY, and an unfinished sequence gives
   * LOADING.
   */
  private fun calculateLastRowState(): LoadMoreState {
    val noTransactionsToDisplay = viewableTransactionCount == 0
    val notFinishedLoadingTransactions =
      loadingSequenceState != LoadingSequenceState.FINISHED
    val loadingWorkerError = loadingState == TransactionsLoaderState.ERROR

    return when {
      noTransactionsToDisplay -> LoadMoreState.NO_MORE
      loadingWorkerError -> LoadMoreState.NO_CONNECTION_RETRY
      notFinishedLoadingTransactions -> LoadMoreState.LOADING
      else -> LoadMoreState.NO_MORE
    }
  }

  /**
   * Both lists are cleared and rebuilt from scratch, so header indexes stored in rows always refer
   * to this pass.
   */
  private fun rebuildHeadersAndRows(
    transactionList: List<HistoricalTransactionSummary>
  ) {
    headers.clear()
    rows.clear()

    if (showInstantDepositRow) {
      rows.add(InstantDepositRow)
    }

    var transactionsList = transactionList.toMutableList()

    // Restriction applies only when permission is missing and the list exceeds the limit. For
    // example, a limit of 10 with 25 transactions keeps the first 10 and ends the list with
    // ShowAllRow instead of LoadMoreRow.
    val maxBillsWithoutPermission =
      showFullHistoryPermission.getMaxBillsWithoutPermission()
    val displayAsRestricted =
      (!showFullHistoryPermission.isPermissionGranted &&
          transactionsList.size > maxBillsWithoutPermission)
    if (displayAsRestricted) {
      val subListBound = Math.min(maxBillsWithoutPermission, transactionsList.size)
      transactionsList = transactionsList.subList(0, subListBound)

      // Keep the selection within the transactions that are still shown.
      if (transactionsList.isNotEmpty() && selectedTransaction.isSet) {
        selectFirstTransactionIfNoneSelectedInList(transactionsList)
      }
    }

    viewableTransactionIds.clear()
    transactionsList.forEach {
      viewableTransactionIds.add(it.transactionIds)
    }
    viewableTransactionCount = transactionsList.size

    // Must run after viewableTransactionCount is updated, because an empty list always yields
    // NO_MORE.
    loadMoreState = calculateLastRowState()

    var currentOfflineTransactionHeader: OfflineTransactionsHeader? = null
    var currentDate: Date? = null

    // All pending transactions share one OfflineTransactionsHeader that accumulates their count
    // and total. Each row takes whichever header is last, so a pending transaction after a newer
    // date header is grouped under that date header.
    for (transaction in transactionsList) {
      if (transaction.isPending()) {
        currentOfflineTransactionHeader =
            if (currentOfflineTransactionHeader == null) {
              OfflineTransactionsHeader(transaction).also {
                headers.add(it)
              }
            } else {
              currentOfflineTransactionHeader.addTransaction(transaction)
              currentOfflineTransactionHeader
            }
      } else if (currentDate == null || Times.onDifferentDay(
              currentDate, transaction.date)
      ) {

        // A padding row carrying the previous header's index separates groups. Two days give rows
        // Tx(0), Tx(0), HeaderPaddingRow(0), Tx(1); the first header gets no padding row.
        if (headers.isNotEmpty()) {
          rows.add(HeaderPaddingRow(headers.lastIndex))
        }

        headers.add(DateHeader(transaction.date))
        currentDate = transaction.date
      }

      rows.add(TransactionRow(transaction, headers.lastIndex))
    }

    // The show-all and load-more rows are mutually exclusive; a restricted list never offers
    // load-more.
    if (displayAsRestricted) {
      rows.add(ShowAllRow)
    } else if (loadMoreState.showsRow) {
      rows.add(LoadMoreRow)
    }
    notifyDataSetChanged()
  }

  private fun selectFirstTransactionIfNoneSelectedInList(
    transactions: MutableList<HistoricalTransactionSummary>
  ) {
    if (transactions.any { selectedTransaction.sameIdentityAs(it) }) {
      return
    }
    // Runs before any transaction row is added, so rows.size is 0, or 1 after the instant deposit
    // row, which is exactly the index the first transaction row will take.
    setSelectedTransaction(transactions.first(), rows.size)
  }

  /** Sets the selected transaction and position of that transaction in the list.  */
  private fun setSelectedTransaction(
    transaction: HistoricalTransactionSummary,
    position: Int
  ) {
    selectedTransaction.set(transaction)
    selectedPosition = position
  }

  /** Verifies that the currently selected transaction is visible over a list scroll.  */
  private fun isSelectedTransactionViewable(): Boolean {
    if (rows.isEmpty()) {
      return false
    }
    val initiallySelectedTransactionRow =
      rows[selectedPosition] as TransactionRow

    // count how many viewable transactions are _not_ the selected one. If there is a viewable
    // transaction that is not the selected one, then the selected one is viewable from the list.
    val nonSelectedViewableTransactionCount = rows.filter { row ->
      row is TransactionRow
          && row.transaction != initiallySelectedTransactionRow.transaction
    }.size
    return nonSelectedViewableTransactionCount < viewableTransactionCount
  }

  private fun notifyDataSetChanged() {
    view?.notifyDataSetChanged()
  }

  /**
   * Describes a row in the list: a transaction, header padding, load more, show all or
   * instant deposit row.
   */
  sealed class Row(val headerId: Int) {
    /** Pushes the header padding down onto the previous header.  */
    class HeaderPaddingRow(headerId: Int) : Row(headerId)

    /** Represents a row that is neither a header nor a transaction. */
    object InstantDepositRow : Row(NO_HEADER)

    /** Used to display a transaction row in the transaction list.  */
    class TransactionRow(
      val transaction: HistoricalTransactionSummary,
      headerPosition: Int
    ) : Row(headerPosition)

    /**
     * Trailing rows have no header of their own and sit in the last header's group.
     */
    object LoadMoreRow : Row(GROUP_WITH_LAST_HEADER)

    object ShowAllRow : Row(GROUP_WITH_LAST_HEADER)

    companion object {

      /** Row has no header.  */
      const val NO_HEADER = -2

      /** Row should be displayed in the group of the last header in the list.  */
      const val GROUP_WITH_LAST_HEADER = -1
    }
  }

  /**
   * Badges that can be shown next to a transaction in the list.
   */
  enum class Badge constructor(@DrawableRes val resId: Int) {
    EXPIRING(R.drawable.selector_payment_badge_expiring),
    ERROR(R.drawable.selector_payment_badge_failure),
    REFUND(R.drawable.selector_payment_badge_refund),
    PENDING(R.drawable.selector_payment_badge_pending);
  }

  /**
   * Something to place in a text title that stretches across the top of the list in the sidebar
   * or optionally between rows.
   */
  private interface Header {
    /** Build the header based on the type of header (date header, offline transactions, etc.) */
    fun getHeaderText(): CharSequence
  }

  /** Used to display the date in between rows in the transactions list.  */
  private inner class DateHeader(private val date: Date) : Header {

    override fun getHeaderText(): CharSequence {
      return dayAndDateFormatter.date(date)
          .format()
    }
  }

  /** Used to group in flight transactions.  */
  private inner class OfflineTransactionsHeader(initialTransaction: HistoricalTransactionSummary) :
      Header {

    private var count: Int = 1
    private var amount: Money

    init {
      amount = initialTransaction.amount
    }

    override fun getHeaderText(): CharSequence {
      return formatOfflinePayments(count, amount)
    }

    fun addTransaction(transaction: HistoricalTransactionSummary) {
      count += 1
      amount = MoneyMath.sum(amount, transaction.amount)
    }

    private fun formatOfflinePayments(
      unstoredTransactionCount: Int,
      amount: Money
    ): CharSequence {
      // A single payment uses the phrase without a count; larger counts use the plural phrase that
      // includes it.
      return if (unstoredTransactionCount == 1) {
        res.phrase(
            R.string.uppercase_offline_payments_history_header_one)
            .put("amount", moneyFormatter.format(amount))
      } else {
        res.phrase(R.string.uppercase_offline_payments_history_header)
            .put("count", unstoredTransactionCount)
            .put("amount", moneyFormatter.format(amount))
      }.format()
    }
  }

  /**
   * Whether the list is shown as a sidebar beside the transaction detail rather than on its own.
   */
  fun isDisplayedAsSidebar(): Boolean {
    // The sidebar layout is used unless the screen is a phone or a portrait screen under 10
    // inches.
    val size = device.currentScreenSize
    val isSidebar = !size.isPhoneOrPortraitLessThan10Inches
    return isSidebar
  }
}
