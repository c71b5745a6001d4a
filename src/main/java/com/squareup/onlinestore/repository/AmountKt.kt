/*
 * Wraps a Money in Amount.Fixed to use it as a fixed price.
 */
@file:JvmName("AmountKt")

package com.squareup.onlinestore.repository

import com.squareup.protos.common.Money

fun Money.asFixedAmount(): Amount.Fixed = Amount.Fixed(this)
