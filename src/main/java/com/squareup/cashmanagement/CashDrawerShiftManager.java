/*
 * Contract for working with cash drawer shifts: opening, ending, closing and describing the
 * current shift, recording paid-in and paid-out events, and querying or emailing shifts. Reading
 * past shifts and loading the current one report back through CashDrawerShiftsCallback, while the
 * current shift is also exposed as an Observable of Optional. It extends the payments-facing
 * interface and re-declares getCurrentCashDrawerShift here.
 */
package com.squareup.cashmanagement;

import com.squareup.protos.client.cashdrawers.CashDrawerShift;
import com.squareup.protos.client.cashdrawers.CashDrawerShiftEvent;
import com.squareup.protos.common.Money;
import com.squareup.util.Optional;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public interface CashDrawerShiftManager extends CashDrawerShiftManagerForPayments {
  void endCurrentCashDrawerShift();

  /**
   * Overload that also takes extra permissions, which the NotNull annotation marks as required.
   */
  void endCurrentCashDrawerShift(@NotNull CashManagementExtraPermissionsHolder extraPermissions);

  void endAndCloseCurrentCashDrawerShift(
      Money closedCash,
      @NotNull CashManagementExtraPermissionsHolder extraPermissions);

  void updateCurrentCashDrawerShiftDescription(String description);

  Observable<Optional<CashDrawerShift>> currentCashDrawerShiftOrNull();

  void emailCashDrawerShiftReport(String emailAddress, String shiftId);

  void addPaidInOutEvent(Money amount, CashDrawerShiftEvent.Type type, String description);

  CashDrawerShift createNewOpenCashDrawerShift(Money startingCash);

  boolean cashManagementEnabledAndNeedsLoading();

  void enableCashManagement(boolean enabled);

  void loadCurrentCashDrawerShift(CashDrawerShiftsCallback<Void> callback);

  void getCashDrawerShifts(
      CashDrawerShift.State state,
      CashDrawerShiftsCallback<CashDrawerShiftCursor> callback);

  void getCashDrawerShift(String shiftId, CashDrawerShiftsCallback<CashDrawerShift> callback);

  void closeCashDrawerShift(String note, Money closedCash);

  @Override CashDrawerShift getCurrentCashDrawerShift();
}
