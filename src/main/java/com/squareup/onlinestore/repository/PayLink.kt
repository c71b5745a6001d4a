/*
 * Models two kinds of pay link that share id, name, enabled state and a generated-name flag, each
 * subclass overriding those shared properties.
 */
package com.squareup.onlinestore.repository

sealed class PayLink(
  open val id: String,
  open val name: String,
  open val enabled: Boolean,
  open val hasGeneratedName: Boolean
) {

  data class CustomAmount(
    override val id: String,
    override val name: String,
    val amount: Amount,
    override val enabled: Boolean,
    override val hasGeneratedName: Boolean
  ) : PayLink(id, name, enabled, hasGeneratedName)

  /**
   * Unlike CustomAmount, a Donation carries no Amount field.
   */
  data class Donation(
    override val id: String,
    override val name: String,
    override val enabled: Boolean,
    override val hasGeneratedName: Boolean
  ) : PayLink(id, name, enabled, hasGeneratedName)
}
