/*
 * Dagger module that binds MoneyFormatter, so anything that asks for a Formatter<Money> receives
 * it.
 */
package com.squareup.money

import com.squareup.protos.common.Money
import com.squareup.text.Formatter
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class MoneyFormatterModule {
  /**
   * Binds [MoneyFormatter] as the [Formatter] for [Money].
   */
  @Binds
  @PublishedApi
  internal abstract fun bindMoneyFormatter(moneyFormatter: MoneyFormatter): Formatter<Money>
}
