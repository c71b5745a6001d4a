/*
 * Declares the operations behind checkout links: creating pay, donation and item links, paging
 * through, updating and deleting links, and reading or saving merchant status, customer-facing
 * name and DTC settings. Every call returns an RxJava Single or Maybe. Most operations report
 * their outcome through the nested sealed result classes, so callers can branch with an exhaustive
 * when over success and failure variants. The catalog token in ItemLinkType.ExistingItem is the
 * same kind of value that the sync and disable calls take.
 */
package com.squareup.onlinestore.repository

import androidx.annotation.IntRange
import com.squareup.onlinestore.api.squaresync.MerchantSquareSyncStatusResponse
import com.squareup.onlinestore.api.squaresync.PayLinkType
import com.squareup.protos.common.Money
import com.squareup.shared.catalog.synthetictables.LibraryCursor
import io.reactivex.Maybe
import io.reactivex.Single

interface CheckoutLinksRepository {

  /**
   * The name defaults to null, so callers may pass only the amount.
   */
  fun createPayLink(
    amount: Amount,
    name: String? = null
  ): Single<CreatePayLinkResult>

  /**
   * Donation links share CreatePayLinkResult, so callers handle AlreadyExists and OtherError the
   * same way as for pay links.
   */
  fun createDonationLink(name: String): Single<CreatePayLinkResult>

  /**
   * Returns a Maybe, so the stream may complete without a value, and callers must handle that
   * empty case apart from a String result.
   */
  fun createItemLink(itemLinkType: ItemLinkType): Maybe<String>

  fun getMerchant(): Single<MerchantInfoResult>

  fun merchantExists(): Single<MerchantExistsResult>

  fun getCustomerFacingName(): Maybe<String>

  /**
   * Both page and perPageCount must be at least 1; IntRange is a lint check, not a runtime one. To
   * page forward, call again with page + 1 while the previous Success had hasMore true.
   */
  fun getPayLinks(
    @IntRange(from = 1) page: Int,
    @IntRange(from = 1) perPageCount: Int,
    linkTypes: List<PayLinkType>
  ): Single<PayLinksResult>

  fun updatePayLink(payLink: PayLink): Single<UpdatePayLinkResult>

  fun deletePayLink(payLinkId: String): Single<Boolean>

  fun saveCustomerFacingName(name: String): Single<Boolean>

  fun getItemizedLinks(
    eligibleOnly: Boolean,
    searchKeyword: String
  ): Single<ItemizedLinksResult>

  fun syncItemWithSquareSync(merchantCatalogObjectToken: String): Single<Boolean>

  fun disableItemLink(merchantCatalogObjectToken: String): Single<Boolean>

  fun getDTCSettings(): Single<DTCSettingsResult>

  /**
   * Returns the same result type as getDTCSettings, so a Success carries the settings in the same
   * four fields.
   */
  fun setDTCSettings(
    chargeUsTaxes: Boolean,
    flatShippingFee: Long,
    locationId: String,
    hasValidAddress: Boolean
  ): Single<DTCSettingsResult>

  /**
   * Merchant status results.
   */
  sealed class MerchantInfoResult {
    /**
     * The network request failed.
     */
    object NetworkError : MerchantInfoResult()

    /**
     * The network request succeeded.
     */
    data class Success(val data: MerchantSquareSyncStatusResponse) : MerchantInfoResult()
  }

  sealed class DTCSettingsResult {
    object Error : DTCSettingsResult()

    data class Success(
      val chargeUsTaxes: Boolean,
      val flatShippingFee: Long,
      val locationId: String,
      val hasValidAddress: Boolean
    ) : DTCSettingsResult()
  }

  /**
   * Merchant eligibility results.
   */
  sealed class MerchantExistsResult {
    /**
     * Error is separate from NotEligible, so a failed check is not read as ineligibility.
     */
    object Exists : MerchantExistsResult()
    object Eligible : MerchantExistsResult()
    object NotEligible : MerchantExistsResult()
    object Error : MerchantExistsResult()
  }

  /**
   * Checkout Link creation results, which is either successful [Success] or a failure with
   * cause [AlreadyExists] or [OtherError].
   */
  sealed class CreatePayLinkResult {
    data class Success(val id: String, val name: String) : CreatePayLinkResult()
    object AlreadyExists : CreatePayLinkResult()
    object OtherError : CreatePayLinkResult()
  }

  /**
   * NewItem supplies a name and price for a new item, while ExistingItem points at a catalog
   * object by its token.
   */
  sealed class ItemLinkType {
    data class NewItem(val name: String, val amount: Money) : ItemLinkType()
    data class ExistingItem(val merchantCatalogObjectToken: String) : ItemLinkType()
  }

  /**
   * Checkout Link update results, which is either successful [Success] or a failure with
   * cause [AlreadyExists] or [OtherError].
   */
  sealed class UpdatePayLinkResult {
    data class Success(val payLink: PayLink) : UpdatePayLinkResult()
    object AlreadyExists : UpdatePayLinkResult()
    object OtherError : UpdatePayLinkResult()
  }

  /**
   * Checkout Links list results, which is either successful [Success] or a failure [Error].
   */
  sealed class PayLinksResult {
    data class Success(
      val payLinks: List<PayLink>,
      val currentPage: Int,
      val hasMore: Boolean
    ) : PayLinksResult()

    object Error : PayLinksResult()
  }

  sealed class ItemizedLinksResult {
    data class Success(val cursor: LibraryCursor) : ItemizedLinksResult()
    object Error : ItemizedLinksResult()
  }
}
