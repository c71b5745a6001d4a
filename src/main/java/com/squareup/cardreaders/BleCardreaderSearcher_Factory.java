/*
 * Supplies BleCardreaderSearcher objects, each built around a WirelessSearcher taken from the
 * provider at the moment get is called; create wraps a provider and newInstance takes a ready
 * searcher.
 */
package com.squareup.cardreaders;

import com.squareup.blescan.WirelessSearcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleCardreaderSearcher_Factory implements Factory<BleCardreaderSearcher> {
  private final Provider<WirelessSearcher> wirelessSearcherProvider;

  public BleCardreaderSearcher_Factory(Provider<WirelessSearcher> wirelessSearcherProvider) {
    this.wirelessSearcherProvider = wirelessSearcherProvider;
  }

  @Override
  public BleCardreaderSearcher get() {
    // A new searcher is built on every call; the WirelessSearcher inside may still be shared if
    // its provider is scoped.
    return new BleCardreaderSearcher(wirelessSearcherProvider.get());
  }

  public static BleCardreaderSearcher_Factory create(Provider<WirelessSearcher> wirelessSearcherProvider) {
    return new BleCardreaderSearcher_Factory(wirelessSearcherProvider);
  }

  public static BleCardreaderSearcher newInstance(WirelessSearcher wirelessSearcher) {
    return new BleCardreaderSearcher(wirelessSearcher);
  }
}
