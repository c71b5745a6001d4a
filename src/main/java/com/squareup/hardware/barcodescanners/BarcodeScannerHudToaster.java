/*
 * Shows short HUD toasts when a barcode scanner connects or disconnects, and logs analytics for
 * connections, disconnections and scans. The constructor builds the two listeners once and keeps
 * them in fields; onEnterScope registers them with the tracker and onExitScope removes the same
 * objects, so callbacks arrive only while the Mortar scope is alive. The BARCODE_SCANNERS feature
 * flag gates only the toasts, so analytics events are logged even when the flag is off.
 */
package com.squareup.hardware.barcodescanners;

import com.squareup.analytics.Analytics;
import com.squareup.analytics.RegisterActionName;
import com.squareup.barcodescanners.BarcodeScanner;
import com.squareup.barcodescanners.BarcodeScannerTracker;
import com.squareup.dagger.ActivityScope;
import com.squareup.dagger.SingleIn;
import com.squareup.glyph.GlyphTypeface;
import com.squareup.hudtoaster.HudToaster;
import com.squareup.sdk.reader.api.R;
import com.squareup.settings.server.Features;
import com.squareup.util.Res;

import javax.inject.Inject;

import shadow.mortar.MortarScope;
import shadow.mortar.Scoped;

@SingleIn(ActivityScope.class)
public class BarcodeScannerHudToaster implements Scoped {
  private final HudToaster hudToaster;
  private final Res res;
  private final Features features;

  private final BarcodeScannerTracker barcodeScannerTracker;
  // Assigned in the constructor with listeners that log to analytics.
  private BarcodeScannerTracker.BarcodeScannedListener barcodeScannedListener;
  private BarcodeScannerTracker.ConnectionListener connectionListener;

  @Inject public BarcodeScannerHudToaster(BarcodeScannerTracker barcodeScannerTracker,
                                          HudToaster hudToaster,
                                          Res res,
                                          Analytics analytics,
                                          Features features) {
    this.barcodeScannerTracker = barcodeScannerTracker;
    this.hudToaster = hudToaster;
    this.res = res;
    this.features = features;

    // A scan only records an action; it shows no toast and ignores the scanned barcode value.
    barcodeScannedListener = barcode -> analytics.logAction(RegisterActionName.BARCODE_SCANNED);

    connectionListener = new BarcodeScannerTracker.ConnectionListener() {
      @Override public void barcodeScannerConnected(BarcodeScanner barcodeScanner) {
        // The toast is shown before the event is logged, and each callback records which scanner
        // changed state.
        showBarcodeScannerConnected();
        analytics.logEvent(BarcodeScannerEvent.forBarcodeScannerConnected(barcodeScanner));
      }

      @Override public void barcodeScannerDisconnected(BarcodeScanner barcodeScanner) {
        showBarcodeScannerDisconnected();
        analytics.logEvent(BarcodeScannerEvent.forBarcodeScannerDisconnected(barcodeScanner));
      }
    };
  }

  /**
   * Public so callers can show the toast directly; the flag is checked on every call, so toggling
   * the feature takes effect at once.
   */
  public void showBarcodeScannerConnected() {
    if (features.isEnabled(Features.Feature.BARCODE_SCANNERS)) {
      String text = res.getString(R.string.barcode_scanner_connected);
      hudToaster.toastShortHud(GlyphTypeface.Glyph.HUD_BARCODE_SCANNER_CONNECTED, text, null);
    }
  }

  public void showBarcodeScannerDisconnected() {
    if (features.isEnabled(Features.Feature.BARCODE_SCANNERS)) {
      String text = res.getString(R.string.barcode_scanner_disconnected);
      hudToaster.toastShortHud(GlyphTypeface.Glyph.HUD_BARCODE_SCANNER_DISCONNECTED, text, null);
    }
  }

  /**
   * Both listeners must be added here and not in the constructor, or they would stay registered
   * after the scope exits.
   */
  @Override public void onEnterScope(MortarScope scope) {
    barcodeScannerTracker.addBarcodeScannedListener(barcodeScannedListener);
    barcodeScannerTracker.addConnectionListener(connectionListener);
  }

  /**
   * Removal passes the same listener instances that were added, which is why they are held in
   * fields rather than rebuilt.
   */
  @Override public void onExitScope() {
    barcodeScannerTracker.removeBarcodeScannedListener(barcodeScannedListener);
    barcodeScannerTracker.removeConnectionListener(connectionListener);
  }
}
