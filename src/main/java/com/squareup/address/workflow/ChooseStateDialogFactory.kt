/*
 * Builds a list dialog of US states or Canadian provinces for a ChooseStateDialogScreen. create
 * takes the first emitted screen and unwraps it. createDialog then loads names from string
 * resources and passes the screen and state list to the click and cancel listeners.
 */
package com.squareup.address.workflow

import android.app.Dialog
import android.content.Context
import com.squareup.CountryCode
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

class ChooseStateDialogFactory(
  private val screens: Observable<out Screen<*, *>>
) : DialogFactory {
  /**
   * The companion delegates to a binding that pairs ChooseStateDialogScreen with this class's
   * constructor.
   */
  companion object : AbstractWorkflowViewFactory.DialogBinding<ChooseStateDialogScreen> by AbstractWorkflowViewFactory.bindDialog(ChooseStateDialogScreen::class, ::ChooseStateDialogFactory)

  /**
   * Only the first emission is used. An empty stream makes the Single fail, and any other screen
   * type throws ClassCastException inside map.
   */
  override fun create(context: Context): Single<out Dialog> = screens
      .firstOrError()
      .map { createDialog(context, it.unwrapV2Screen as ChooseStateDialogScreen) }

  private fun createDialog(context: Context, screen: ChooseStateDialogScreen): Dialog {
    // Dialog item positions match indexes in this list, which the click listener also receives.
    val states = getStates(screen.countryCode, context)

    return ThemedAlertDialog.Builder(context)
        .setItems(states.map { it.fullName }
            .toTypedArray(),
            ChooseStateDialogOnClickListener(screen, states))
        .setOnCancelListener(ChooseStateDialogOnCancelListener(screen))
        .create()
  }

  private fun getStates(countryCode: CountryCode?, context: Context): List<StateInfo> {
    // A null country, or any country other than US and CA, throws IllegalStateException through
    // error.
    when (countryCode) {
      CountryCode.US -> {
        val fullNames = context.resources.getStringArray(R.array.us_states)
        val abbreviatedNames = context.resources.getStringArray(R.array.us_state_abbrevs)
        // Names are paired by index and cut to the shorter array, so 51 full names and 50
        // abbreviations give 50 entries.
        return (0 until minOf(fullNames.size, abbreviatedNames.size)).map {
          StateInfo(fullName = fullNames[it], abbreviatedName = abbreviatedNames[it])
        }
      }
      CountryCode.CA -> {
        val fullNames = context.resources.getStringArray(R.array.ca_provinces)
        val abbreviatedNames = context.resources.getStringArray(R.array.ca_province_abbrevs)
        return (0 until minOf(fullNames.size, abbreviatedNames.size)).map {
          StateInfo(fullName = fullNames[it], abbreviatedName = abbreviatedNames[it])
        }
      }
      else -> error("States list supported only for USA and Canada")
    }
  }
}
