/*
 * Declares how a HelpshiftService is installed from an optional intent and how callers reach the
 * helper. get asks the app-level component for the logged-in Mortar context, then pulls the helper
 * from the component of that logged-in scope.
 */
package com.squareup.helpshift

import android.content.Context
import android.content.Intent
import com.squareup.dagger.AppScope
import com.squareup.dagger.Components
import com.squareup.dagger.LoggedInScope
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.com.squareup.mortar.AppContextWrapper
import shadow.com.squareup.mortar.LoggedInMortarContext
import shadow.mortar.MortarScope

/**
 * Used by callers to modify [HelpshiftService] state.
 */
interface HelpshiftHelper {

  /**
   * Both the intent and the returned service may be null.
   */
  fun install(intent: Intent?): HelpshiftService?

  companion object {
    /** Returns the logged-in [HelpshiftHelper], or null when no user is logged in. */
    fun get(): HelpshiftHelper? {
      val context: Context = AppContextWrapper.appContext()
      val loggedInMortarScopeOrNull: MortarScope? = Components.component(context, AppComponent::class.java)
          .loggedInMortarContext().loggedInMortarScopeOrNull
      // With no logged-in scope the let block is skipped and get returns null.
      return loggedInMortarScopeOrNull?.let {
        Components.component(it, LoggedInComponent::class.java)?.getHelpshiftHelper()
      }
    }
  }

  @ContributesTo(AppScope::class)
  interface AppComponent {
    fun loggedInMortarContext(): LoggedInMortarContext
  }

  @ContributesTo(LoggedInScope::class)
  interface LoggedInComponent {
    fun getHelpshiftHelper(): HelpshiftHelper
  }
}
