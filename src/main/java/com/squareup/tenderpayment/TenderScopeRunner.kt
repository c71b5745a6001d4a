package com.squareup.tenderpayment

import com.squareup.cancelsplit.CancelSplitTenderTransactionDialog
import com.squareup.marin.widgets.MarinActionBar
import shadow.com.squareup.workflow.legacy.Screen
import shadow.mortar.Scoped

/**
 * As Scoped, an implementation follows the lifecycle of the Mortar scope it is registered in.
 */
interface TenderScopeRunner : Scoped {
  /**
   * @param title     The title of the screen.
   * @param upAsX     Toggle if the top left up button is using a back arrow or an X.
   * @param onUpPressed Callback for up button (irrespective of shape).
   * @return the action bar config.
   */
  fun buildTenderActionBarConfig(
    title: CharSequence,
    upAsX: Boolean,
    onUpPressed: Runnable
  ): MarinActionBar.Config

  /**
   * @param onUpPressed Callback for up button.
   * @return the action bar config.
   */
  fun buildTenderActionBarConfig(onUpPressed: Runnable): MarinActionBar.Config

  /**
   * @return the action bar config.
   */
  fun buildTenderActionBarConfig(upAsX: Boolean, onUpPressed: Runnable): MarinActionBar.Config

  /**
   * A `MarinActionBar.Config` to use in any flows where the user is allowed to select
   * split options.
   */
  fun buildActionBarConfigSplittable(
    upAsX: Boolean,
    onUpPressed: Runnable
  ): MarinActionBar.Config

  /**
   * @return the formatted total.
   */
  fun getFormattedTotal(): CharSequence

  /**
   * Both deprecated members name the same TenderCompleter replacement, so new callers should go
   * through it rather than either of these.
   */
  @Deprecated(
      "Use TenderCompleter#completeTenderAndAuthorize(boolean)"
  )
  fun completeTenderAndAdvance(shouldAuthorize: Boolean): Boolean

  @Deprecated(
      "Use TenderCompleter#completeTenderAndAuthorize(boolean)"
  )
  /**
   * Needs a CompleteTenderResult, so an attempt through TenderCompleter has to come before this
   * call.
   */
  fun advanceToNextFlow(completeTenderResult: TenderCompleter.CompleteTenderResult): Boolean

  /**
   * Go back down the flow from the current screen.
   */
  fun goBack()

  /**
   * Handles what happens after a tender has been cancelled on the first tender screen.
   */
  fun onCanceledOnFirstTenderScreen()

  /**
   * The dialog screen that asks the user to confirm cancelling a split tender transaction.
   */
  fun asCancelSplitTenderDialogScreen(): Screen<CancelSplitTenderTransactionDialog.ScreenData, CancelSplitTenderTransactionDialog.Event>

  fun availabilityOffline()
  fun availabilityOnline()

  /**
   * Signal that the user has committed the order name.
   **/
  fun onOrderNameCommitted()
  fun onGiftCardOnFileSelected()
  fun onScanOrEnterGiftCardClicked()
}
