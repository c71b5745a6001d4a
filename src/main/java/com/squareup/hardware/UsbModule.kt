/*
 * Adds UsbAttachedActivityEnabler to the set of Scoped objects bound under ForScope(AppScope), so
 * it joins whatever consumes that set.
 */
package com.squareup.hardware

import com.squareup.dagger.AppScope
import com.squareup.dagger.ForScope
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.mortar.Scoped

@Module
abstract class UsbModule {

  @ForScope(AppScope::class)
  @IntoSet
  @Binds
  abstract fun bindUsbAttachedActivityEnabler(usbAttachedActivityEnabler: UsbAttachedActivityEnabler): Scoped
}
