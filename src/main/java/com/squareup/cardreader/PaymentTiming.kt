package com.squareup.cardreader

import kotlinx.serialization.Serializable

/**
 * Represents a timing record, or the time it took to do something
 */
@Serializable
class PaymentTiming(val label: String, val deltaMS: Int)
