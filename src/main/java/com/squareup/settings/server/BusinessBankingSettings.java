/*
 * Wraps an account status response and answers whether card spend should be shown, reading its
 * business banking section and treating a missing section as false.
 */
package com.squareup.settings.server;

import androidx.annotation.Nullable;

import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.server.account.status.BusinessBanking;

public class BusinessBankingSettings {
  public final AccountStatusResponse accountStatusResponse;

  public BusinessBankingSettings(AccountStatusResponse accountStatusResponse) {
    this.accountStatusResponse = accountStatusResponse;
  }

  public boolean showCardSpend() {
    BusinessBanking businessBanking = getBusinessBanking();
    // A null section gives false instead of throwing.
    return businessBanking != null && businessBanking.show_card_spend;
  }

  @Nullable
  private BusinessBanking getBusinessBanking() {
    return accountStatusResponse.business_banking;
  }
}
