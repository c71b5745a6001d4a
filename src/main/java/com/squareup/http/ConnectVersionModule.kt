/*
 * Supplies the fixed Connect API version string bound under the ConnectVersion qualifier.
 */
package com.squareup.http

import dagger.Provides
import kotlin.jvm.JvmStatic

@dagger.Module
internal object ConnectVersionModule {
  @Provides
  @ConnectVersion
  @JvmStatic
  internal fun provideConnectVersion(): String = "2020-03-25"
}
