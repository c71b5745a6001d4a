/*
 * An Rx function that ignores its Unit input and always returns the reader-state collection it was
 * built with.
 */
package com.squareup.tenderpayment

import com.squareup.ui.settings.paymentdevices.ReaderState

import io.reactivex.functions.Function

internal class StatesProvider(
  private val states: Collection<ReaderState>
) : Function<Unit, Collection<ReaderState>> {
  override fun apply(it: Unit) = states
}
