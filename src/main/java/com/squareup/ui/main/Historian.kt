/*
 * Historian chooses the history the main activity's Flow shows at start, on new intents and deep
 * links, and on resets. It also adds the activity's own steps to the container's redirect
 * pipeline. It tracks the latest history emitted by nextHistory, and treats the app as still
 * bootstrapping while that history equals the single WaitForBootstrap history. Every reset goes
 * through nextHistoryToShowWhileResetting, which checks these gates in order: jail, primary system
 * permissions, lock screen, then Square permissions. startHistoryFactory is a one-shot override:
 * onActivityCreate or resetHistory can set it, and each reset uses it once and then puts the
 * home-history default back.
 */
package com.squareup.ui.main

import android.content.Intent
import android.net.Uri
import com.squareup.analytics.DeepLinkHelper
import com.squareup.api.ApiTransactionController
import com.squareup.api.salesreport.SalesReportDetailLevelHolder
import com.squareup.container.BlockingBootstrapTreeKey
import com.squareup.container.BootstrapTreeKey
import com.squareup.container.Command
import com.squareup.container.ContainerTreeKey
import com.squareup.container.Histories
import com.squareup.container.RedirectStep
import com.squareup.container.WaitForBootstrap
import com.squareup.dagger.getValue
import com.squareup.flowlegacy.ScreenChangeLedgerManager
import com.squareup.flowlegacy.onDispatch
import com.squareup.jail.JailScreenProvider
import com.squareup.jailkeeper.JailKeeper
import com.squareup.navigation.ScreenNavigationLogger
import com.squareup.payment.Transaction
import com.squareup.permissions.PasscodeEmployeeManagement
import com.squareup.permissions.Permission
import com.squareup.permissions.PermissionGatekeeper
import com.squareup.permissions.ui.LockScreenMonitor
import com.squareup.register.widgets.WarningDialogScreen
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.Features
import com.squareup.ui.buyer.InBuyerFlow
import com.squareup.ui.permissions.PermissionDeniedScreen
import com.squareup.ui.systempermissions.EnableDeviceSettingsScreen
import com.squareup.ui.systempermissions.SystemPermissionRevokedScreen
import com.squareup.ui.systempermissions.SystemPermissionsPresenter
import com.squareup.ui.tender.RequiresPayment
import com.squareup.util.Objects
import com.squareup.widgets.warning.WarningIds
import com.squareup.x2.MaybeX2SellerScreenRunner
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.flow.Direction
import shadow.flow.Flow
import shadow.flow.History
import shadow.flow.Traversal
import shadow.mortar.MortarScope
import shadow.mortar.Scoped
import shadow.timber.log.Timber

/**
 * The dagger.Lazy parameters are read through property delegates below, so each of those objects
 * is fetched only on first access, not at construction.
 */
class Historian(
  private val apiTransactionController: ApiTransactionController,
  private val deepLinkHelper: DeepLinkHelper,
  private val features: Features,
  private val jailKeeper: JailKeeper,
  private val jailScreenProvider: JailScreenProvider,
  private val screenChangeLedgerManager: ScreenChangeLedgerManager,
  private val passcodeEmployeeManagement: PasscodeEmployeeManagement,
  private val permissionGatekeeper: PermissionGatekeeper,
  lazyRedirectPipelineDecorator: dagger.Lazy<PosContainer.RedirectPipelineDecorator>,
  private val screenNavigationLogger: ScreenNavigationLogger,
  private val systemPermissionsPresenter: SystemPermissionsPresenter,
  private val transaction: Transaction,
  private val transactionMetrics: TransactionMetrics,
  lazyIntentParser: dagger.Lazy<IntentParser>,
  lazyLockScreenMonitor: dagger.Lazy<LockScreenMonitor>,
  lazyX2ScreenRunner: dagger.Lazy<MaybeX2SellerScreenRunner>,
  private val home: Home,
  private val salesReportDetailLevelHolder: SalesReportDetailLevelHolder,
  lazyFlow: dagger.Lazy<Flow>,
  private val nextHistory: Observable<History>,
  private val topOfTraversalCompleting: Observable<ContainerTreeKey>,
  private val mainActivityLoaded: MainActivityLoaded
) : Scoped {

  private val x2ScreenRunner by lazyX2ScreenRunner
  private val intentParser by lazyIntentParser
  private val lockScreenMonitor by lazyLockScreenMonitor
  private val redirectPipelineDecorator by lazyRedirectPipelineDecorator
  private val flow by lazyFlow

  /**
   * Always set, because init installs the default before any method can read it.
   */
  private lateinit var startHistoryFactory: HistoryFactory
  /**
   * Stays BOOTSTRAP_HISTORY until nextHistory emits after onEnterScope, so bootstrapping is true
   * until then.
   */
  private var latestHistory: History = BOOTSTRAP_HISTORY

  init {
    setStartHistoryFactoryToDefault()
  }

  private val bootstrapping: Boolean get() = latestHistory == BOOTSTRAP_HISTORY

  override fun onEnterScope(scope: MortarScope) {
    // All three subscriptions are tied to the Mortar scope, so they end when the scope exits;
    // onExitScope therefore has nothing to release.
    nextHistory.subscribeWith(scope) { latestHistory = it }

    // distinctUntilChanged drops a path equal to the one just before it, so the same link arriving
    // twice in a row navigates only once.
    deepLinkHelper.deepLinkPath()
        .distinctUntilChanged()
        .subscribeWith(scope) { onNewBranchLink(it) }

    screenNavigationLogger.init(
        scope, topOfTraversalCompleting, MainActivityScope::class.java.simpleName
    )
  }

  override fun onExitScope() {}

  fun onActivityCreate(intent: Intent) {
    // Clears the loaded checker before a new start history is chosen; the next reset installs a
    // new one.
    mainActivityLoaded.reset()
    // The return inside run leaves onActivityCreate before the assignment, so a null parse result
    // leaves the default factory in place.
    startHistoryFactory = intentParser.parseIntent(intent) ?: run {
      setStartHistoryFactoryToDefault()
      return
    }
  }

  /**
   * Handles a new intent. While the X2 screen runner isn't ready and a bill payment is in
   * progress, a warning is shown instead of navigating.
   */
  fun onActivityNewIntent(intent: Intent) {
    // Only checked when the intent arrives: with a bill payment in progress and the X2 runner not
    // ready, the intent is dropped and only the warning is shown.
    if (!x2ScreenRunner.isBranReady && transaction.hasBillPayment()) {
      flow.set(WarningDialogScreen(WarningIds(
          R.string.complete_payment_in_progress_title,
          R.string.complete_payment_in_progress_message
      )))
      return
    }
    if (intentParser.isGoBackIntent(intent)) {
      flow.goBack()
    } else {
      // Reuses onActivityCreate so the intent's start history factory is installed before the next
      // line consumes it.
      onActivityCreate(intent)
      // This call uses the intent's factory and then restores the default, so if resetHistory()
      // runs below it builds its history from the default factory.
      val nextHistoryToShow = nextHistoryToShowWhileResetting(latestHistory)
      val nextScreenToShow = nextHistoryToShow.top<Object>()
      if (x2ScreenRunner.isBranReady) {
        // Screens that belong to home reset the whole history; anything else replaces it.
        if (contains(home, nextScreenToShow, nextHistoryToShow)) {
          // A permission-denied screen left on top is dismissed before the home reset.
          if (currentPathIncludes(PermissionDeniedScreen::class.java)) {
            permissionGatekeeper.dismiss(false)
          }
          resetHistory()
        } else {
          @Suppress("DEPRECATION") flow.setHistory(nextHistoryToShow, Direction.REPLACE)
        }
      } else {
        @Suppress("DEPRECATION") flow.setHistory(nextHistoryToShow, Direction.REPLACE)
      }

      // Explicitly clear the currently signed in pinned employee
      // if they're no longer authenticated.
      if (!passcodeEmployeeManagement.isUnlocked) {
        passcodeEmployeeManagement.clearCurrentEmployee()
      }
    }
  }

  /**
   * No-op once latestHistory has moved past BOOTSTRAP_HISTORY, so repeated calls after startup
   * leave navigation alone.
   */
  fun bootstrap() {
    // Only reset while the bootstrap history is still showing.
    if (bootstrapping) resetHistory()
  }

  /**
   * Reset the history.
   * @param temporaryStartHistory A one-time "override" start history that does not persist across
   * navigation events.
   */
  fun resetHistory(temporaryStartHistory: HistoryFactory?, direction: Direction) {
    // A null override keeps whatever factory is already set, which is usually the default.
    if (temporaryStartHistory != null) startHistoryFactory = temporaryStartHistory
    @Suppress("DEPRECATION") flow.setHistory(nextHistoryToShowWhileResetting(latestHistory), direction)
  }

  /**
   * Same as the two-argument form with no override and Direction.REPLACE.
   */
  fun resetHistory() =
    @Suppress("DEPRECATION") flow.setHistory(nextHistoryToShowWhileResetting(latestHistory), Direction.REPLACE)

  /**
   * Wraps [corePipeline] with the main activity's own redirect steps.
   */
  fun enhanceRedirectPipeline(corePipeline: List<RedirectStep>): List<RedirectStep> {
    // Final order: ledger dispatch, metrics, core pipeline, decorator changes, missing-payment
    // reset, API-transaction abort, then blank-screen reset.
    val redirectSteps = mutableListOf<RedirectStep>()

    // Called for every traversal to record the screen change; it returns null rather than a
    // Result.
    redirectSteps.add(RedirectStep { traversal: Traversal ->
      onDispatch(screenChangeLedgerManager, traversal)
      null
    })

    redirectSteps.add(RedirectStep { traversal: Traversal ->
      transactionMetrics.onScreenChange(traversal.destination.top<ContainerTreeKey>())
      null
    })

    // The core steps come after the two recording steps, so ledger and metrics see each traversal
    // before any core redirect.
    redirectSteps.addAll(corePipeline)

    // Let the decorator adjust the pipeline before the trailing reset steps are added.
    redirectPipelineDecorator.updatePipeline(redirectSteps)

    // Send the buyer flow home when there is no payment behind it.
    redirectSteps.add(RedirectStep { traversal: Traversal -> resetForMissingPayment(traversal) })

    // Abort an API transaction when navigation escapes from it.
    redirectSteps.add(RedirectStep { traversal: Traversal ->
      apiTransactionController.abortOnEscapeFromApiTransaction(traversal)
    })

    // Reset the history if we ever land on JUST_BLANK.
    redirectSteps.add(RedirectStep { traversal: Traversal -> resetForBlankScreen(traversal) })

    // Returns a copy, so later changes to the working list, including any by the decorator, do not
    // affect the returned pipeline.
    return redirectSteps.toList()
  }

  private fun resetForMissingPayment(traversal: Traversal): RedirectStep.Result? {
    var inBuyerFlow = false
    // any stops at the first frame, counted from the bottom, that is in InBuyerFlow scope or
    // annotated with RequiresPayment; then inflow is true.
    val inflow = traversal.destination.framesFromBottom<ContainerTreeKey>().any { key ->
      if (inBuyerFlow || key.isInScopeOf(InBuyerFlow::class.java) ||
          Objects.isAnnotated(key, RequiresPayment::class.java)
      ) {
        inBuyerFlow = true
        return@any true
      }
      false
    }

    if (!inflow) {
      return null
    }
    // Either a current payment or a receipt for the last payment is enough to stay in the buyer
    // flow.
    if (transaction.hasPayment() || transaction.hasReceiptForLastPayment()) {
      return null
    }

    // The reset history is built from the traversal's origin, not from latestHistory, and building
    // it also uses up any pending start history override.
    return RedirectStep.Result(
        "Missing payment, redirect home.",
        Command.setHistory(nextHistoryToShowWhileResetting(traversal.origin), Direction.REPLACE)
    )
  }

  private fun resetForBlankScreen(traversal: Traversal): RedirectStep.Result? {
    // Unlike the other steps, this one sets Flow's history directly and still returns null instead
    // of a Result.
    if (traversal.destination == JUST_BLANK) {
      Timber.i("resetForBlankScreen")
      resetHistory()
    }
    return null
  }

  private fun currentPathIncludes(pathType: Class<*>): Boolean {
    // Only the top key of latestHistory is checked, so a matching screen lower in the stack gives
    // false.
    return latestHistory.top<ContainerTreeKey>().isInScopeOf(pathType)
  }

  private fun nextHistoryToShowWhileResetting(currentHistory: History): History {
    // Jail comes first: until shouldSkipJail is true, every reset leads to the single jail screen,
    // whatever the start factory asks for.
    if (!shouldSkipJail()) {
      Timber.i("Reset to Jail")
      return History.single(jailScreenProvider.jailScreen)
    }

    if (!features.isEnabled(Features.Feature.IGNORE_SYSTEM_PERMISSIONS)) {
      // Never-asked is checked before denied, so a permission that was never requested leads to
      // the settings screen rather than the revoked screen.
      MainActivityPrimaryPermissions.PRIMARY_SYSTEM_PERMISSIONS.apply {
        // Ask for any primary permissions that were never requested.
        if (systemPermissionsPresenter.hasNeverAsked(*this)) {
          Timber.i("Reset to system permissions")
          return History.single(EnableDeviceSettingsScreen.INSTANCE)
        }
        val denied = systemPermissionsPresenter.getFirstDenied(*this)
        if (denied != null) {
          Timber.i("Reset to restore system permissions")
          return History.single(SystemPermissionRevokedScreen.INSTANCE)
        }
      }
    }

    val requestedHistory = startHistoryFactory.createHistory(home, currentHistory)
    // Main activity counts as loaded only when a shown history equals requestedHistory and that
    // history is not made up only of bootstrap screens.
    mainActivityLoaded.setChecker { history: History ->
      requestedHistory == history &&
          !containsOnlyBootstrapScreens(Histories.toList(requestedHistory))
    }

    // Read before the reset below, because the default factory always returns null permissions.
    val permissions = startHistoryFactory.permissions
    setStartHistoryFactoryToDefault()

    if (lockScreenMonitor.showLockScreen()) {
      // Show the passcode lock screen on top of the requested history.
      Timber.i("Reset to get passcode")
      // The lock screen key is pushed onto the requested history, so the requested screens are
      // under it once the passcode is entered.
      return requestedHistory.buildUpon().push(lockScreenMonitor.employeeLockScreenKey).build()
    }

    // If the employee lacks all the listed permissions, the gatekeeper is asked for access; on
    // success the callback grants the sales report permission and sets requestedHistory itself.
    if (permissions != null && !permissionGatekeeper.hasAnyPermission(permissions)) {
      permissionGatekeeper.runWhenAnyAccessGranted(permissions,
          object : PermissionGatekeeper.When() {
            @Suppress("DEPRECATION")
            public override fun success() {
              salesReportDetailLevelHolder.grantPermissionToPinnedEmployee(
                  authorizedEmployeeToken
              )
              flow.setHistory(requestedHistory, Direction.REPLACE)
            }

            public override fun failure() {
            }
          })
      // Until access is granted: after startup the current history is kept, and during bootstrap
      // the default home history is shown under the permission prompt.
      return if (!bootstrapping) {
        Timber.i("Reset to get Square permission")
        latestHistory
      } else {
        // We never start booting with a set of required permissions.
        check(startHistoryFactory.permissions == null) {
          "Default startHistoryFactory must not require permissions"
        }
        Timber.i("Reset to get Square permission over Home")
        startHistoryFactory.createHistory(home, currentHistory)
      }
    }

    Timber.i("Reset to %s", requestedHistory)
    return requestedHistory
  }

  private fun shouldSkipJail(): Boolean {
    // FAILED never skips; READY skips at once; any other state calls foregroundSync, and skipping
    // depends on whether it returns READY.
    val state = jailKeeper.state
    // A failed jail is never skipped.
    if (state is JailKeeper.State.FAILED) return false

    // If the Jail's state is READY, we should continue the app flow.
    return (state == JailKeeper.State.READY || jailKeeper.foregroundSync() ==
      JailKeeper.State.READY)
        .also { skip ->
          if (skip) {
            // Keep syncing in the background once the jail is ready.
            jailKeeper.backgroundSync()
          }
        }
  }

  private fun setStartHistoryFactoryToDefault() {
    // getPermissions returns null, so the default never sends a reset through the permission gate.
    startHistoryFactory = object : HistoryFactory {
      override fun createHistory(home: Home, currentHistory: History?): History =
        getHomeHistory(home, currentHistory)

      override fun getPermissions(): Set<Permission>? = null
    }
  }

  private fun onNewBranchLink(path: String) {
    // Handled like a new ACTION_VIEW intent, so it passes the same X2, go-back and reset logic.
    Timber.i("Got branch link: %s", path)
    onActivityNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
  }

  // True if the history is non-empty and holds only bootstrap screens.
  private fun containsOnlyBootstrapScreens(screens: List<ContainerTreeKey?>): Boolean {
    // Example: [WaitForBootstrap] gives true, [WaitForBootstrap, another screen] gives false, and
    // an empty list gives false because nonEmpty is false.
    val allBootstrapScreens = !screens.any { it !is BootstrapTreeKey &&
      it !is BlockingBootstrapTreeKey && it !is WaitForBootstrap }
    val nonEmpty = screens.isNotEmpty()

    return nonEmpty && allBootstrapScreens
  }

  /**
   * Keeps the injected dependencies so create only needs the per-activity Flow and the two history
   * observables.
   */
  class Factory @Inject constructor(
    private val apiTransactionController: ApiTransactionController,
    private val deepLinkHelper: DeepLinkHelper,
    private val lazyIntentParser: dagger.Lazy<IntentParser>,
    private val lazyLockScreenMonitor: dagger.Lazy<LockScreenMonitor>,
    private val lazyX2ScreenRunner: dagger.Lazy<MaybeX2SellerScreenRunner>,
    private val screenChangeLedgerManager: ScreenChangeLedgerManager,
    private val lazyRedirectPipelineDecorator: dagger.Lazy<PosContainer.RedirectPipelineDecorator>,
    private val screenNavigationLogger: ScreenNavigationLogger,
    private val transaction: Transaction,
    private val transactionMetrics: TransactionMetrics,
    private val features: Features,
    private val jailKeeper: JailKeeper,
    private val jailScreenProvider: JailScreenProvider,
    private val passcodeEmployeeManagement: PasscodeEmployeeManagement,
    private val permissionGatekeeper: PermissionGatekeeper,
    private val systemPermissionsPresenter: SystemPermissionsPresenter,
    private val home: Home,
    private val salesReportDetailLevelHolder: SalesReportDetailLevelHolder,
    private val mainActivityLoaded: MainActivityLoaded
  ) {
    fun create(
      lazyFlow: dagger.Lazy<Flow>,
      nextHistory: Observable<History>,
      topOfTraversalCompleting: Observable<ContainerTreeKey>
    ): Historian {
      return Historian(
          apiTransactionController, deepLinkHelper, features, jailKeeper, jailScreenProvider, screenChangeLedgerManager,
          passcodeEmployeeManagement, permissionGatekeeper,
          lazyRedirectPipelineDecorator, screenNavigationLogger, systemPermissionsPresenter,
          transaction, transactionMetrics, lazyIntentParser, lazyLockScreenMonitor,
          lazyX2ScreenRunner, home, salesReportDetailLevelHolder, lazyFlow,
          nextHistory, topOfTraversalCompleting, mainActivityLoaded
      )
    }
  }

  private companion object {
    /**
     * bootstrapping compares latestHistory to this value with equality.
     */
    val BOOTSTRAP_HISTORY: History = History.single(WaitForBootstrap)

    /**
     * A traversal ending on exactly this single-screen history starts a reset in
     * resetForBlankScreen.
     */
    val JUST_BLANK: History = History.single(ResettingBlankScreen)
  }
}
