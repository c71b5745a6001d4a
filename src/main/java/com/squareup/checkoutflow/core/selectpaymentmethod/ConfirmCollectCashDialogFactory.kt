/*
 * Builds the collect-cash confirmation AlertDialog from the first screen it receives. Screens come
 * from the constructor's Observable or, with the no-argument constructor, from the single screen
 * supplied by the context's ParentComponent. The positive button sends ConfirmCollectCash with the
 * screen's tendered amount to the screen's workflow, and the negative button sends
 * DismissCollectCash. The dialog is not cancelable, so back presses and outside touches do not
 * close it.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import android.app.Dialog
import android.content.Context
import com.squareup.checkoutflow.core.selectpaymentmethod.ConfirmCollectCashDialog.Event
import com.squareup.checkoutflow.core.selectpaymentmethod.ConfirmCollectCashDialog.Event.ConfirmCollectCash
import com.squareup.checkoutflow.core.selectpaymentmethod.ConfirmCollectCashDialog.Event.DismissCollectCash
import com.squareup.dagger.Components
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A DialogFactory that asks to confirm collecting cash. Without given screens it
 * takes the screen from the [ParentComponent] of the context.
 */
class ConfirmCollectCashDialogFactory(private val screens: Observable<Screen<ConfirmCollectCashDialog.ScreenData, Event>>?) : DialogFactory {
  constructor() : this(null)

  interface ParentComponent {
    fun dialogWorkflowScreen(): Screen<ConfirmCollectCashDialog.ScreenData, Event>
  }

  override fun create(context: Context): Single<Dialog> {
    // The fallback runs only when screens is null. It looks up the component each time create is
    // called, and the resulting Observable emits just that one screen.
    val obsScreen = this.screens ?: Observable.just(
        Components.component(context, ParentComponent::class.java).dialogWorkflowScreen()
    )
    // firstOrError takes only the first screen and ignores any later ones. An Observable that
    // completes without emitting makes the Single fail with NoSuchElementException.
    return obsScreen
        .firstOrError()
        .map { screen: Screen<ConfirmCollectCashDialog.ScreenData, Event> ->
          return@map ThemedAlertDialog.Builder(context)
              .setPositiveButton(
                  screen.data
                      .positiveButton
              ) { _, _ ->
                val event: Event = ConfirmCollectCash(
                    screen.data
                        .tenderedAmount
                )
                screen.workflow.sendEvent(event)
              }
              .setNegativeButton(
                  screen.data
                      .negativeButton
              ) { _, _ ->
                screen.workflow.sendEvent(DismissCollectCash)
              }
              .setMessage(
                  screen.data
                      .message
              )
              .setTitle(
                  screen.data
                      .title
              )
              .setCancelable(false)
              .create()
        }
  }
}
