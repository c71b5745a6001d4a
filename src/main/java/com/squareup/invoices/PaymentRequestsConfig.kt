/*
 * Classifies an ordered list of payment requests into plan shapes from the list size, the first
 * entry's kind and the amount type or installment status of the rest.
 */
package com.squareup.invoices

import com.squareup.protos.client.invoice.PaymentRequest
import com.squareup.protos.client.invoice.PaymentRequest.AmountType

fun List<PaymentRequest>.isDepositRemainder(): Boolean =
    this.size == 2 && this[0].isDepositRequest() &&
        this[1].amount_type === AmountType.REMAINDER

fun List<PaymentRequest>.isFull(): Boolean =
    this.size == 1 && this[0].amount_type === AmountType.REMAINDER

/**
 * The size check ensures a non-empty list, so reduce cannot throw; deposit, installment,
 * installment gives true.
 */
fun List<PaymentRequest>.isDepositInstallment(): Boolean =
    this.size >= 3 && this.mapIndexed { index, paymentRequest ->
        if (index == 0) paymentRequest.isDepositRequest() else paymentRequest.isInstallment()
    }.reduce { acc, b -> acc && b }

fun List<PaymentRequest>.isInstallments(): Boolean =
    this.size >= 2 && this.all { it.isInstallment() }

fun List<PaymentRequest>.containsInstallments(): Boolean =
    this.any { it.isInstallment() }
