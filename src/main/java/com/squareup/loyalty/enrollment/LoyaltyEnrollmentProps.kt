/*
 * Carries a loyalty enrollment flow's inputs as one Parcelable value; nested sealed types select
 * the background and whether points can be estimated from bill data.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcelable
import com.squareup.protos.client.IdPair
import com.squareup.protos.client.bills.Cart
import com.squareup.protos.client.bills.Tender
import com.squareup.protos.client.loyalty.LoyaltyStatus
import kotlinx.android.parcel.Parcelize

/**
 * JvmOverloads gives Java callers constructors that drop trailing defaulted arguments; the
 * nullable phone and receipt values have no default, so every overload still takes them.
 */
@Parcelize
data class LoyaltyEnrollmentProps @JvmOverloads constructor(
  val tenderIdPair: IdPair,
  val backgroundTheme: BackgroundTheme = BackgroundTheme.DarkTheme,
  val prefilledPhone: PrefilledPhone?,
  val pointEstimateFallback: PointEstimateFallback = PointEstimateFallback.NotSupported,
  val receiptSentToDestination: String?,
  val zeroPointEnrollmentAsSeparateScreen: Boolean = true
) : Parcelable {
  sealed class BackgroundTheme : Parcelable {
    @Parcelize object DarkTheme : BackgroundTheme()

    @Parcelize object MerchantHeroImage : BackgroundTheme()
  }

  sealed class PointEstimateFallback : Parcelable {
    @Parcelize object NotSupported : PointEstimateFallback()

    /**
     * Unlike NotSupported, this case carries the cart, point count, bill ids and tender type.
     */
    @Parcelize
    data class EstimateBill(
      val cart: Cart,
      val claimablePoints: Int,
      val billIdPair: IdPair,
      val tenderType: Tender.Type
    ) : PointEstimateFallback()
  }

  @Parcelize
  data class PrefilledPhone(
    val phone: String?,
    val phoneToken: String?,
    val prefillSource: LoyaltyStatus.ReasonForPointAccrual
  ) : Parcelable
}
