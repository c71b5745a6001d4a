/*
 * Indexes the injected tender option factories by their key once, at construction, and answers
 * lookups from that index. An unknown key throws instead of returning null.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionFactory
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionMap
import com.squareup.checkoutflow.selecttender.tenderoption.UpdatedTenderOption
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.ForScope
import javax.inject.Inject

class RealTenderOptionMap @Inject constructor(
  @ForScope(ActivityScope::class) private val tenderOptionFactories: Set<@JvmSuppressWildcards TenderOptionFactory>
) : TenderOptionMap {
  /**
   * If two factories share a key, associateBy keeps the last one in the set's iteration order.
   */
  private val mapOfTenderOptions = tenderOptionFactories.associateBy(
      { it.tenderOptionKey },
      { it.tenderOption }
  )

  override fun getTenderOption(tenderOptionKey: TenderOption.TenderOptionKey): UpdatedTenderOption {
    // error throws IllegalStateException with the missing key in its message.
    return mapOfTenderOptions[tenderOptionKey] ?: error(
        "No matching tender option found in TenderOptionMap for $tenderOptionKey"
    )
  }
}
