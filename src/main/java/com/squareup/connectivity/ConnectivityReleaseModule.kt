/*
 * Dagger bindings that supply RealConnectivityMonitor both as the ConnectivityMonitor and as a
 * Scoped entry in the AppScope-qualified set, and RealInternetStatusMonitor as the
 * InternetStatusMonitor.
 */
package com.squareup.connectivity

import com.squareup.dagger.AppScope
import com.squareup.dagger.ForScope
import com.squareup.internet.InternetStatusMonitor
import com.squareup.internet.RealInternetStatusMonitor
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.mortar.Scoped

@Module
abstract class ConnectivityReleaseModule {
  @Binds
  abstract fun bindRealConnectivityMonitor(monitor: RealConnectivityMonitor): ConnectivityMonitor
  /**
   * The multibinding adds to, rather than replaces, the app-scope set of Scoped objects.
   */
  @Binds @IntoSet @ForScope(AppScope::class)
  abstract fun bindRealConnectivityMonitorToAppScoped(monitor: RealConnectivityMonitor): Scoped
  @Binds
  abstract fun bindRealInternetStatusMonitor(realInternetStatusMonitor: RealInternetStatusMonitor): InternetStatusMonitor
}
