/*
 * Test returns its input, so filters keep only true values.
 */
package com.squareup.ui.crm.edit

import io.reactivex.functions.Predicate

internal object BooleanIdentityPredicate : Predicate<Boolean> {
  override fun test(it: Boolean) = it
}
