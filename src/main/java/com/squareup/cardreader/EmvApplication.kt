package com.squareup.cardreader

import kotlinx.serialization.Serializable

/**
 * An EMV application on a card.
 *
 * @param adfName identifies an application
 * @param label name of the application that corresponds
 */
@Serializable
data class EmvApplication(val adfName: ByteArray, val label: String)
