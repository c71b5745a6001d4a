package com.squareup.onlinestore.repository

import io.reactivex.functions.Function

/** Maps errors from [CheckoutLinksRepository.saveCustomerFacingName] to `false`. */
internal object SaveCustomerFacingNameErrorMapper : Function<Throwable, Boolean> {
  /**
   * This swallows the throwable, so a failed save reports false, not an error.
   */
  override fun apply(it: Throwable): Boolean = false
}
