/*
 * Runs the transaction history screen: it chooses what the view shows from the loader's state, and
 * it turns typed text, swiped cards and contactless reads into searches. In onLoad, subscriptions
 * to the TransactionHistory streams (loader, state, error, count) copy values into fields and then
 * redraw through updateTransactionList or updateSearchBarAndTransactionList. Every search input
 * becomes a SearchQuery through a searchQueryFor overload, and doSearch then switches the history
 * to SEARCH_RESULTS, configures it and loads. The contactlessCardSearching flag is shared by
 * search-bar taps, SearchListener callbacks and the NFC error handlers, and handleSearchStopped
 * resets it. Subscriptions made in onEnterScope live as long as the scope, those made in onLoad
 * live as long as the view, and dropView removes the listeners that onLoad adds.
 */
package com.squareup.ui.activity

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.squareup.Pan
import com.squareup.account.LegacyAuthenticator
import com.squareup.activity.SelectedLoader
import com.squareup.activity.SelectedLoader.SEARCH_RESULTS
import com.squareup.activity.TransactionHistory
import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterActionName
import com.squareup.cardreader.CardReader
import com.squareup.cardreader.CardReaderHub
import com.squareup.cardreader.CardReaderHub.CardReaderAttachListener
import com.squareup.cardreader.CardReaderHubUtils
import com.squareup.cardreader.StandardMessageResources
import com.squareup.cardreader.lcr.CrPaymentStandardMessage
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.connectivity.InternetState
import com.squareup.connectivity.InternetState.CONNECTED
import com.squareup.dagger.SingleIn
import com.squareup.hudtoaster.HudToaster
import com.squareup.log.TransactionsHistorySearchEvent
import com.squareup.payment.CardConverter
import com.squareup.protos.client.bills.CardData.ReaderType.R12
import com.squareup.protos.client.bills.CardData.ReaderType.R6
import com.squareup.protos.client.bills.CardTender.Card.EntryMethod
import com.squareup.protos.client.bills.CardTender.Card.EntryMethod.KEYED
import com.squareup.protos.client.bills.CardTender.Card.EntryMethod.SWIPED
import com.squareup.protos.client.bills.GetBillsRequest
import com.squareup.protos.client.bills.PaymentInstrument
import com.squareup.protos.transactionsfe.SearchInstrument
import com.squareup.receiving.FailureMessage
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature
import com.squareup.text.CardBrandResources
import com.squareup.transactionhistory.Configuration
import com.squareup.transactionhistory.NO_ERROR
import com.squareup.transactionhistory.TransactionsLoaderState
import com.squareup.ui.NfcProcessor.NfcErrorHandler
import com.squareup.ui.activity.ActivitySearchPaymentStarter.SearchListener
import com.squareup.ui.activity.ShowFullHistoryPermissionController.OnFullHistoryPermissionGrantedListener
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_MUST_REINSERT_CARD
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_NFC_CARD_TAP_AGAIN
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_NFC_COLLISION
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_NFC_UNLOCK_PAYMENT_DEVICE
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_REQUEST_SWIPE
import com.squareup.ui.cardreader.HudToasts.ACTIVITY_SEARCH_REQUEST_TAP
import com.squareup.ui.cardreader.HudToasts.MUST_REMOVE_CARD
import com.squareup.ui.cardreader.HudToasts.TRY_INSERTING_AGAIN
import com.squareup.util.Device
import com.squareup.util.Optional
import com.squareup.util.RegisterIntents
import com.squareup.util.Res
import com.squareup.util.Strings
import com.squareup.util.exhaustive
import com.squareup.util.rx2.disposeOnDetach
import com.squareup.wavpool.swipe.SwipeBusWhenVisible
import com.squareup.wavpool.swipe.SwipeEvents.SuccessfulSwipe
import com.squareup.x2.MaybeX2SellerScreenRunner
import io.reactivex.Observable
import java.util.Locale
import javax.inject.Inject
import shadow.com.squareup.Card
import shadow.com.squareup.mortar.disposeOnExit
import shadow.flow.Flow
import shadow.mortar.MortarScope
import shadow.mortar.ViewPresenter

// Query with neither text nor instrument set.
private val EMPTY_SEARCH_QUERY = TransactionHistoryPresenter.SearchQuery(Configuration())

/**
 * One instance per TransactionsHistoryScreen scope. Implementing the permission, reader-attach,
 * search and NFC error callbacks lets this one presenter react to every reader outcome while a
 * search is running.
 */
@SingleIn(TransactionsHistoryScreen::class)
class TransactionHistoryPresenter @Inject constructor(
  private val device: Device,
  val connectivityMonitor: ConnectivityMonitor,
  private val badBus: SwipeBusWhenVisible,
  private val settings: AccountStatusSettings,
  private val features: Features,
  private val analytics: Analytics,
  val res: Res,
  private val authenticator: LegacyAuthenticator,
  val transactionHistory: TransactionHistory,
  private val presenter: TransactionHistoryListPresenter,
  private val bulkSettleButtonPresenter: BulkSettleButtonPresenter,
  private val showFullHistoryPermission: ShowFullHistoryPermissionController,
  private val activitySearchPaymentStarter: ActivitySearchPaymentStarter,
  private val cardConverter: CardConverter,
  private val cardReaderHub: CardReaderHub,
  private val cardReaderHubUtils: CardReaderHubUtils,
  private val hudToaster: HudToaster,
  private val x2ScreenRunner: MaybeX2SellerScreenRunner
) : ViewPresenter<TransactionsHistoryView>(),
    OnFullHistoryPermissionGrantedListener,
    CardReaderAttachListener,
    SearchListener,
    NfcErrorHandler {

  // Holds the latest value from transactionHistory.transactionCount and decides whether the LOADED
  // and ERROR states keep the list visible. Before the first emission it is 0, so LOADED shows an
  // empty-state panel.
  private var loadedTransactionsCount = 0
  // Copy of transactionHistory.currentLoader, kept up to date by the subscription in onLoad.
  private var currentLoader = SelectedLoader.ALL_HISTORY
  private var currentLoadingState: TransactionsLoaderState = TransactionsLoaderState.START

  // The active search. EMPTY_SEARCH_QUERY has no text and no instrument, so isSet() is false and
  // doSearch does nothing.
  private var searchQuery = EMPTY_SEARCH_QUERY
  // True while the contactless field is enabled for searching. It keeps taps from enabling the
  // field a second time, and handleSearchStopped sets it back to false.
  private var contactlessCardSearching = false

  // Last loader error. It is shown only in the ERROR state, and only when that state does not keep
  // the list on screen.
  private var lastError = NO_ERROR

  override fun onEnterScope(scope: MortarScope) {
    // Registers this presenter as both the search listener and the NFC error handler for the life
    // of the scope.
    activitySearchPaymentStarter.register(scope, this, this)

    // Swipes are taken only while online. switchMap drops the swipe stream when the state leaves
    // CONNECTED and subscribes to it again on reconnect.
    scope.disposeOnExit(connectivityMonitor
        .internetState()
        .switchMap { if (it == CONNECTED) badBus.successfulSwipes() else Observable.empty() }
        .subscribe { onCardSwipe(it) })

    // skip(1) drops the first emitted state, so instant deposits are queried again only on a later
    // change to CONNECTED, and only for a logged-in user.
    scope.disposeOnExit(connectivityMonitor.internetState()
        .skip(1)
        .filter { it == CONNECTED }
        .subscribe {
          if (authenticator.isLoggedIn) {
            presenter.queryInstantDeposits()
          }
        })
  }

  override fun onLoad(savedInstanceState: Bundle?) {
    showFullHistoryPermission.addOnPermissionGrantedListener(this)
    val actionBarConfigBuilder = view.actionBar.config.buildUpon()

    // When the bulk-settle button sits in the action bar, the up-button text is not padded on the
    // right.
    if (bulkSettleButtonPresenter.shouldShowButton()) {
      actionBarConfigBuilder
          .showCustomView({ bulkSettleButtonPresenter.onBulkSettleClicked() })
          .setCustomView(
              { BulkSettleButton(it) },
              bulkSettleButtonPresenter.tooltip
          )

      actionBarConfigBuilder.setUpButtonTextRightPadded(false)
    } else {
      actionBarConfigBuilder.setUpButtonTextRightPadded(true)
    }

    view.actionBar.setConfig(actionBarConfigBuilder.build())

    // Paired with the removal in dropView.
    cardReaderHub.addCardReaderAttachListener(this)
    updateSearchBarVisibility()
    // These subscriptions are disposed when the view detaches, unlike the scope-lifetime ones in
    // onEnterScope.
    view.disposeOnDetach {
      connectivityMonitor.internetState().subscribe { onInternetStateChange(it) }
    }
    view.disposeOnDetach {
      // A loader change redraws both the search bar text and the list.
      transactionHistory.currentLoader.subscribe {
        currentLoader = it
        updateSearchBarAndTransactionList()
      }
    }
    view.disposeOnDetach { transactionHistory.isLoading.subscribe { updateTransactionList() } }
    view.disposeOnDetach {
      transactionHistory.state.subscribe {
        currentLoadingState = it
        updateTransactionList()
      }
    }
    view.disposeOnDetach {
      transactionHistory.transactionsLoaderError
          .subscribe {
            lastError = it
            updateTransactionList()
          }
    }
    view.disposeOnDetach {
      // The count is only stored here and causes no redraw; it takes effect on the next state,
      // loading or error emission.
      transactionHistory.transactionCount.subscribe { loadedTransactionsCount = it }
    }

    // Runs after the subscriptions above, so the states this load produces are seen.
    transactionHistory.loadNext()
  }

  override fun dropView(view: TransactionsHistoryView) {
    // Only dropping the current view removes the listeners; dropping an old view leaves them
    // registered.
    if (view == this.view) {
      cardReaderHub.removeCardReaderAttachListener(this)
      showFullHistoryPermission.removeOnPermissionGrantedListener(this)
    }
    super.dropView(view)
  }

  fun selectLoader(loader: SelectedLoader) {
    transactionHistory.setCurrentLoader(loader)
  }

  override fun onShowFullHistoryPermissionGranted() {
    updateSearchBarVisibility()
  }

  internal fun updateSearchBarAndTransactionList() {
    updateSearchConfiguration()
    updateTransactionList()
  }

  private fun updateSearchConfiguration() {
    view?.let { view ->
      if (searchQuery.isSet() && currentLoader == SEARCH_RESULTS) {
        view.setSearchBarText(displayString(searchQuery))
        // Any card or instrument query, including one from a contactless read with no Card, puts
        // the view into card-search mode.
        if (searchQuery.hasCardQuery()) {
          view.handleSearchByCard()
        }
      } else {
        view.setSearchBarText("")
      }
    }
  }

  fun onSearchAction(searchText: String) {
    // Does nothing without full-history permission.
    if (!showFullHistoryPermission.isPermissionGranted) {
      return
    }
    view?.let { view ->
      view.hideSoftKeyboard()

      // The typed text is parsed as a PAN; a null card sends the text to a text search instead.
      val card = Card.createFromPAN(Pan.fromUnmaskedDigits(searchText))

      if (card == null) textSearchRequested(searchText) else cardSearchRequested(card)

      return
    }
    // Reached only when there is no view.
    throw IllegalArgumentException(
        "TransactionsHistoryView is not visible; onSearchAction should never be called!"
    )
  }

  private fun cardSearchRequested(card: Card) {
    searchQuery = searchQueryFor(card)
    doSearch()
  }

  private fun cardSearchRequested(instrumentSearch: GetBillsRequest.InstrumentSearch) {
    searchQuery = searchQueryFor(instrumentSearch)
    doSearch()
  }

  private fun textSearchRequested(query: String) {
    searchQuery = searchQueryFor(query)
    doSearch()
    // An empty query never searches, because doSearch returns early when isSet() is false. Prompts
    // are shown instead, and only non-empty text is logged.
    if (Strings.isEmpty(query)) {
      updateSearchPrompts()
    } else {
      analytics.logEvent(TransactionsHistorySearchEvent(query))
    }
  }

  private fun doSearch() {
    // A card query always has an instrument, so only queries with neither text nor instrument stop
    // here.
    if (!searchQuery.isSet()) {
      return
    }

    analytics.logAction(RegisterActionName.ACTIVITY_SEARCH)

    // The loader is switched before it is configured and before the first page is requested.
    transactionHistory.setCurrentLoader(SEARCH_RESULTS)
    transactionHistory.configureSearchResultsLoader(searchQuery.configuration)
    transactionHistory.loadNext()
  }

  fun onSearchBarTapped() {
    // A second tap while contactless searching is on only refreshes the prompts.
    if (contactlessCardSearching) {
      updateSearchPrompts()
      return
    }

    // The contactless field is not enabled while a card is inserted; the user is told to remove
    // it.
    if (cardReaderHubUtils.isCardInsertedOnAnyContactlessReader) {
      hudToaster.toastShortHud(MUST_REMOVE_CARD)
    } else {
      contactlessCardSearching = true
      activitySearchPaymentStarter.enableContactlessField()
    }

    updateSearchPrompts()
  }

  fun onSearchBarLostFocus() {
    handleSearchStopped()
    updateTransactionList()
  }

  private fun updateSearchBarVisibility() {
    view?.setSearchBarVisible(showFullHistoryPermission.isPermissionGranted)
  }

  private fun updateSearchPrompts() {
    // A reader counts as tap hardware if it supports taps and, when it is an R6 or R12, that
    // type's feature flag is on. Example: an R12 with USE_R12 off gives false, and a tap-capable
    // reader of another type gives true.
    val tapHwEnabled = { r: CardReader ->
      val isR6 = r.cardReaderInfo.readerType == R6
      val isR12 = r.cardReaderInfo.readerType == R12

      val useR6 = features.isEnabled(Feature.USE_R6)
      val useR12 = features.isEnabled(Feature.USE_R12)
      val supportsTaps = r.cardReaderInfo.supportsTaps()

      (!isR6 || useR6) && (!isR12 || useR12) && supportsTaps
    }
    showSearchPrompts(
        areCardsEnabled = settings.paymentSettings.eligibleForSquareCardProcessing(),
        isTapHwConnected = cardReaderHub.cardReaders.any(tapHwEnabled),
        isTapHwEnabled = contactlessCardSearching
    )
  }

  private fun showSearchPrompts(
    areCardsEnabled: Boolean,
    isTapHwConnected: Boolean,
    isTapHwEnabled: Boolean
  ) {
    view?.apply {
      // Branches are checked in order. No eligibility for card processing wins; otherwise a ready
      // Bran or connected tap hardware shows the prompt with the enabled flag; otherwise the plain
      // prompt is shown.
      when {
        !areCardsEnabled ->
          showTopMessagePanel(res.getString(R.string.activity_applet_search_without_card_reader))

        x2ScreenRunner.isBranReady || isTapHwConnected ->
          showTopMessagePanel(
              res.getString(R.string.activity_applet_search_with_card_reader),
              isTapHwEnabled
          )

        else ->
          showTopMessagePanel(res.getString(R.string.activity_applet_search_with_card_reader))
      }
    }
  }

  // Single exit from contactless searching: clears the flag, disables the field and refreshes the
  // prompts.
  private fun handleSearchStopped() {
    contactlessCardSearching = false
    activitySearchPaymentStarter.disableContactlessField()
    updateSearchPrompts()
  }

  private fun displayString(query: SearchQuery): String {
    val searchInstrumentData = query.hasSearchInstrumentData()
    val textData = query.hasTextData()
    val cardData = query.hasCardData()

    // Text wins over everything else. Example: a query with queryString "abc" shows "abc" even if
    // an instrument is also set.
    return when {
      textData                    -> {
        // Text Search
        query.configuration.queryString
            ?: throw IllegalArgumentException("Required value was null.")
      }
      // No search query, return default prompt
      !cardData && !searchInstrumentData -> ""

      // Instrument search without card data
      !cardData && searchInstrumentData -> {
        // Instrument searches from a reader carry no Card, so only the generic card label can be
        // shown.
        res.getString(R.string.card)
      }
      // Card search
      else                        -> {
        val card = query.card
        // Must be non-null if [SearchQuery.hasCardData] is true, else we are in an invalid state.
            ?: throw IllegalArgumentException("Required value was null.")
        // Logs the input type lowercased with Locale.US, so the value does not change with the
        // device locale.
        analytics.log(
            "History search", "search type", card.inputType.name.toLowerCase(Locale.US)
        )
        // Blank or missing digits fall back to the brand's buyer phrase; otherwise the card_info
        // phrase is filled with the digits.
        card.unmaskedDigits.isNullOrBlank().let { unmasked ->
          if (unmasked) {
            val resources = CardBrandResources.forBrand(card.brand)
            res.getString(resources.buyerCardPhrase)
          } else {
            res.phrase(R.string.card_info)
                .put("unmasked_digits", card.unmaskedDigits)
                .format()
                .toString()
          }
        }
      }
    }
  }

  private fun SearchQuery.hasCardQuery(): Boolean = hasCardData() || hasSearchInstrumentData()

  private fun SearchQuery.hasCardData(): Boolean = card != null

  private fun SearchQuery.hasSearchInstrumentData(): Boolean =
    configuration.searchInstrument != null

  private fun SearchQuery.hasTextData(): Boolean = !configuration.queryString.isNullOrBlank()

  // The card is not checked here; card queries count as set through the instrument built in
  // searchQueryFor(card).
  private fun SearchQuery.isSet(): Boolean = hasSearchInstrumentData() || hasTextData()

  data class SearchQuery(
    val configuration: Configuration,
    val card: Card? = null
  )

  private fun searchQueryFor(query: String) = SearchQuery(
      Configuration(
          queryString = query
      )
  )

  // Copies the payment instrument and entry method from the reader's request. No Card is kept, so
  // displayString shows the generic card label.
  private fun searchQueryFor(search: GetBillsRequest.InstrumentSearch): SearchQuery {
    val configuration = SearchInstrument.Builder()
        .payment_instrument(search.payment_instrument)
        .entry_method(search.entry_method)
        .build()
        .let {
          Configuration(searchInstrument = it)
        }

    return SearchQuery(configuration)
  }

  // Builds the instrument from the converted card data and keeps the Card so the bar can show its
  // digits or brand.
  private fun searchQueryFor(card: Card): SearchQuery {
    val configuration = SearchInstrument.Builder()
        .payment_instrument(PaymentInstrument.Builder()
            .card_data(cardConverter.getCardData(card))
            .build())
        .entry_method(card.entryMethod)
        .build()
        .let {
          Configuration(searchInstrument = it)
        }

    return SearchQuery(configuration, card)
  }

  // Manual cards map to KEYED and every other card to SWIPED.
  private val Card.entryMethod: EntryMethod
    get() = if (isManual) KEYED else SWIPED

  private fun updateTransactionList() {
    val showHistory = loadedTransactionsCount > 0
    // True on devices that are neither phones nor portrait screens smaller than 10 inches.
    val showActivity = !device.isPhoneOrPortraitLessThan10Inches

    when (currentLoadingState) {
      TransactionsLoaderState.START        -> {
        showTransactionHistory()
      }
      TransactionsLoaderState.LOADING_INITIAL_REQUEST -> {
        showLoading()
      }
      TransactionsLoaderState.LOADING_NEXT_REQUEST -> {
        showTransactionHistory()
      }
      // LOADED with a count above 0 shows the list. With a count of 0, an active search on
      // SEARCH_RESULTS shows the no-results panel and anything else shows the
      // no-previous-transactions panel.
      TransactionsLoaderState.LOADED       -> when {
        showHistory -> showTransactionHistory()
        searchQuery.isSet() && currentLoader == SEARCH_RESULTS -> {
          handleNoSearchResults()
        }
        else                  -> {
          handleNoPreviousTransactions()
        }
      }.also { x2ScreenRunner.activitySearchCardRead() }
      TransactionsLoaderState.ERROR        -> {
        // Keep showing the full history when transactions are loaded or on a tablet;
        // otherwise show the error in the message center.
        if ((showHistory || showActivity) && currentLoader == SelectedLoader.ALL_HISTORY) {
          showTransactionHistory()
        } else {
          showError(lastError)
        }
      }
    }.exhaustive
  }

  private fun showLoading() {
    view?.showLoading()
  }

  private fun handleNoSearchResults() {
    showNoSearchResults()
  }

  private fun showNoSearchResults() {
    view?.showTopMessagePanel(
        res.getString(R.string.activity_applet_search_no_payments_title),
        res.getString(R.string.activity_applet_search_no_payments_message)
    )
  }

  private fun showTransactionHistory() {
    view?.showTransactionsHistory()
  }

  private fun handleNoPreviousTransactions() {
    view?.showTopMessagePanel(
        res.getString(R.string.activity_applet_no_previous_transactions_title),
        res.getString(R.string.activity_applet_no_previous_transactions_message)
    )
  }

  private fun showNoPreviousTransactions() {
    view?.showTopMessagePanel(
        res.getString(R.string.activity_applet_no_previous_transactions_title),
        res.getString(R.string.activity_applet_no_previous_transactions_message)
    )
  }

  private fun showError(lastError: Optional<FailureMessage>) {
    // With no error present the view keeps what it already shows.
    if (!lastError.isPresent) {
      return
    }

    val failureMessage = lastError.value
    view?.showMessageCenter(failureMessage.title, failureMessage.body)
  }

  fun onPullToRefresh() {
    // The history is restarted before the next page is requested, so the load begins again from
    // the start.
    transactionHistory.restart()
    transactionHistory.loadNext()
    // TODO ACTIVITY: should this be here or does that happen via TransactionHistory.loadNext?
    presenter.queryInstantDeposits()
  }

  internal fun onInternetStateChange(state: InternetState) {
    view?.apply {
      // When offline, the hint switches to the offline text and the bar is disabled.
      setSearchBarHint(if (state == CONNECTED) {
        R.string.search_transactions_history_hint
      } else {
        R.string.search_transactions_history_hint_offline
      })
      setSearchBarEnabled(state == CONNECTED)
    }
  }

  // Returns null when there is no view to take a context from.
  fun onSupportCenterClicked(): Unit? = view?.let {
    RegisterIntents.launchBrowser(it.context, settings.supportSettings.helpCenterUrl)
  }

  // The reader reports that a search has started, so the prompts switch to the tap-enabled state.
  override fun onSearching() {
    contactlessCardSearching = true
    updateSearchPrompts()
  }

  override fun onInstrumentSearch(instrumentSearch: GetBillsRequest.InstrumentSearch) {
    // The contactless read has finished, so the flag is cleared before the search runs.
    contactlessCardSearching = false
    cardSearchRequested(instrumentSearch)
  }

  // Attaching or removing a reader redraws the list.
  override fun onCardReaderAdded(cardReader: CardReader) {
    updateTransactionList()
  }

  override fun onCardReaderRemoved(cardReader: CardReader) {
    updateTransactionList()
  }

  @VisibleForTesting
  internal fun onCardSwipe(swipeEvent: SuccessfulSwipe) {
    handleCardSwipe(swipeEvent.card)
  }

  private fun handleCardSwipe(card: Card) {
    // A swipe is ignored without permission, for an invalid card, or while a refund screen is on
    // top of the Flow history.
    if (!showFullHistoryPermission.isPermissionGranted) {
      return
    }

    if (!card.isValid) {
      return
    }

    val flow = Flow.get(view)
    if (flow.history.top<Any>() is IssueRefundScreen) {
      return
    }

    cardSearchRequested(card)
  }

  fun onEnableTapClicked() {
    if (contactlessCardSearching) {
      return
    }

    if (cardReaderHubUtils.isCardInsertedOnAnyContactlessReader) {
      hudToaster.toastShortHud(MUST_REMOVE_CARD)
    } else {
      contactlessCardSearching = true
      activitySearchPaymentStarter.enableContactlessField()
    }
  }

  // A card insert hides the keyboard and shows loading until a search result or error arrives.
  override fun onCardInserted() {
    view?.hideSoftKeyboard()
    showLoading()
  }

  override fun onCardMustBeReInserted() {
    hudToaster.toastShortHud(ACTIVITY_SEARCH_MUST_REINSERT_CARD)
    updateTransactionList()
  }

  override fun onCardRemoved() {
    updateTransactionList()
  }

  override fun onCardRemovedDuringPayment() {
    hudToaster.toastShortHud(TRY_INSERTING_AGAIN)
    updateTransactionList()
  }

  // Ends contactless searching and toasts the reader's standard message.
  override fun onPaymentTerminated(standardMessage: CrPaymentStandardMessage) {
    val messageResources = StandardMessageResources.forMessage(standardMessage)
    handleSearchStopped()
    hudToaster.toastShortHud(
        messageResources.glyph, messageResources.getTitle(res),
        messageResources.getMessage(res)
    )
  }

  // The swipe goes through the same checks as a swipe from the swipe bus.
  override fun onPaymentTerminatedDueToSwipe(card: Card) {
    handleCardSwipe(card)
  }

  override fun onCardError() {
    hudToaster.toastShortHud(ACTIVITY_SEARCH_REQUEST_SWIPE)
    updateTransactionList()
  }

  override fun onFieldTimeout() {
    handleSearchStopped()
  }

  override fun handleActionRequired() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleOnRequestTapCard() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_REQUEST_TAP)
  }

  override fun handleCardTapAgain() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_CARD_TAP_AGAIN)
  }

  override fun handleTryAnotherCard() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleLimitExceededTryAnotherCard() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleLimitExceededInsertCard() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleCardDeclined() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleCardBlocked() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleCollisionDetected() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_COLLISION)
  }

  // handleSearchStopped first disables the field; it is then enabled again at once unless a card
  // is inserted, so the user can try again.
  override fun handleProcessingError() {
    handleSearchStopped()
    if (!cardReaderHubUtils.isCardInsertedOnAnyContactlessReader) {
      contactlessCardSearching = true
      activitySearchPaymentStarter.enableContactlessField()
    }
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleInterfaceUnavailable() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_INSERT_OR_SWIPE)
  }

  override fun handleUnlockDevice() {
    handleSearchStopped()
    hudToaster.toastShortHud(ACTIVITY_SEARCH_NFC_UNLOCK_PAYMENT_DEVICE)
  }
}
