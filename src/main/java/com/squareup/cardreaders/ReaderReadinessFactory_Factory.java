/*
 * Creates ReaderReadinessFactory objects from five providers: firmware updates, secure sessions,
 * reader constants, secure session retry requests and state logging. Nothing is resolved when this
 * factory is made; get asks each provider in turn and passes the results by position, and the
 * static create and newInstance build this factory or the target directly.
 */
package com.squareup.cardreaders;

import com.squareup.cardreader.CardReaderConstants;
import com.squareup.cardreader.SecureSessionService;
import com.squareup.cardreader.dipper.FirmwareUpdateService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderReadinessFactory_Factory implements Factory<ReaderReadinessFactory> {
  private final Provider<FirmwareUpdateService> firmwareUpdateServiceProvider;

  private final Provider<SecureSessionService> secureSessionServiceProvider;

  private final Provider<CardReaderConstants> cardReaderConstantsProvider;

  /**
   * Fetched from a provider like the other services, so whether successive readiness factories
   * share one SecureSessionRetryRequests object rests on that provider's scope.
   */
  private final Provider<SecureSessionRetryRequests> secureSessionRetryRequestsProvider;

  private final Provider<StateLoggerFactory> stateLoggerFactoryProvider;

  public ReaderReadinessFactory_Factory(Provider<FirmwareUpdateService> firmwareUpdateServiceProvider,
      Provider<SecureSessionService> secureSessionServiceProvider,
      Provider<CardReaderConstants> cardReaderConstantsProvider,
      Provider<SecureSessionRetryRequests> secureSessionRetryRequestsProvider,
      Provider<StateLoggerFactory> stateLoggerFactoryProvider) {
    this.firmwareUpdateServiceProvider = firmwareUpdateServiceProvider;
    this.secureSessionServiceProvider = secureSessionServiceProvider;
    this.cardReaderConstantsProvider = cardReaderConstantsProvider;
    this.secureSessionRetryRequestsProvider = secureSessionRetryRequestsProvider;
    this.stateLoggerFactoryProvider = stateLoggerFactoryProvider;
  }

  @Override
  public ReaderReadinessFactory get() {
    // Order is firmware, secure session, constants, retries, logger; it must match the
    // ReaderReadinessFactory constructor, and the distinct parameter types make any mismatch a
    // compile error.
    return new ReaderReadinessFactory(
        firmwareUpdateServiceProvider.get(),
        secureSessionServiceProvider.get(),
        cardReaderConstantsProvider.get(),
        secureSessionRetryRequestsProvider.get(),
        stateLoggerFactoryProvider.get());
  }

  public static ReaderReadinessFactory_Factory create(Provider<FirmwareUpdateService> firmwareUpdateServiceProvider,
      Provider<SecureSessionService> secureSessionServiceProvider,
      Provider<CardReaderConstants> cardReaderConstantsProvider,
      Provider<SecureSessionRetryRequests> secureSessionRetryRequestsProvider,
      Provider<StateLoggerFactory> stateLoggerFactoryProvider) {
    return new ReaderReadinessFactory_Factory(firmwareUpdateServiceProvider, secureSessionServiceProvider, cardReaderConstantsProvider, secureSessionRetryRequestsProvider, stateLoggerFactoryProvider);
  }

  /**
   * Used when the five dependencies are already in hand; no provider is consulted.
   */
  public static ReaderReadinessFactory newInstance(FirmwareUpdateService firmwareUpdateService,
      SecureSessionService secureSessionService, CardReaderConstants cardReaderConstants,
      SecureSessionRetryRequests secureSessionRetryRequests, StateLoggerFactory stateLoggerFactory) {
    return new ReaderReadinessFactory(firmwareUpdateService, secureSessionService, cardReaderConstants, secureSessionRetryRequests, stateLoggerFactory);
  }
}
