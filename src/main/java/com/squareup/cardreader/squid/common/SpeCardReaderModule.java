/*
 * Supplies the card-reader-scope bindings for a reader reached over RPC rather than a local radio:
 * the connection type, an SpeBackend built on the native interface, an initializer whose hooks do
 * nothing, Bluetooth utilities that report no support, and a null reader address and name. Each
 * provider is scoped to CardReaderScope, so one scope gets one instance of each, and the
 * LcrBackend binding hands out the same SpeBackend object that the SpeBackend binding created.
 */
package com.squareup.cardreader.squid.common;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

import com.squareup.cardreader.BluetoothUtils;
import com.squareup.cardreader.CardReaderFactory;
import com.squareup.cardreader.CardReaderInfo;
import com.squareup.cardreader.CardReaderScope;
import com.squareup.cardreader.LcrBackend;
import com.squareup.cardreader.ReaderAddress;
import com.squareup.cardreader.ReaderName;
import com.squareup.cardreader.WirelessConnection;
import com.squareup.cardreader.lcr.CardreaderNativeInterface;
import com.squareup.cardreaders.CardreaderIdentifier;
import com.squareup.dagger.SingleIn;

import dagger.Provides;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public abstract class SpeCardReaderModule {

  @Provides @SingleIn(CardReaderScope.class) static
  CardReaderInfo.ConnectionType provideConnectionType() {
    return CardReaderInfo.ConnectionType.RPC;
  }

  @Provides @SingleIn(CardReaderScope.class)
  static SpeBackend provideX2Backend(CardreaderNativeInterface nativeInterface) {
    return new SpeBackend(nativeInterface);
  }

  /**
   * Both lifecycle hooks are empty, so setting up or tearing down the reader graph has no side
   * effects for this kind of reader.
   */
  @Provides @SingleIn(CardReaderScope.class)
  static CardReaderFactory.CardReaderGraphInitializer provideCardReaderGraphInitializer() {
    return new CardReaderFactory.CardReaderGraphInitializer() {
      @Override
      public void initialize() {
        // No-op
      }

      @Override
      public void destroy() {
        // No-op
      }
    };
  }

  @Provides @SingleIn(CardReaderScope.class)
  static BluetoothUtils provideFakeBluetoothUtils() {
    return new NoOpBluetoothUtils();
  }

  /**
   * No device address is bound here, so anything injecting this qualified string must accept null.
   */
  @Provides @Nullable @ReaderAddress @SingleIn(CardReaderScope.class)
  static String provideCardReaderAddress() {
    return null;
  }

  /**
   * As with the address, the reader name is always null in this scope.
   */
  @Provides @Nullable @ReaderName @SingleIn(CardReaderScope.class)
  static String provideCardReaderName() {
    return null;
  }

  /**
   * Rebinds the scoped SpeBackend as LcrBackend, so code that injects either type shares the one
   * instance per scope.
   */
  @Provides @SingleIn(CardReaderScope.class)
  static LcrBackend provideLcrBackend(SpeBackend backend) {
    return backend;
  }

  /**
   * Every capability query answers false and bondedDevicesCount answers 0, so callers see a device
   * without Bluetooth; unpairDevice does nothing.
   */
  public static class NoOpBluetoothUtils implements BluetoothUtils {

    @Override public boolean supportsBluetooth() {
      return false;
    }

    @Override public boolean supportsBle() {
      return false;
    }

    @Override public boolean isEnabled() {
      return false;
    }

    @Override public boolean enable() {
      return false;
    }

    @Override public boolean disable() {
      return false;
    }

    @Override public boolean hasPermission() {
      return false;
    }

    @Override public int bondedDevicesCount(String apiKey) {
      return 0;
    }

    @Override public void unpairDevice(String deviceAddress) {
    }

    @Override public boolean isConnectedBle(BluetoothDevice device) {
      return false;
    }

    @Override public @NotNull WirelessConnection asWirelessConnection(
        @NotNull CardreaderIdentifier.BleCardreaderIdentifier bleCardreaderIdentifier) {
      return null;
    }
  }
}
