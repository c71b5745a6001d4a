/*
 * Remembers the screen most recently navigated to while its Mortar scope is active, and acts on
 * the session-expired preference when that scope exits. On exit, if the preference is set, it
 * clears it and then either cancels the pending API transaction as user-not-logged-in, passing the
 * remembered screen, or shows the session-expired screen on the current activity.
 */
package com.squareup.ui.main

import com.f2prateek.rx.preferences2.Preference
import com.squareup.api.ApiErrorResult
import com.squareup.api.ApiTransactionController
import com.squareup.api.ApiTransactionState
import com.squareup.container.NavigationLogger
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.loggedout.LoggedOutStarter
import com.squareup.settings.ShowSessionExpired
import com.squareup.ui.ActivityProvider
import javax.inject.Inject
import shadow.com.squareup.mortar.MortarScopes
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/**
 * Class that responsible for showing the session expired dialog.
 */
@SingleIn(ActivityScope::class)
internal class ShowSessionExpiredDialog @Inject constructor(
  private val apiTransactionController: ApiTransactionController,
  private val apiTransactionState: ApiTransactionState,
  private val loggedOutStarter: LoggedOutStarter,
  private val activityProvider: ActivityProvider,
  @ShowSessionExpired private val showSessionExpired: Preference<Boolean>
) : Scoped {

  /**
   * Stays null until the first navigation event arrives; in that case null is what gets passed
   * when an API transaction is cancelled.
   */
  private var currentScreen: String? = null

  override fun onEnterScope(scope: MortarScope) {
    // The subscription is tied to the scope, so the screen stops being updated once the scope
    // exits.
    MortarScopes.disposeOnExit(scope, NavigationLogger.navigation.subscribe { log ->
      currentScreen = log.destinations.last().newHistory.last()
    })
  }

  override fun onExitScope() {
    if (showSessionExpired.get()) {
      // Cleared before acting, so a later scope exit does not repeat the cancel or the dialog
      // unless the preference is set again.
      showSessionExpired.set(false)
      // An API transaction request is answered through the transaction controller with an error
      // result instead of a UI dialog.
      if (apiTransactionState.isApiTransactionRequest) {
        apiTransactionController.handleApiTransactionCanceled(
          currentScreen, ApiErrorResult.USER_NOT_LOGGED_IN
        )
      } else {
        loggedOutStarter.showSessionExpired(activityProvider.getActivity())
      }
    }
  }
}
