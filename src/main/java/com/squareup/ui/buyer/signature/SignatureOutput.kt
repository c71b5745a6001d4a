package com.squareup.ui.buyer.signature

import com.squareup.protos.common.Money
import com.squareup.signature.SignatureAsJson
import com.squareup.util.Percentage

/**
 * Events that come out of the signature screen.
 */
sealed class SignatureOutput {
  /**
   * The customer has added a tip or changed an existing tip.
   */
  data class SetTip(
    val tipMoney: Money,
    val percentage: Percentage?
  ) : SignatureOutput()

  /**
   * The customer has removed their tip.
   */
  object ClearTip : SignatureOutput()

  /**
   * The customer has added a signature or changed the existing signature.
   */
  data class SetSignature(val signature: SignatureAsJson) : SignatureOutput()

  /**
   * The customer has removed their signature.
   */
  object ClearSignature : SignatureOutput()

  /**
   * The customer has submitted the signature.
   */
  object SubmitSignature : SignatureOutput()

  /**
   * Exit the signature workflow.
   */
  data class ExitSignature(val canRetreat: Boolean) : SignatureOutput()

  /**
   * Show the full [returnPolicy] text.
   */
  data class ShowReturnPolicy(val title: String, val returnPolicy: String) : SignatureOutput()
}
