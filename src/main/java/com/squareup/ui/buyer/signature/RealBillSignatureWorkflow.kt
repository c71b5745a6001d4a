/*
 * Wraps the signature child workflow for a bill, rendering it with props built from the stored
 * signature flag and the buyer locale. Each child output becomes an action: tip and signature
 * outputs update the transaction's payment and the flag in BillSignatureState, while submit, exit
 * and return-policy outputs go up to the parent unchanged. State is read from a parcelled snapshot
 * that has bytes; otherwise it starts unsigned.
 */
package com.squareup.ui.buyer.signature

import android.os.Parcel
import com.squareup.buyer.language.BuyerLocaleOverride
import com.squareup.payment.Transaction
import com.squareup.ui.buyer.signature.SignatureOutput.ClearSignature
import com.squareup.ui.buyer.signature.SignatureOutput.ClearTip
import com.squareup.ui.buyer.signature.SignatureOutput.ExitSignature
import com.squareup.ui.buyer.signature.SignatureOutput.SetSignature
import com.squareup.ui.buyer.signature.SignatureOutput.SetTip
import com.squareup.ui.buyer.signature.SignatureOutput.ShowReturnPolicy
import com.squareup.ui.buyer.signature.SignatureOutput.SubmitSignature
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen

class RealBillSignatureWorkflow @Inject constructor(
  private val signatureWorkflow: SignatureWorkflow,
  private val transaction: Transaction,
  private val buyerLocaleOverride: BuyerLocaleOverride
) : StatefulWorkflow<Unit, BillSignatureState, SignatureOutput, Screen>(),
  BillSignatureWorkflow {

  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): BillSignatureState = snapshot
      ?.bytes()
      ?.takeIf { it.size() > 0 }
      ?.let { bytes ->
        // Restore the state from its parcelled form.
        val parcel = Parcel.obtain()
        val byteArray = bytes.toByteArray()
        parcel.unmarshall(byteArray, 0, byteArray.size)
        // Unmarshalling leaves the read position at the end of the data, so it is reset before
        // reading.
        parcel.setDataPosition(0)
        val restored =
          parcel.readParcelable<BillSignatureState>(Snapshot::class.java.classLoader)!!
        parcel.recycle()
        restored
      }
      ?: BillSignatureState(hasSignature = false)

  override fun render(
    props: Unit,
    state: BillSignatureState,
    context: RenderContext<BillSignatureState, in SignatureOutput>
  ): Screen {
    val signatureScreen = context.renderChild(
        signatureWorkflow,
        createSignatureProps(state.hasSignature)
    ) { output ->
      when (output) {
        is SetTip -> {
          // The tip amount and its optional percentage are stored on the transaction's tipping
          // payment.
          transaction.requireTippingPayment()
              .setTip(output.tipMoney, output.percentage)
          // Tip changes keep the current signature flag.
          enterBillSignatureState(state.hasSignature)
        }
        ClearTip -> {
          transaction.clearTip()
          enterBillSignatureState(state.hasSignature)
        }
        is SetSignature -> {
          // With no payment the signature is not stored, yet the flag below still becomes true.
          if (transaction.hasPayment()) {
            transaction.requireSignedPayment().setVectorSignature(output.signature)
          }
          enterBillSignatureState(hasSignature = true)
        }
        ClearSignature -> {
          if (transaction.hasPayment()) {
            transaction.requireSignedPayment().setVectorSignature(null)
          }
          enterBillSignatureState(hasSignature = false)
        }
        // These outputs leave state untouched and are forwarded as this workflow's own output.
        SubmitSignature,
        is ExitSignature,
        is ShowReturnPolicy -> action {
          setOutput(output)
        }
      }
    }
    return signatureScreen
  }

  /**
   * Builds the state-replacing action used by every tip and signature branch.
   */
  private fun enterBillSignatureState(
    hasSignature: Boolean
  ): WorkflowAction<BillSignatureState, SignatureOutput> {
    return action {
      nextState = BillSignatureState(hasSignature)
    }
  }

  /**
   * The locale is read from the override on each render, so the child sees its current value.
   */
  private fun createSignatureProps(hasSignature: Boolean) =
    SignatureProps(
        hasSignature = hasSignature,
        buyerLocale = buyerLocaleOverride.buyerLocale
    )

  override fun snapshotState(state: BillSignatureState): Snapshot = Snapshot.EMPTY
}
