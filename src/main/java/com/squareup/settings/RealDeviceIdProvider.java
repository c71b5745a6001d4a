package com.squareup.settings;

import android.annotation.SuppressLint;
import android.app.Application;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.systempermissions.SystemPermission;
import com.squareup.util.Strings;
import com.squareup.util.SystemProperties;

import javax.inject.Provider;

/**
 * Returns the first non-blank device identifier from:
 *
 * <ol>
 *   <li>{@link SystemProperties#getX2SerialNumber}</li>
 *   <li>{@link TelephonyManager#getDeviceId}, if {@link SystemPermission#PHONE} is granted</li>
 *   <li>The stored device id</li>
 *   <li>The installation id</li>
 * </ol>
 *
 * An id found in the first two sources is written to the device id storage.
 */
public class RealDeviceIdProvider implements DeviceIdProvider {
  private final Application application;
  private final TelephonyManager telephonyManager;
  private final Provider<String> installationIdProvider;
  private final Preference<String> deviceIdStorage;
  private final SystemProperties systemProperties;

  /**
   * Volatile so an id cached by one thread is seen by others. There is no lock, so concurrent
   * first calls may each resolve it.
   */
  private volatile String deviceId;

  RealDeviceIdProvider(Application application, TelephonyManager telephonyManager,
      Provider<String> installationIdProvider,
      Preference<String> deviceIdStorage,
      SystemProperties systemProperties) {
    this.application = application;
    this.telephonyManager = telephonyManager;
    this.installationIdProvider = installationIdProvider;
    this.deviceIdStorage = deviceIdStorage;
    this.systemProperties = systemProperties;
  }

  @SuppressLint("MissingPermission") // TelephonyManager.getDeviceId()
  @NonNull @Override public String getDeviceId() {
    // Sources are consulted only while nothing is cached. After that, the cached id is returned
    // directly.
    if (Strings.isBlank(deviceId)) {
      String x2SerialNumber = systemProperties.getX2SerialNumber();
      if (!Strings.isBlank(x2SerialNumber)) {
        deviceId = x2SerialNumber;
      }

      // Reached only when the serial number is blank. The permission is checked before the call.
      if (Strings.isBlank(deviceId) && SystemPermission.PHONE.hasPermission(application)) {
        try {
          String tmDeviceId = telephonyManager.getDeviceId();
          if (!Strings.isBlank(tmDeviceId)) {
            deviceId = tmDeviceId;
          }
        } catch (Exception e){}

      }

      if (Strings.isBlank(deviceId)) {
        final String storedDeviceId = deviceIdStorage.get();

        // No stored device id; fall back to the installation id without caching it.
        if (Strings.isBlank(storedDeviceId)) {
          final String installationId = installationIdProvider.get();

          if (Strings.isBlank(installationId)) {
            // AssertionError is an Error, so callers catching Exception will not absorb a blank
            // installation id.
            throw new AssertionError("blank installationId");
          } else {
            return installationId;
          }
        } else {
          // A reused stored id is cached but not written back, since it already came from storage.
          deviceId = storedDeviceId;
        }
      } else {
        // Only ids from the serial number or the TelephonyManager reach here. They are persisted
        // so later runs can reuse them.
        deviceIdStorage.set(deviceId);
      }
    }

    return deviceId;
  }
}
