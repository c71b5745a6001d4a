/*
 * Declares a dialog key in the buyer scope that tells the buyer their loyalty status was sent to a
 * phone. Factory builds a themed alert whose message uses the buyer scope runner's valid SMS
 * number and has a single OK button. Parceling writes buyerPath after the superclass data, and
 * CREATOR reads a BuyerScope back to rebuild the key.
 */
package com.squareup.ui.buyer.loyalty

import android.app.Dialog
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.squareup.container.ContainerTreeKey
import com.squareup.container.layer.DialogScreen
import com.squareup.dagger.Components
import com.squareup.phrase.Phrase
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.BuyerScope
import com.squareup.ui.buyer.BuyerScopeComponent
import com.squareup.ui.buyer.PaymentExempt
import com.squareup.ui.main.InBuyerScope
import com.squareup.widgets.dialog.ThemedAlertDialog
import io.reactivex.Single
import kotlin.jvm.JvmField
import shadow.com.squareup.workflow.DialogFactory

@DialogScreen(LoyaltyStatusSentDialog.Factory::class)
class LoyaltyStatusSentDialog(parent: BuyerScope) : InBuyerScope(parent), PaymentExempt {

  override fun doWriteToParcel(
    dest: Parcel,
    flags: Int
  ) {
    super.doWriteToParcel(dest, flags)
    // CREATOR reads a BuyerScope from the parcel, so what is written here must stay in step with
    // that read.
    dest.writeParcelable(buyerPath, flags)
  }

  class Factory : DialogFactory {
    override fun create(context: Context): Single<out Dialog> {

      // The runner comes from the BuyerScopeComponent reached through the dialog's context, so the
      // context must provide that component.
      val buyerScopeRunner = Components.component(context, BuyerScopeComponent::class.java).scopeRunner()

      return Single.just(
          ThemedAlertDialog.Builder(context)
              .setMessage(
                  Phrase.from(context, R.string.loyalty_status_sent_to_phone)
                        .put("phone", buyerScopeRunner.validSmsNumber)
                        .format()
                        .toString()
              )
              .setPositiveButton(R.string.ok)
              .create()
      )
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<LoyaltyStatusSentDialog> =
      ContainerTreeKey.PathCreator.fromParcel { parcel ->
        val buyerPath = parcel.readParcelable<BuyerScope>(BuyerScope::class.java.classLoader)!!
        LoyaltyStatusSentDialog(buyerPath)
      }
  }
}
