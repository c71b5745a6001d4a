/*
 * Provides the firmware-notification starter by delegating to
 * CardreadersLegacyNoPosModule.provideFirmwareNotifications on every get call. Because it takes no
 * inputs, create returns one shared factory held in a nested holder class.
 */
package com.squareup.cdx.cardreaders;

import com.squareup.cardreader.dipper.FirmwareUpdateNotificationServiceStarter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardreadersLegacyNoPosModule_ProvideFirmwareNotificationsFactory implements Factory<FirmwareUpdateNotificationServiceStarter> {
  @Override
  public FirmwareUpdateNotificationServiceStarter get() {
    return provideFirmwareNotifications();
  }

  public static CardreadersLegacyNoPosModule_ProvideFirmwareNotificationsFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirmwareUpdateNotificationServiceStarter provideFirmwareNotifications() {
    // checkNotNull throws a NullPointerException with this message on a null result; the module
    // returns a lambda, which cannot be null.
    return Preconditions.checkNotNull(CardreadersLegacyNoPosModule.provideFirmwareNotifications(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The JVM initializes INSTANCE once, on the first create call that touches this holder.
   */
  private static final class InstanceHolder {
    private static final CardreadersLegacyNoPosModule_ProvideFirmwareNotificationsFactory INSTANCE = new CardreadersLegacyNoPosModule_ProvideFirmwareNotificationsFactory();
  }
}
