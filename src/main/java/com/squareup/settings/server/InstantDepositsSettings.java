/*
 * Derives instant and same-day deposit settings from an account status response plus feature
 * flags, and sends the merchant's allow-instant-deposit choice back through the account status
 * provider. Visibility is layered: the INSTANT_DEPOSITS flag and the stored preference together
 * give instantDepositAllowed, and showInstantDeposit also requires that the account is not frozen.
 * Fee getters read the instant deposits section, substituting empty fee structures when it is
 * absent, and turn missing or non-positive values into zero.
 */
package com.squareup.settings.server;

import androidx.annotation.Nullable;

import com.squareup.accountstatus.AccountStatusProvider;
import com.squareup.money.MoneyBuilder;
import com.squareup.money.MoneyMath;
import com.squareup.protos.common.Money;
import com.squareup.server.account.UserUtils;
import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.server.account.status.InstantDeposits;
import com.squareup.server.account.status.PreferencesRequest;
import com.squareup.util.Percentage;

import shadow.com.squareup.wire.Wire;

public class InstantDepositsSettings {
  private final boolean allowInstantDeposit;
  private final Features features;
  private final AccountStatusProvider accountStatusProvider;
  private final AccountStatusResponse statusResponse;

  protected InstantDepositsSettings(Boolean allowInstantDeposit, Features features,
      AccountStatusProvider accountStatusProvider, AccountStatusResponse statusResponse) {
    this.accountStatusProvider = accountStatusProvider;
    this.features = features;
    this.statusResponse = statusResponse;
    // A null preference counts as allowed, so only an explicit false turns instant deposit off.
    this.allowInstantDeposit = allowInstantDeposit == null || allowInstantDeposit;
  }

  private boolean instantDepositEnabled() {
    return features.isEnabled(Features.Feature.INSTANT_DEPOSITS);
  }

  public boolean instantDepositAllowed() {
    return instantDepositEnabled() && allowInstantDeposit;
  }

  public boolean showInstantDeposit() {
    // A frozen account only hides instant deposit when the ACCOUNT_FREEZE feature is also enabled
    // (see isAccountFrozen).
    return instantDepositAllowed() && !isAccountFrozen();
  }

  /**
   * When the section is absent, empty fee structures are built so the fee getters can read
   * instant_deposit_fee and same_day_deposit_fee without null checks; linked_card is left unset in
   * that case, so hasLinkedCard is false.
   */
  private InstantDeposits getInstantDeposits() {
    if (statusResponse.instant_deposits == null) {
      InstantDeposits.FeeStructure feesEmpty =
          new InstantDeposits.FeeStructure.Builder().build();
      return new InstantDeposits.Builder()
          .instant_deposit_fee(feesEmpty)
          .same_day_deposit_fee(feesEmpty)
          .build();
    }
    return statusResponse.instant_deposits;
  }

  @Nullable
  public InstantDeposits.LinkedCard getLinkedCard() {
    return getInstantDeposits().linked_card;
  }

  public boolean hasLinkedCard() {
    return getLinkedCard() != null;
  }

  @Nullable
  public Integer instantDepositFeeBasisPoints() {
    return getInstantDeposits().instant_deposit_fee.fee_basis_points;
  }

  public Percentage instantDepositFeePercentage() {
    return feePercentage(instantDepositFeeBasisPoints());
  }

  public Money instantDepositFeeAmount() {
    return feeAmount(getInstantDeposits().instant_deposit_fee.fee_amount);
  }

  public Percentage sameDayDepositFeePercentage() {
    return feePercentage(getInstantDeposits().same_day_deposit_fee.fee_basis_points);
  }

  public Money sameDayDepositFeeAmount() {
    return feeAmount(getInstantDeposits().same_day_deposit_fee.fee_amount);
  }

  /**
   * Only sends the request; the allowInstantDeposit field of this instance is final and keeps its
   * old value.
   */
  public void allowInstantDeposit(boolean allow) {
    accountStatusProvider.maybeUpdatePreferences(new PreferencesRequest.Builder()
        .allow_instant_deposit(allow)
        .build());
  }

  private Percentage feePercentage(Integer feeBasisPoints) {
    // For example, null, 0 or -25 basis points all give 0%, while 150 basis points gives 1.5%.
    if (feeBasisPoints == null || feeBasisPoints <= 0) {
      return Percentage.fromBasisPoints(0);
    }
    return Percentage.fromBasisPoints(feeBasisPoints);
  }

  private Money feeAmount(Money fee) {
    // A fee that is not positive becomes zero in the currency taken from the response's user.
    return MoneyMath.isPositive(fee) ? fee
        : MoneyBuilder.of(0L, UserUtils.getCurrency(statusResponse.user));
  }

  private boolean isAccountFrozen() {
    // Wire.get treats a null frozen flag as false.
    return features.isEnabled(Features.Feature.ACCOUNT_FREEZE)
        && Wire.get(statusResponse.frozen, false);
  }
}
