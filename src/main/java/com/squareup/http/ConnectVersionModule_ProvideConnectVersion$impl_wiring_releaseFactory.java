/*
 * Supplies the Connect version string from ConnectVersionModule through a stateless Factory,
 * handing every caller one shared instance.
 */
package com.squareup.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectVersionModule_ProvideConnectVersion$impl_wiring_releaseFactory implements Factory<String> {
  @Override
  public String get() {
    return provideConnectVersion$impl_wiring_release();
  }

  public static ConnectVersionModule_ProvideConnectVersion$impl_wiring_releaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideConnectVersion$impl_wiring_release() {
    // checkNotNull throws with this message if the module returns null, so get() never yields
    // null.
    return Preconditions.checkNotNull(ConnectVersionModule.provideConnectVersion$impl_wiring_release(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The holder class is initialized on first use of INSTANCE, so the instance is created lazily
   * and only once.
   */
  private static final class InstanceHolder {
    private static final ConnectVersionModule_ProvideConnectVersion$impl_wiring_releaseFactory INSTANCE = new ConnectVersionModule_ProvideConnectVersion$impl_wiring_releaseFactory();
  }
}
