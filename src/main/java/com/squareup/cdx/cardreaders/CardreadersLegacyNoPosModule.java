/*
 * Dagger module that provides card-reader bindings for a setup with no point-of-sale side, and
 * brings in the connectivity and no-touch-reporting bindings of its included modules. It binds the
 * firmware-update notification starter to a lambda that does nothing, and builds a
 * BranRemoteCardReader from the reader info and id qualified with @BranRemoteReader.
 */
package com.squareup.cdx.cardreaders;

import com.squareup.cardreader.BranRemoteCardReader;
import com.squareup.cardreader.BranRemoteReader;
import com.squareup.cardreader.CardReaderId;
import com.squareup.cardreader.CardReaderInfo;
import com.squareup.cardreader.dipper.FirmwareUpdateNotificationServiceStarter;
import com.squareup.connectivity.ConnectivityReleaseModule;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.securetouch.NoTouchReportingModule;

import dagger.Provides;

@dagger.Module(
    includes = {
        ConnectivityReleaseModule.class,
        NoTouchReportingModule.class
    }
)
public abstract class CardreadersLegacyNoPosModule {
  // No-op implementation.
  @Provides static FirmwareUpdateNotificationServiceStarter provideFirmwareNotifications() {
    return () -> { };
  }

  // @SingleIn(AppScope.class) makes the component build this reader once and hand the same one to
  // every injection within that scope.
  @Provides @SingleIn(AppScope.class) static BranRemoteCardReader provideRemoteCardReader(
      @BranRemoteReader CardReaderInfo cardReaderInfo,
      @BranRemoteReader CardReaderId cardReaderId) {
    return new BranRemoteCardReader(null, cardReaderInfo, cardReaderId);
  }
}
