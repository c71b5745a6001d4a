/*
 * Builds TenderInfo values from transaction-list tender records, converting each field through the
 * shared tender type, brand and entry-method extensions.
 */
package com.squareup.transactionhistory.mappings

import com.squareup.protos.transactionsfe.ListTransactionsResponse
import com.squareup.transactionhistory.TenderInfo

fun ListTransactionsResponse.Transaction.TenderInformation.toTenderInfo(): TenderInfo {
    return TenderInfo(
            type = tender_type.toTenderType(),
            cardBrand = card_brand.toCardBrand(),
            felicaBrand = felica_brand.toFelicaBrand(),
            cardEntryMethod = entry_method.toCardEntryMethod()
    )
}

/**
 * A null list yields an empty list rather than null, and map keeps the tenders in their original
 * order.
 */
fun List<ListTransactionsResponse.Transaction.TenderInformation>?.toTenderInfo(): List<TenderInfo> {
    return this?.map { it.toTenderInfo() } ?: emptyList()
}
