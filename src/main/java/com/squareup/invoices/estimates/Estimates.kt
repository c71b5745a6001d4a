/*
 * Converts between invoice payment methods and estimate delivery methods, and reads or replaces
 * the cart of one estimate package by its index.
 */
package com.squareup.invoices.estimates

import com.squareup.protos.client.bills.Cart
import com.squareup.protos.client.estimate.Estimate
import com.squareup.protos.client.estimate.Estimate.DeliveryMethod
import com.squareup.protos.client.invoice.Invoice.PaymentMethod
import com.squareup.protos.client.invoice.Invoice.PaymentMethod.CARD_ON_FILE
import com.squareup.protos.client.invoice.Invoice.PaymentMethod.EMAIL
import com.squareup.protos.client.invoice.Invoice.PaymentMethod.SHARE_LINK
import com.squareup.protos.client.invoice.Invoice.PaymentMethod.SMS
import com.squareup.protos.client.invoice.Invoice.PaymentMethod.UNKNOWN_METHOD
import com.squareup.protos.client.invoice.Invoice.PaymentMethod.UNSELECTED

/**
 * Convert a [PaymentMethod] to a [DeliveryMethod].
 *
 * Only [PaymentMethod.UNKNOWN_METHOD], [PaymentMethod.UNSELECTED], [PaymentMethod.EMAIL],
 * and [PaymentMethod.SHARE_LINK] are allowed. Other PaymentMethods throw an
 * IllegalArgumentException.
 */
@Throws(IllegalArgumentException::class)
fun PaymentMethod.toDeliveryMethod(): DeliveryMethod =
    when (this) {
      UNKNOWN_METHOD -> DeliveryMethod.UNKNOWN_METHOD
      UNSELECTED -> DeliveryMethod.UNSELECTED
      EMAIL -> DeliveryMethod.EMAIL
      SHARE_LINK -> DeliveryMethod.SHARE_LINK
      // These two invoice methods have no delivery counterpart, so conversion throws instead of
      // choosing a default.
      CARD_ON_FILE, SMS -> {
        throw IllegalArgumentException("Can't convert PaymentMethod $this to a DeliveryMethod.")
      }
    }

/**
 * Each branch maps to the payment method of the same name, so passing the result to
 * toDeliveryMethod returns the original value.
 */
fun DeliveryMethod.toPaymentMethod(): PaymentMethod {
  return when (this) {
    DeliveryMethod.UNKNOWN_METHOD -> PaymentMethod.UNKNOWN_METHOD
    DeliveryMethod.UNSELECTED -> PaymentMethod.UNSELECTED
    DeliveryMethod.EMAIL -> PaymentMethod.EMAIL
    DeliveryMethod.SHARE_LINK -> PaymentMethod.SHARE_LINK
  }
}

/**
 * An index outside packages throws; the default 0 reads the first package.
 */
fun Estimate.getCart(packageIndex: Int = 0): Cart = packages[packageIndex].cart

fun Estimate.Builder.setCart(
  packageIndex: Int = 0,
  cart: Cart
) = apply {
  val `package` = packages[packageIndex]
  // Copies the list, replaces only the indexed package with a rebuilt one carrying the new cart,
  // and assigns the copy back; apply returns the builder for chaining.
  packages = packages.toMutableList().apply {
    this[packageIndex] = `package`.newBuilder()
        .cart(cart)
        .build()
  }
}

val Estimate.isMultiPackage
  get() = packages.size > 1
