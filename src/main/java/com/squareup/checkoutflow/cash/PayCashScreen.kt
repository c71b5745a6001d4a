package com.squareup.checkoutflow.cash

import com.squareup.container.ContainerTreeKey
import com.squareup.container.WorkflowTreeKey
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey
import shadow.com.squareup.workflow.text.WorkflowEditableText

/**
 * Rendering for [PayCashLayoutRunner].
 *
 * @property title The title to be shown in the action bar.
 * @property hint The hint to be shown in the edittext that shows the
 *           cash amount entered.
 * @property enteredAmount The cash amount entered.
 * @property onBack Invoked when the back arrow is tapped.
 * @property onTenderClicked Invoked when the Tender button is tapped. If null, the button is
 *           disabled.
 */
data class PayCashScreen(
  val title: TextModel<CharSequence>,
  val hint: TextModel<CharSequence>,
  val enteredAmount: WorkflowEditableText,
  val onBack: () -> Unit,
  val onTenderClicked: (() -> Unit)?
) : V2Screen {
  companion object {
    /**
     * Built from the class, so every PayCashScreen instance shares this one key whatever its field
     * values.
     */
    @JvmStatic val KEY: Screen.Key<*, *> = PayCashScreen::class.asLegacyScreenKey()

    /**
     * True only for a WorkflowTreeKey whose screen key equals KEY; other ContainerTreeKey types
     * give false instead of failing the cast.
     */
    @JvmStatic fun isPayCashScreen(key: ContainerTreeKey): Boolean =
      (key as? WorkflowTreeKey)?.screenKey == this.KEY
  }
}
