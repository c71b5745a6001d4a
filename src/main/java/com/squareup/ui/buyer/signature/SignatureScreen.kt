/*
 * Describes the buyer signature screen as immutable data: header text, signature callbacks,
 * return-policy info and tip options, which a view reads while it calls the held lambdas to report
 * user actions. The companion supplies one legacy screen key used to recognize this screen among
 * container keys.
 */
package com.squareup.ui.buyer.signature

import com.squareup.container.ContainerTreeKey
import com.squareup.container.WorkflowTreeKey
import com.squareup.payment.RequiresCardAgreement
import com.squareup.protos.common.Money
import com.squareup.signature.SignatureAsJson
import com.squareup.text.Formatter
import com.squareup.ui.resources.TextModel
import com.squareup.util.Res
import kotlin.jvm.JvmStatic
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey

data class SignatureScreen(
  val res: Res,
  val headerInformation: HeaderInformation,
  val signatureConfig: SignatureConfig,
  val returnPolicy: ReturnPolicy,
  val tipConfig: TipConfig
) : V2Screen {
  companion object {
    @JvmStatic val KEY: Screen.Key = SignatureScreen::class.asLegacyScreenKey()

    const val SHOWN = "Shown SignScreen"

    @JvmStatic fun isSignScreen(key: ContainerTreeKey): Boolean {
      // A key that is not a WorkflowTreeKey casts to null, and null never equals KEY, so such keys
      // return false.
      val legacyWorkflowTreeKey = key as? WorkflowTreeKey
      return legacyWorkflowTreeKey?.screenKey == KEY
    }
  }

  data class HeaderInformation(
    val title: TextModel<CharSequence>,
    val subtitle: TextModel<CharSequence>?,
    val onCancelButtonPressed: () -> Unit,
    val isRetreatable: Boolean = false
  )

  /**
   * Submit and clear are nullable, so callers may pass null for either.
   */
  data class SignatureConfig(
    val setSignature: (SignatureAsJson) -> Unit,
    val submitSignature: (() -> Unit)?,
    val clearSignature: (() -> Unit)?,
    val useManualSignText: Boolean
  )

  data class ReturnPolicy(
    val showReturnPolicy: (() -> Unit)?,
    val cardPayment: RequiresCardAgreement
  )

  /**
   * Sealed, so a when over NoTip and HasTip is exhaustive.
   */
  sealed class TipConfig {
    object NoTip : TipConfig()
    /**
     * The custom-tip formatter and maximum default to null, so callers may leave them out.
     */
    data class HasTip(
      val clearTip: () -> Unit,
      val setTip: (Int) -> Unit,
      val setCustomTip: (CharSequence) -> Unit,
      val tipInfo: List<TipOptionInfo>,
      val hasAutoGratuity: Boolean = false,
      val useCustomTip: Boolean = false,
      val moneyFormatter: Formatter<Money>? = null,
      val customTipMaxMoney: Money? = null
    ) : TipConfig()
  }

  data class TipOptionInfo(
    val labelText: CharSequence,
    val ordinal: Int
  )
}
