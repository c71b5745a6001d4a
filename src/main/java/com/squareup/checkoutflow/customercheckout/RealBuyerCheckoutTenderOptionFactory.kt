/*
 * Supplies the card tender option for tender selection as a tap name, a title, an enabled check
 * and a workflow. The workflow renders the buyer checkout workflow as a child, passing whether the
 * tender is split, and places the child's screen on the card layer. Child outputs are mapped: a
 * request to show method selection cancels the option, and every other output goes to the payment
 * result handler while the option reports DoNothing. The title depends on the country code, and
 * the enabled check passes the amount to collect and the optional minimum and maximum to
 * MoneyMath.inRange.
 */
package com.squareup.checkoutflow.customercheckout

import android.app.Application
import com.squareup.CountryCode
import com.squareup.analytics.RegisterTapName
import com.squareup.buyercheckout.BuyerCheckoutSettings
import com.squareup.buyercheckout.BuyerCheckoutWorkflow
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionInput
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionResult
import com.squareup.checkoutflow.selecttender.tenderoption.UpdatedTenderOption
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.money.MoneyMath
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.tenderpayment.TenderPaymentOutput
import com.squareup.tenderpayment.TenderPaymentResult
import com.squareup.tenderpayment.TenderPaymentResultHandler
import com.squareup.ui.resources.ResourceString
import dagger.Lazy
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen

class RealBuyerCheckoutTenderOptionFactory @Inject constructor(
  private val application: Application,
  private val buyerCheckoutWorkflow: BuyerCheckoutWorkflow,
  private val tenderPaymentResultHandler: Lazy<TenderPaymentResultHandler>,
  private val countryCode: CountryCode
) :
  BuyerCheckoutTenderOptionFactory {

  private val workflow =
    object : StatelessWorkflow<TenderOptionInput, TenderOptionResult, Map<PosLayering, Screen<*, *>>>() {

      override fun render(
        props: TenderOptionInput,
        context: RenderContext<Nothing, TenderOptionResult>
      ): Map<PosLayering, Screen<*, *>> {
        // The child's rendering can be null, and the child's output is turned into this option's
        // result inside an action.
        val buyerSelectedLanguage = context.renderChild(
            buyerCheckoutWorkflow,
            BuyerCheckoutSettings(props.isSplitTender)
        ) {
          action {
            setOutput(it.toTenderOptionResult())
          }
        }
        // A null child rendering gives an empty map, so no card-layer screen is shown.
        return buyerSelectedLanguage?.toPosLayer(PosLayering.CARD) ?: emptyMap()
      }
    }

  // Returning to method selection cancels this option; any other output is passed on to the
  // payment result handler.
  private fun TenderPaymentOutput.toTenderOptionResult(): TenderOptionResult {
    return when (this) {
      is TenderPaymentOutput.ShowSelectMethod -> TenderOptionResult.Canceled
      else -> {
        // The handler is Lazy, so it is obtained only on the first output that is not a return to
        // method selection.
        tenderPaymentResultHandler.get()
            .handlePaymentResult(TenderPaymentResult.fromTenderPaymentOutput(this))
        TenderOptionResult.DoNothing
      }
    }
  }

  /**
   * Title and enabled check are passed as lambdas, so they are evaluated each time they are
   * called, not once here.
   */
  override fun getTenderOption(): UpdatedTenderOption {
    return UpdatedTenderOption(
        RegisterTapName.CUSTOMER_CHECKOUT_ROW_SELECTED,
        { title() },
        { isEnabled(it) },
        workflow
    )
  }

  /**
   * Japan shows the credit_debit string; every other country shows tap_insert_swipe.
   */
  private fun title() = ResourceString(
      if (countryCode == CountryCode.JP)
        R.string.credit_debit
      else
        R.string.tap_insert_swipe
  ).evaluate(application)

  private fun isEnabled(data: UpdatedTenderOption.DisplayData) = with(data) {
    inRange(amountToCollect, transactionMinimum, transactionMaximum)
  }

  private fun inRange(
    amountToCharge: Money,
    minimumTransactionAmount: Money?,
    maximumTransactionAmount: Money?
  ): Boolean {
    return MoneyMath.inRange(amountToCharge, minimumTransactionAmount, maximumTransactionAmount)
  }

  /**
   * The key is this class's fully qualified name.
   */
  override fun getTenderOptionKey() = TenderOption.TenderOptionKey(javaClass.name)
}
