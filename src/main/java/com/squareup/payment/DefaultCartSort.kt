/*
 * Orders cart items by creation date, then item name, then voided state, through a shared
 * Comparator exposed as a static field to Java.
 */
package com.squareup.payment

import com.squareup.checkout.CartItem
import java.util.Comparator
import java.util.Date
import kotlin.jvm.JvmField

class DefaultCartSort {
  companion object {
    @JvmField
    val Comparator: Comparator<CartItem> = object : Comparator<CartItem> {
      override fun compare(
        lhs: CartItem,
        rhs: CartItem
      ): Int = sortCompare(
          lhs.createdAt, lhs.itemName, lhs.isVoided,
          rhs.createdAt, rhs.itemName, rhs.isVoided
      )
    }

    internal fun sortCompare(
      lhsDate: Date?,
      lhsName: String?,
      lhsVoided: Boolean,
      rhsDate: Date?,
      rhsName: String?,
      rhsVoided: Boolean
    ): Int {
      var result = 0
      // A null left date leaves the result at 0, so the name decides. A non-null left date sorts
      // after a null right date.
      if (lhsDate != null) {
        result = if (rhsDate != null) lhsDate.compareTo(rhsDate!!) else 1
      }
      if (result == 0 && lhsName != null) {
        result = if (rhsName != null) lhsName.compareTo(rhsName!!) else 1
      }
      // On a full tie a voided item sorts first: left voided and right not gives -1.
      return if (result == 0 && lhsVoided != rhsVoided)
        if (lhsVoided) -1 else 1
      else
        result
    }
  }
}
