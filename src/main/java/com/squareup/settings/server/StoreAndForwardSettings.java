/*
 * Holds store-and-forward settings (enabled flag, per-transaction limit, expiration, keys and user
 * credential), normalized once in the constructor. Nothing here changes the object after
 * construction; setEnabled and setTransactionLimit only send a preferences request through the
 * account status provider, each leaving the other field unset.
 */
package com.squareup.settings.server;

import androidx.annotation.Nullable;

import com.squareup.accountstatus.AccountStatusProvider;
import com.squareup.protos.common.Money;
import com.squareup.server.account.status.PreferencesRequest;
import com.squareup.server.account.status.StoreAndForwardKey;
import com.squareup.server.account.status.StoreAndForwardUserCredential;

public class StoreAndForwardSettings {

  /**
   * 60 × 60 × 1000 = 3,600,000 milliseconds.
   */
  private static final long MILLIS_PER_HOUR = 60 * 60 * 1000;

  private final boolean storeAndForwardEnabled;
  @Nullable private final Money singleTransactionLimit;
  private final AccountStatusProvider accountStatusProvider;
  private final StoreAndForwardKey storeAndForwardKey;
  private final StoreAndForwardKey storeAndForwardBillKey;
  private final long paymentExpirationMillis;
  private final StoreAndForwardUserCredential userCredential;

  public StoreAndForwardSettings(boolean storeAndForwardEnabled, @Nullable Money singleTransactionLimit,
      Integer paymentExpirationSeconds,
      AccountStatusProvider accountStatusProvider, StoreAndForwardKey storeAndForwardKey,
      StoreAndForwardKey storeAndForwardBillKey, StoreAndForwardUserCredential storeAndForwardUserCredential) {

    this.accountStatusProvider = accountStatusProvider;
    this.storeAndForwardEnabled = storeAndForwardEnabled;
    this.storeAndForwardKey = storeAndForwardKey;
    this.storeAndForwardBillKey = storeAndForwardBillKey;
    this.userCredential = storeAndForwardUserCredential;

    // A null or non-positive limit is stored as null, so callers see either no limit or a positive
    // one; for example, an amount of 0 becomes null.
    this.singleTransactionLimit = singleTransactionLimit == null
        || singleTransactionLimit.amount <= 0
        ? null
        : singleTransactionLimit;

    // For example, 86,400 seconds gives 86,400,000 ms and null gives 0; multiplying by 1000L keeps
    // the product in long arithmetic.
    this.paymentExpirationMillis =
        paymentExpirationSeconds != null ? paymentExpirationSeconds * 1000L : 0;
  }

  public boolean isStoreAndForwardEnabled() {
    return storeAndForwardEnabled;
  }

  @Nullable public Money getSingleTransactionLimit() {
    return singleTransactionLimit;
  }

  public long getPaymentExpirationMillis() {
    return paymentExpirationMillis;
  }

  public int getPaymentExpirationHours() {
    // Integer division truncates: 5,400,000 ms, which is 90 minutes, gives 1 hour.
    return (int) (getPaymentExpirationMillis() / MILLIS_PER_HOUR);
  }

  public StoreAndForwardKey getStoreAndForwardKey() {
    return storeAndForwardKey;
  }

  public StoreAndForwardKey getStoreAndForwardBillKey() {
    return storeAndForwardBillKey;
  }

  public void setEnabled(Boolean enabled) {
    doSet(enabled, null);
  }

  public void setTransactionLimit(Money transactionLimit) {
    doSet(null, transactionLimit);
  }

  /**
   * A null argument leaves that builder field unset, so setEnabled sends no limit and
   * setTransactionLimit sends no enabled flag.
   */
  private void doSet(Boolean enabled, Money transactionLimit) {
    accountStatusProvider.maybeUpdatePreferences(
        new PreferencesRequest.Builder()
            .store_and_forward_enabled(enabled)
            .store_and_forward_single_transaction_limit(transactionLimit)
            .build());
  }

  public StoreAndForwardUserCredential getUserCredential() {
    return userCredential;
  }
}
