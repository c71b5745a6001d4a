/*
 * Holds the receipt flow's current screen as a parcelable state and picks the screen it starts on.
 * start first tries to rebuild the screen state from a workflow snapshot by unmarshalling its
 * bytes into a Parcel. If there is no snapshot, or it is empty, start derives the first screen
 * from the customer, email and SMS marketing inputs. The sealed screen hierarchy is what gets
 * parceled, so every case must stay Parcelable for restore to work.
 */
package com.squareup.checkoutflow.receipt

import android.os.Parcel
import android.os.Parcelable
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled
import com.squareup.checkoutflow.receipt.ReceiptProps.SmsMarketingConfig.SmsMarketingEnabled.SmsMarketingVersion
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade.SmsMarketingResult
import com.squareup.util.Locales
import java.util.Locale
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.Snapshot

@Parcelize data class ReceiptState(val receiptScreenState: ReceiptScreenState) : Parcelable {
  sealed class ReceiptScreenState : Parcelable {
    @Parcelize object ReceiptSelectionState : ReceiptScreenState()

    sealed class InputState : ReceiptScreenState() {
      @Parcelize object EmailInput : InputState()
      @Parcelize object SmsInput : InputState()
    }

    /**
     * Remembers which input screen, email or SMS, produced the invalid entry.
     */
    @Parcelize data class InvalidInputState(val previousInputState: InputState) : ReceiptScreenState()

    /**
     * Carries the receipt choice forward along with the buyer's accept-language value and the
     * enabled marketing config.
     */
    @Parcelize data class SmsMarketingState(
      val receiptSelection: ReceiptSelection,
      val acceptLanguage: String,
      val smsMarketingEnabled: SmsMarketingEnabled
    ) : ReceiptScreenState()

    @Parcelize data class SkipReceiptState(
      val receiptSelection: ReceiptSelection,
      val smsMarketingResult: SmsMarketingResult
    ) : ReceiptScreenState()
  }

  companion object {
    /**
     * Returns the receipt state restored from the snapshot, if it holds a non-empty parcelable
     * [ReceiptScreenState]. Otherwise, falls back to the initial receipt state.
     */
    fun start(
      snapshot: Snapshot?,
      hasCustomer: Boolean,
      obfuscatedEmail: String?,
      emailId: String?,
      smsMarketingEnabledConfig: SmsMarketingConfig,
      buyerLocale: Locale
    ): ReceiptState {
      // An empty snapshot restores nothing.
      val restoredState = snapshot?.bytes()
          ?.takeIf { it.size > 0 }
          ?.let { bytes ->
            val parcel = Parcel.obtain()
            val byteArray = bytes.toByteArray()
            parcel.unmarshall(byteArray, 0, byteArray.size)
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before reading.
            parcel.setDataPosition(0)
            // The non-null assertion throws if the parcel holds a null entry instead of a screen
            // state.
            val parcelable =
              parcel.readParcelable<ReceiptScreenState>(Snapshot::class.java.classLoader)!!
            parcel.recycle()
            parcelable
          }

      // A restored state wins outright, and the customer, email and locale arguments are then
      // ignored.
      return restoredState?.let { ReceiptState(it) } ?: initialReceiptState(
          hasCustomer,
          obfuscatedEmail,
          emailId,
          smsMarketingEnabledConfig,
          buyerLocale
      )
    }

    private fun initialReceiptState(
      hasCustomer: Boolean,
      obfuscatedEmail: String?,
      emailId: String?,
      smsMarketingEnabledConfig: SmsMarketingConfig,
      buyerLocale: Locale
    ): ReceiptState {
      // A non-null obfuscatedEmail yields a prefilled digital receipt, and null declines the receipt.
      val receiptSelection = obfuscatedEmail?.let {
        ReceiptSelection.DigitalReceipt(
            DigitalDestination.EmailDestination(DigitalDestination.Destination.PrefilledInput(it, emailId))
        )
      } ?: ReceiptSelection.DeclineReceipt
      // This is true only for SmsMarketingEnabled with version V2Enabled; any other config or
      // version gives false.
      val marketingEnabled =
        (smsMarketingEnabledConfig as? SmsMarketingEnabled)?.version == SmsMarketingVersion.V2Enabled

      // With a customer and V2 enabled, this gives SmsMarketingState. With a customer only, it
      // gives SkipReceiptState without marketing. With no customer, it gives
      // ReceiptSelectionState, and receiptSelection goes unused.
      val receiptScreenState = when {
        hasCustomer && marketingEnabled -> {
          val acceptLanguage = Locales.getAcceptLanguage(buyerLocale)
          // This cast cannot fail, because marketingEnabled being true means the safe cast above
          // succeeded.
          val marketingResult = (smsMarketingEnabledConfig as SmsMarketingEnabled)
          ReceiptScreenState.SmsMarketingState(receiptSelection, acceptLanguage, marketingResult)
        }
        hasCustomer -> {
          ReceiptScreenState.SkipReceiptState(receiptSelection, SmsMarketingResult.NO_SMS_MARKETING)
        }
        else -> {
          ReceiptScreenState.ReceiptSelectionState
        }
      }

      return ReceiptState(receiptScreenState)
    }
  }
}
