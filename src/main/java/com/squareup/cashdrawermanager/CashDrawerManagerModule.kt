/*
 * Binds RealCashDrawerManager as CashDrawerManager through an internal binding marked
 * PublishedApi.
 */
package com.squareup.cashdrawermanager

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class CashDrawerManagerModule {

  @Binds
  @PublishedApi
  internal abstract fun bindManager(realCashDrawerManager: RealCashDrawerManager): CashDrawerManager
}
