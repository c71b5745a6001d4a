/*
 * Implements the checkout-links repository: it creates, edits, lists and deletes pay and donation
 * links, reads and saves merchant and shipping settings, and turns catalog items into online
 * links. Each server call needs the merchant token captured at construction, and when that token
 * is null every such method returns a fixed failure value without a network call. Server replies
 * pass through successOrFailure, and the HandleSuccess and ShowFailure branches are mapped onto
 * the repository's result types. Item-link methods write to the local catalog through Cogs, run a
 * catalog sync, and only then ask WeeblySquareSyncService to sync the item, so each step needs the
 * previous one to succeed.
 */
package com.squareup.onlinestore.repository

import com.squareup.api.multipassauth.MultipassService
import com.squareup.cogs.Cogs
import com.squareup.money.of
import com.squareup.onlinestore.api.squaresync.DTCSettingsRequestBody
import com.squareup.onlinestore.api.squaresync.DTCSettingsValidations
import com.squareup.onlinestore.api.squaresync.DeletePayLinkReqBody
import com.squareup.onlinestore.api.squaresync.EnableEcomAvailableRequestBody
import com.squareup.onlinestore.api.squaresync.MerchantExistsReqBody
import com.squareup.onlinestore.api.squaresync.MerchantExistsResponse
import com.squareup.onlinestore.api.squaresync.PayLinkReqBody
import com.squareup.onlinestore.api.squaresync.PayLinkResponse
import com.squareup.onlinestore.api.squaresync.PayLinkType
import com.squareup.onlinestore.api.squaresync.PayLinkType.DONATION
import com.squareup.onlinestore.api.squaresync.PayLinkType.PAYMENT
import com.squareup.onlinestore.api.squaresync.SocSettingsReqBody
import com.squareup.onlinestore.api.squaresync.WeeblySquareSyncService
import com.squareup.onlinestore.repository.Amount.BuyerControlled
import com.squareup.onlinestore.repository.Amount.Fixed
import com.squareup.onlinestore.repository.CheckoutLinksRepository.CreatePayLinkResult
import com.squareup.onlinestore.repository.CheckoutLinksRepository.DTCSettingsResult
import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemLinkType
import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemLinkType.ExistingItem
import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemLinkType.NewItem
import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemizedLinksResult
import com.squareup.onlinestore.repository.CheckoutLinksRepository.MerchantExistsResult
import com.squareup.onlinestore.repository.CheckoutLinksRepository.MerchantInfoResult
import com.squareup.onlinestore.repository.CheckoutLinksRepository.PayLinksResult
import com.squareup.onlinestore.repository.CheckoutLinksRepository.UpdatePayLinkResult
import com.squareup.onlinestore.repository.PayLink.CustomAmount
import com.squareup.onlinestore.repository.PayLink.Donation
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.shared.catalog.Catalog
import com.squareup.shared.catalog.models.CatalogItem
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import javax.inject.Inject

/**
 * Server operations are keyed by merchantToken, and catalog operations go through cogs.
 * currencyCode is the fallback currency when a pay link has no fixed price, and the only currency
 * sent when an existing link is updated.
 */
class RealCheckoutLinksRepository @Inject constructor(
    accountStatusSettings: AccountStatusSettings,
    private val weeblySquareSyncService: WeeblySquareSyncService,
    private val multipassService: MultipassService,
    private val currencyCode: CurrencyCode,
    private val cogs: Cogs
) : CheckoutLinksRepository {

    /**
     * Read once, when the repository is built. If the account has no merchant token at that point,
     * every server-backed method below falls back to its default failure result for the life of
     * this instance.
     */
    private val merchantToken = accountStatusSettings.userSettings.merchantToken

    /**
     * A missing token and a failed request both give NetworkError, so callers cannot tell the two
     * apart.
     */
    override fun getMerchant(): Single<MerchantInfoResult> {
        return merchantToken?.let { merchantToken ->
            weeblySquareSyncService.getMerchant(merchantToken)
                .successOrFailure()
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> MerchantInfoResult.Success(it.response)
                        is SuccessOrFailure.ShowFailure -> MerchantInfoResult.NetworkError
                    }
                }
        } ?: Single.just(MerchantInfoResult.NetworkError)
    }

    /**
     * Success means exactly HTTP 204, so a 200 reply still yields false. Errors raised by the
     * request Single itself are not caught here and reach the caller, or the onErrorResumeNext in
     * createItemLink.
     */
    override fun syncItemWithSquareSync(merchantCatalogObjectToken: String): Single<Boolean> {
        return merchantToken?.let { merchantToken ->
            weeblySquareSyncService.syncItemWithWeebly(
                merchantCatalogObjectToken,
                EnableEcomAvailableRequestBody(merchantToken)
            )
                .map { it.code() == 204 }
        } ?: Single.just(false)
    }

    /**
     * Only a Fixed amount passes a price. BuyerControlled, or any other Amount, reaches the helper
     * as null and so becomes a buyer-controlled link.
     */
    override fun createPayLink(amount: Amount, name: String?): Single<CreatePayLinkResult> {
        return createPayLinkHelper(name, PAYMENT, (amount as? Fixed)?.price)
    }

    /**
     * Donations never carry a price, so the helper's default null amount makes them
     * buyer-controlled.
     */
    override fun createDonationLink(name: String): Single<CreatePayLinkResult> {
        return createPayLinkHelper(name, DONATION)
    }

    /**
     * Builds the request from three inputs. A null amount means buyer-controlled price, and name
     * is only treated as server-generated for PAYMENT links.
     */
    private fun createPayLinkHelper(
        name: String?,
        linkType: PayLinkType,
        amount: Money? = null
    ): Single<CreatePayLinkResult> {
        return merchantToken?.let { merchantToken ->
            val syncMerchantToken = merchantToken
            // The currency comes from the price when one is given, and otherwise from the injected
            // currencyCode. For example, a buyer-controlled link on a USD account sends "USD" with
            // amountMoney null.
            val amountCurr = amount?.currency_code?.name ?: currencyCode.name
            val amountCents = amount?.amount
            val isBuyerControlledPrice = amount == null
            // A donation with a null name still sends hasGeneratedName = false, because the
            // generated flag applies only to PAYMENT links.
            val hasGeneratedName = name == null && linkType == PAYMENT
            val payLinkReqBody = PayLinkReqBody(
                name = name,
                amountMoneyCurrency = amountCurr,
                amountMoney = amountCents,
                enabled = true,
                merchantToken = syncMerchantToken,
                hasBuyerControlledPrice = isBuyerControlledPrice,
                linkType = linkType,
                hasGeneratedName = hasGeneratedName
            )
            // Converted to a Maybe and back so that toSingle can supply OtherError if nothing is
            // emitted.
            weeblySquareSyncService.createPayLink(payLinkReqBody)
                .successOrFailure()
                .toMaybe()
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> {
                            val payLinkResponse = it.response
                            CreatePayLinkResult.Success(
                                payLinkId = payLinkResponse.id,
                                name = payLinkResponse.name
                            )
                        }
                        is SuccessOrFailure.ShowFailure -> processCreatePayLinkError(it)
                    }
                }
                .toSingle(CreatePayLinkResult.OtherError)
        } ?: Single.just(CreatePayLinkResult.OtherError)
    }

    /**
     * HTTP 422 from the server is read as a duplicate link (AlreadyExists). Every other failure,
     * whether a client error, server error or network error, becomes OtherError.
     */
    private fun processCreatePayLinkError(
        responseFailure: SuccessOrFailure.ShowFailure<PayLinkResponse>
    ): CreatePayLinkResult {
        return if ((responseFailure.received as? ReceivedResponse.Error.ClientError)
            ?.statusCode == 422
        ) {
            CreatePayLinkResult.AlreadyExists
        } else {
            CreatePayLinkResult.OtherError
        }
    }

    /**
     * Sends the edited link and rebuilds a PayLink from the server's reply, not from the input, so
     * the caller gets the server's view of amount, name and enabled state.
     */
    override fun updatePayLink(payLink: PayLink): Single<UpdatePayLinkResult> {
        return merchantToken?.let { merchantToken ->
            val payLinkReqBody = payLink.toPayLinkReqBody(merchantToken)
            weeblySquareSyncService.updatePayLink(payLink.id, payLinkReqBody)
                .successOrFailure()
                .toMaybe()
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> {
                            val payLinkResponse = it.response
                            // PAYMENT replies become CustomAmount and DONATION replies become
                            // Donation. The reply is checked in the same way
                            // processPayLinkResponse checks listed links.
                            when (payLinkResponse.linkType) {
                                PAYMENT -> {
                                    val amount =
                                        if (payLinkResponse.hasBuyerControlledPrice) {
                                            Amount.BuyerControlled
                                        } else {
                                            // A fixed-price reply with no amountMoney cannot form
                                            // a Fixed amount, so return@map ends the lambda with
                                            // OtherError.
                                            val amountMoney = payLinkResponse.amountMoney
                                                ?: return@map UpdatePayLinkResult.OtherError
                                            // CurrencyCode.valueOf throws IllegalArgumentException
                                            // for a currency name the enum does not know. That
                                            // case is turned into OtherError rather than failing
                                            // the stream.
                                            try {
                                                Fixed(
                                                    of(
                                                        CurrencyCode.valueOf(payLinkResponse.amountCurrency),
                                                        amountMoney
                                                    )
                                                )
                                            } catch (e: IllegalArgumentException) {
                                                return@map UpdatePayLinkResult.OtherError
                                            }
                                        }
                                    UpdatePayLinkResult.Success(
                                        CustomAmount(
                                            id = payLinkResponse.id,
                                            name = payLinkResponse.name,
                                            amount = amount,
                                            enabled = payLinkResponse.enabled,
                                            hasGeneratedName = payLinkResponse.hasGeneratedName
                                        )
                                    )
                                }
                                DONATION -> {
                                    // A donation reply that claims a fixed price does not fit the
                                    // Donation model, which has no amount, so it is rejected.
                                    if (!payLinkResponse.hasBuyerControlledPrice) {
                                        UpdatePayLinkResult.OtherError
                                    } else {
                                        UpdatePayLinkResult.Success(
                                            Donation(
                                                id = payLinkResponse.id,
                                                name = payLinkResponse.name,
                                                enabled = payLinkResponse.enabled,
                                                hasGeneratedName = payLinkResponse.hasGeneratedName
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        is SuccessOrFailure.ShowFailure -> processUpdatePayLinkError(it)
                    }
                }
                .toSingle(UpdatePayLinkResult.OtherError)
        } ?: Single.just(UpdatePayLinkResult.OtherError)
    }

    /**
     * Same 422 to AlreadyExists rule as processCreatePayLinkError, but typed for updates.
     */
    private fun processUpdatePayLinkError(
        responseFailure: SuccessOrFailure.ShowFailure<PayLinkResponse>
    ): UpdatePayLinkResult {
        return if ((responseFailure.received as? ReceivedResponse.Error.ClientError)
            ?.statusCode == 422
        ) {
            UpdatePayLinkResult.AlreadyExists
        } else {
            UpdatePayLinkResult.OtherError
        }
    }

    /**
     * Returns the response's isSuccessful flag. Both an unsuccessful status and a stream error
     * collapse to false.
     */
    override fun deletePayLink(payLinkId: String): Single<Boolean> {
        return merchantToken?.let { merchantToken ->
            val payLinkReqBody = DeletePayLinkReqBody(payLinkId, merchantToken)
            weeblySquareSyncService.deletePayLink(payLinkId, payLinkReqBody)
                .map { it.isSuccessful }
                .onErrorReturn { false }
        } ?: Single.just(false)
    }

    /**
     * page and perPageCount are passed through without checks. The result reports the page the
     * server says it returned.
     */
    override fun getPayLinks(
        page: Int,
        perPageCount: Int,
        linkTypes: List<PayLinkType>
    ): Single<PayLinksResult> {
        return merchantToken?.let {
            // linkTypes are sent as one comma-separated string of enum names, e.g. listOf(PAYMENT,
            // DONATION) becomes "PAYMENT,DONATION".
            weeblySquareSyncService.getPayLinks(
                merchantToken = it,
                page = page,
                perPageCount = perPageCount,
                linkTypes = linkTypes.joinToString(separator = ",") { linkType ->
                    linkType.name
                }
            )
                .successOrFailure()
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> {
                            val payLinksResponse = it.response
                            val payLinks = mutableListOf<PayLink>()
                            // All-or-nothing: if processPayLinkResponse rejects any single entry,
                            // return@map discards the whole page and returns Error.
                            payLinksResponse.data.forEach { payLinkResponse ->
                                val payLink = processPayLinkResponse(payLinkResponse)
                                    ?: return@map PayLinksResult.Error
                                payLinks += payLink
                            }
                            // hasNextPage is true whenever the server supplies a next page URL.
                            // Its value is not otherwise used.
                            PayLinksResult.Success(
                                payLinks = payLinks.toList(),
                                currentPage = payLinksResponse.currentPage,
                                hasNextPage = payLinksResponse.nextPageUrl != null
                            )
                        }
                        is SuccessOrFailure.ShowFailure -> PayLinksResult.Error
                    }
                }
        } ?: Single.just(PayLinksResult.Error)
    }

    /**
     * Returns null, for the caller to treat as an error, when a fixed-price PAYMENT entry lacks
     * amountMoney or has an unknown currency name. DONATION entries are accepted without checking
     * hasBuyerControlledPrice, unlike the check in updatePayLink.
     */
    private fun processPayLinkResponse(payLinkResponse: PayLinkResponse): PayLink? {
        return when (payLinkResponse.linkType) {
            PAYMENT -> {
                CustomAmount(
                    id = payLinkResponse.id,
                    name = payLinkResponse.name,
                    amount = if (!payLinkResponse.hasBuyerControlledPrice) {
                        val amountMoney =
                            payLinkResponse.amountMoney ?: return null
                        try {
                            Fixed(
                                of(
                                    CurrencyCode.valueOf(payLinkResponse.amountCurrency),
                                    amountMoney
                                )
                            )
                        } catch (e: IllegalArgumentException) {
                            return null
                        }
                    } else {
                        BuyerControlled
                    },
                    enabled = payLinkResponse.enabled,
                    hasGeneratedName = payLinkResponse.hasGeneratedName
                )
            }
            DONATION -> {
                Donation(
                    id = payLinkResponse.id,
                    name = payLinkResponse.name,
                    enabled = payLinkResponse.enabled,
                    hasGeneratedName = payLinkResponse.hasGeneratedName
                )
            }
        }
    }

    /**
     * Two requests run in sequence. First an identity token is obtained from the multipass
     * session, then it is sent with the merchant token to ask whether the merchant already exists.
     */
    override fun merchantExists(): Single<MerchantExistsResult> {
        return merchantToken?.let { merchantToken ->
            multipassService.createIdentityTokenFromSession()
                .successOrFailure()
                .toMaybe()
                .flatMap {
                    // A failed identity-token request becomes an empty Maybe. The merchant-exists
                    // call is then skipped, and toSingle below turns the empty result into Error.
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> Maybe.just(it.response.identity_token)
                        is SuccessOrFailure.ShowFailure -> Maybe.empty<String>()
                    }
                }
                .flatMap {
                    checkIfMerchantExists(merchantToken, it)
                }
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> {
                            handleMerchantExistsSuccess(it.response)
                        }
                        is SuccessOrFailure.ShowFailure -> MerchantExistsResult.Error
                    }
                }
                .toSingle(MerchantExistsResult.Error)
        } ?: Single.just(MerchantExistsResult.Error)
    }

    /**
     * Wraps the server call as a Maybe so it can join the flatMap chain in merchantExists.
     */
    private fun checkIfMerchantExists(
        merchantToken: String?,
        pasetoToken: String
    ): Maybe<SuccessOrFailure<MerchantExistsResponse>> {
        return weeblySquareSyncService.merchantExists(
            MerchantExistsReqBody(merchantToken, pasetoToken)
        )
            .successOrFailure()
            .toMaybe()
    }

    private fun handleMerchantExistsSuccess(
        response: MerchantExistsResponse
    ): MerchantExistsResult {
        // exists is checked before eligible, so a reply with exists = true and eligible = false
        // still gives Exists. NotEligible needs both flags to be false.
        return when {
            response.exists -> MerchantExistsResult.Exists
            response.eligible -> MerchantExistsResult.Eligible
            else -> MerchantExistsResult.NotEligible
        }
    }

    /**
     * The server's settings are passed through unchanged inside Success. Any failure gives Error.
     */
    override fun getDTCSettings(): Single<DTCSettingsResult> {
        return merchantToken?.let { merchantToken ->
            weeblySquareSyncService.getDTCSettings(merchantToken)
                .successOrFailure()
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> DTCSettingsResult.Success(it.response)
                        is SuccessOrFailure.ShowFailure -> DTCSettingsResult.Error
                    }
                }
        } ?: Single.just(DTCSettingsResult.Error)
    }

    /**
     * The four arguments are copied into the request body as they are. hasValidAddress is sent
     * inside the validations object, not at the top level.
     */
    override fun setDTCSettings(
        chargeUsTaxes: Boolean,
        flatShippingFee: Long,
        locationId: String,
        hasValidAddress: Boolean
    ): Single<DTCSettingsResult> {
        return merchantToken?.let {
            weeblySquareSyncService.setDTCSettings(
                DTCSettingsRequestBody(
                    shouldChargeTaxes = chargeUsTaxes,
                    shippingFlatRateFee = flatShippingFee,
                    defaultLocationId = locationId,
                    validations = DTCSettingsValidations(hasValidAddress = hasValidAddress),
                    merchantToken = it
                )
            )
                .successOrFailure()
                .map {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> DTCSettingsResult.Success(it.response)
                        is SuccessOrFailure.ShowFailure -> DTCSettingsResult.Error
                    }
                }
        } ?: Single.just(DTCSettingsResult.Error)
    }

    /**
     * Runs a catalog sync before reading, so the list reflects the latest synced catalog. A sync
     * that reports an error, or any exception in the chain, gives Error.
     */
    override fun getItemizedLinks(
        eligibleOnly: Boolean,
        searchKeyword: String
    ): Single<ItemizedLinksResult> {
        return cogs.syncAsSingle()
            .map { syncResult -> syncResult.error == null }
            .flatMap<ItemizedLinksResult> { synced ->
                if (!synced) {
                    Single.just(ItemizedLinksResult.Error)
                } else {
                    // Filters apply in order. eligibleOnly = false keeps every item, and the name
                    // match ignores case, so the keyword "mug" matches an item named "Coffee Mug".
                    cogs.asSingle { local ->
                        ItemizedLinksResult.Success(
                            local.readAllItems()
                                .filter { item -> !eligibleOnly || item.isEcomAvailable }
                                .filter { item -> item.name.contains(searchKeyword, ignoreCase = true) }
                        )
                    }
                }
            }
            .onErrorReturn { ItemizedLinksResult.Error }
    }

    /**
     * Emits the item token on success. It completes empty when the item cannot be written, found
     * or synced.
     */
    override fun createItemLink(itemLinkType: ItemLinkType): Maybe<String> {
        return when (itemLinkType) {
            is NewItem -> {
                // A new item is created locally with ecom availability already on. It is written
                // before the catalog sync so that the sync carries it.
                cogs.asSingle { local ->
                    val item = CatalogItem.Builder()
                        .setName(itemLinkType.name)
                        .setEcomAvailable(true)
                        .build()
                    local.write(listOf(item), emptyList())
                    // This id is what is later passed to syncItemWithSquareSync as the catalog
                    // object token, and what is emitted on success.
                    item.id
                }
                    .toMaybe()
                    .flatMap { itemId ->
                        cogs.syncAsSingle().toMaybe().flatMap { syncResult ->
                            if (syncResult.error == null) Maybe.just(itemId) else Maybe.empty()
                        }
                    }.flatMap { itemId ->
                        syncItemWithSquareSync(itemId).toMaybe()
                            .filter { it }
                            .map { itemId }
                    }
            }
            is ExistingItem -> {
                // An existing item is looked up by the given token. If updateEcomAvailable cannot
                // find it, the filter below ends the chain empty with no sync.
                val merchantToken = itemLinkType.merchantCatalogObjectToken
                cogs.asSingle { local ->
                    updateEcomAvailable(
                        local,
                        merchantToken,
                        true
                    )
                }.toMaybe().filter { it }
                    .flatMap { cogs.syncAsSingle().toMaybe() }
                    .map { it.error == null }
                    .filter { it }
                    .flatMap {
                        // Both a false result from syncItemWithSquareSync and a stream error from
                        // it end up in the onErrorResumeNext fallback below. The false case gets
                        // there through the IllegalStateException raised on the next lines.
                        syncItemWithSquareSync(merchantToken).toMaybe()
                            .flatMap { synced ->
                                if (synced) {
                                    Maybe.just(merchantToken)
                                } else {
                                    Maybe.error<String>(IllegalStateException())
                                }
                            }
                    }
                    // With existing items, if sync-ing with Weebly doesn't succeed, we disable eligibility
                    .onErrorResumeNext(Function<Throwable, Maybe<String>> {
                        // The fallback turns the flag off locally and syncs again, then completes
                        // empty, so the caller gets no token. A failed catalog sync earlier in the
                        // chain completes empty without reaching this fallback.
                        disableEcomAvailable(
                            merchantToken
                        )
                    })
            }
        }
    }

    /**
     * Reverses createItemLink for one item. Returns true only when the item is found, the catalog
     * sync reports no error, and syncItemWithSquareSync returns true. Every other outcome,
     * including exceptions, gives false.
     */
    override fun disableItemLink(merchantCatalogObjectToken: String): Single<Boolean> {
        return cogs.asSingle { local ->
            updateEcomAvailable(
                local,
                merchantCatalogObjectToken,
                false
            )
        }
            .toMaybe()
            .filter { it }
            .flatMap { cogs.syncAsSingle().toMaybe() }
            .map { it.error == null }
            .filter { it }
            .flatMap { syncItemWithSquareSync(merchantCatalogObjectToken).toMaybe().filter { it } }
            .toSingle(false)
            .onErrorReturn { false }
    }

    /**
     * Clears ecom availability and syncs the catalog, then always completes empty whatever the
     * sync result. This lets it stand in directly for the failed branch of createItemLink.
     */
    internal fun disableEcomAvailable(merchantCatalogObjectToken: String): Maybe<String> {
        return cogs.asSingle { local ->
            updateEcomAvailable(
                local,
                merchantCatalogObjectToken,
                false
            )
        }
            .toMaybe()
            .filter { it }
            .flatMap { cogs.syncAsSingle().toMaybe() }
            .map { it.error == null }
            .flatMap { Maybe.empty<String>() }
    }

    /**
     * Returns whether the item was found. When it was, a copy of the stored item with only the
     * ecom flag changed is written back, with an empty second list passed to write. It must run
     * inside a cogs.asSingle block, which supplies local.
     */
    private fun updateEcomAvailable(
        local: Catalog.Local,
        merchantCatalogObjectToken: String,
        ecomAvailable: Boolean
    ): Boolean {
        val item =
            local.findByTokenOrNull(CatalogItem::class.java, merchantCatalogObjectToken)
        return if (item != null) {
            local.write(
                listOf(
                    CatalogItem.Builder(item)
                        .setEcomAvailable(ecomAvailable)
                        .build()
                ),
                emptyList()
            )
            true
        } else {
            false
        }
    }

    /**
     * Emits the display name from the settings reply. It completes empty on a failed request or a
     * missing merchant token, so callers cannot tell these apart.
     */
    override fun getCustomerFacingName(): Maybe<String> {
        return merchantToken?.let {
            weeblySquareSyncService.getSocSettings(it)
                .successOrFailure()
                .flatMapMaybe {
                    when (it) {
                        is SuccessOrFailure.HandleSuccess -> Maybe.just(it.response.displayName)
                        is SuccessOrFailure.ShowFailure -> Maybe.empty<String>()
                    }
                }
        } ?: Maybe.empty()
    }

    /**
     * true only when the save request succeeds. A ShowFailure, a stream error or a missing token
     * all give false.
     */
    override fun saveCustomerFacingName(name: String): Single<Boolean> {
        return merchantToken?.let {
            weeblySquareSyncService.saveSocSettings(
                SocSettingsReqBody(
                    merchantToken = it,
                    displayName = name
                )
            )
                .successOrFailure()
                .map { it is SuccessOrFailure.HandleSuccess }
                .onErrorReturn { false }
        } ?: Single.just(false)
    }

    /**
     * Always sends the injected currencyCode, not the currency stored in a Fixed price. A
     * BuyerControlled amount sends amountMoney null, and a Donation is always sent as
     * buyer-controlled with no amount.
     */
    private fun PayLink.toPayLinkReqBody(merchantToken: String): PayLinkReqBody {
        return when (this) {
            is CustomAmount -> PayLinkReqBody(
                name = name,
                amountMoneyCurrency = currencyCode.name,
                amountMoney = (amount as? Fixed)?.price?.amount,
                enabled = enabled,
                merchantToken = merchantToken,
                hasBuyerControlledPrice = amount is BuyerControlled,
                linkType = PAYMENT,
                hasGeneratedName = hasGeneratedName
            )
            is Donation -> PayLinkReqBody(
                name = name,
                amountMoneyCurrency = currencyCode.name,
                amountMoney = null,
                enabled = enabled,
                merchantToken = merchantToken,
                hasBuyerControlledPrice = true,
                linkType = DONATION,
                hasGeneratedName = hasGeneratedName
            )
        }
    }
}
