/*
 * Builds a non-cancelable alert dialog holding an inflated software PIN pad and keeps it in sync
 * with a stream of screens. The first emitted screen triggers creation of the dialog. After that,
 * each emission is unwrapped and pushed into the pin view's text, card, stars, buttons and
 * listener.
 */
package com.squareup.pinpad.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import com.squareup.sdk.reader.api.R
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.unwrapV2Screen

/**
 * Displays a pin pad entry dialog.
 */
class PinPadDialogFactory(
  private val screens: Observable<Screen<*, *>>
) : DialogFactory {

  /**
   * Assigned only in createDialog, so updateUi must not run before create's map step has built the
   * dialog.
   */
  private lateinit var pinView: SoftwarePinView

  override fun create(
    context: Context
  ): Single<out Dialog> {
    return screens.firstOrError()
        .map { createDialog(context) }
        .doOnSuccess {
          // Subscribing only after success guarantees pinView is set; a screen of any other type
          // fails the cast.
          screens.subscribe { screen ->
            updateUi(screen.unwrapV2Screen as PinPadDialogScreen)
          }
        }
  }

  private fun createDialog(context: Context): AlertDialog {
    pinView = View.inflate(context, R.layout.software_pin_pad, null) as SoftwarePinView
    val builder = ThemedAlertDialog.Builder(context)
        .setTitle(null)
        .setCancelable(false)
    return builder.setView(pinView)
        .clearWindowBackground()
        .create()
        .apply {
          // FLAG_SECURE keeps the PIN entry out of screenshots and non-secure displays.
          window!!.addFlags(FLAG_SECURE)
        }
  }

  private fun updateUi(screen: PinPadDialogScreen) {
    pinView.apply {
      title = screen.title
      message = screen.message
      setCardInfo(screen.cardInfo)
      starsInfo = screen.starsInfo
      digitsEnabled = screen.digitsEnabled
      setAllButtonsEnabled(screen.allButtonsEnabled)
      pinPadLeftButtonState = screen.leftButton
      pinPadRightButtonState = screen.rightButton
      updateRes(screen.buyerRes)
      setListener(screen)
    }
  }

  /**
   * Links PinPadDialogScreen to this factory's constructor, so the workflow builds one per screen
   * stream.
   */
  companion object : AbstractWorkflowViewFactory.DialogBinding by AbstractWorkflowViewFactory.bindDialog(
      PinPadDialogScreen::class, ::PinPadDialogFactory
  )
}
