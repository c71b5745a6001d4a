/*
 * Builds the app-scoped OkHttp clients and binds two interfaces to their implementations. Three
 * clients start from an injected builder and differ in their interceptors: the unqualified
 * authenticated client, a plain unauthenticated client, and an unauthenticated Connect client that
 * adds a version header. The Cogs, transaction-ledger and three Felica clients are derived from
 * the unqualified client with newBuilder(), so they keep its auth interceptor and other settings
 * and change only timeouts. Each provider is @SingleIn(AppScope.class), so each client is built
 * once per app scope.
 */
package com.squareup.http;

import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.http.interceptor.AuthHttpInterceptor;
import com.squareup.http.interceptor.ConnectVersionHeaderInterceptor;
import com.squareup.http.interceptor.RealSquareHeaders;

import dagger.Binds;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import shadow.okhttp3.OkHttpClient;

@dagger.Module abstract class HttpModule {
  /**
   * This is the unqualified OkHttpClient binding, so every plain OkHttpClient parameter below,
   * such as the Cogs and Felica ones, receives this authenticated client.
   */
  @Provides @SingleIn(AppScope.class) static OkHttpClient provideAuthenticatedOkHttpClient(
      OkHttpClient.Builder builder, AuthHttpInterceptor authHttpInterceptor) {
    return builder
        .addInterceptor(authHttpInterceptor)
        .build();
  }

  @Provides @SingleIn(AppScope.class) @UnauthenticatedClient
  static OkHttpClient provideUnauthenticatedOkHttpClient(OkHttpClient.Builder builder) {
    return builder.build();
  }

  @UnauthenticatedConnectClient @Provides @SingleIn(AppScope.class)
  static OkHttpClient provideUnauthenticatedConnectOkHttpClient(OkHttpClient.Builder builder,
      ConnectVersionHeaderInterceptor connectVersionHeaderInterceptor) {
    return builder
        .addInterceptor(connectVersionHeaderInterceptor)
        .build();
  }

  /**
   * Only the read timeout changes, to 60 seconds; connect and write timeouts stay as in the base
   * client.
   */
  @Provides @SingleIn(AppScope.class) @Cogs
  static OkHttpClient provideCogsOkHttpClient(OkHttpClient okHttpClient) {
    return okHttpClient.newBuilder()
        .readTimeout(COGS_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build();
  }

  /**
   * Sets connect to 30 seconds and write to 60 seconds, leaving the read timeout from the base
   * client.
   */
  @Provides @SingleIn(AppScope.class) @TransactionLedger
  static OkHttpClient provideTransactionLedgerOkHttpClient(OkHttpClient okHttpClient) {
    return okHttpClient.newBuilder()
        .connectTimeout(TRANSACTION_LEDGER_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TRANSACTION_LEDGER_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build();
  }

  /**
   * callTimeout caps the whole call, from connecting to reading the response body; the short,
   * medium and long Felica clients use 5, 20 and 60 seconds.
   */
  @Provides @SingleIn(AppScope.class) @FelicaShortTimeoutAuthenticated
  static OkHttpClient provideFelicaShortTimeoutServiceOkHttpClient(OkHttpClient okHttpClient) {
    return okHttpClient.newBuilder()
        .callTimeout(FELICA_SHORT_TIMEOUT_SERVICE_CALL_SECONDS, TimeUnit.SECONDS)
        .build();
  }

  @Provides @SingleIn(AppScope.class) @FelicaMediumTimeoutAuthenticated
  static OkHttpClient provideFelicaMediumTimeoutServiceOkHttpClient(OkHttpClient okHttpClient) {
    return okHttpClient.newBuilder()
        .callTimeout(FELICA_MEDIUM_TIMEOUT_SERVICE_CALL_SECONDS, TimeUnit.SECONDS)
        .build();
  }

  @Provides @SingleIn(AppScope.class) @FelicaLongTimeoutAuthenticated
  static OkHttpClient provideFelicaLongTimeoutServiceOkHttpClient(OkHttpClient okHttpClient) {
    return okHttpClient.newBuilder()
        .callTimeout(FELICA_LONG_TIMEOUT_SERVICE_CALL_SECONDS, TimeUnit.SECONDS)
        .build();
  }

  /**
   * Requests for SquareDownloadManager are served by AuthenticatedSquareDownloadManager.
   */
  @Binds abstract SquareDownloadManager bindSquareDownloadManager(
      AuthenticatedSquareDownloadManager downloadManager);

  @Binds abstract SquareHeaders bindSquareHeaders(RealSquareHeaders headers);

  /**
   * All timeout constants are in seconds and are passed with TimeUnit.SECONDS.
   */
  private static final long COGS_READ_TIMEOUT_SECONDS = 60;
  private static final long TRANSACTION_LEDGER_CONNECT_TIMEOUT_SECONDS = 30;
  private static final long TRANSACTION_LEDGER_WRITE_TIMEOUT_SECONDS = 60;
  private static final long FELICA_SHORT_TIMEOUT_SERVICE_CALL_SECONDS = 5;
  private static final long FELICA_MEDIUM_TIMEOUT_SERVICE_CALL_SECONDS = 20;
  private static final long FELICA_LONG_TIMEOUT_SERVICE_CALL_SECONDS = 60;
}
