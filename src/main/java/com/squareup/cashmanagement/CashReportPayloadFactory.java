/*
 * Turns a cash drawer shift and its paid-in and paid-out events into a printable report payload
 * with three parts: a header with title and date range, a drawer summary split into regular and
 * medium rows, and a paid in/out section. Amounts go through the injected money formatter and
 * times through the date and time formatters. Cash sales, refunds, net paid in/out in the summary,
 * expected cash, the difference and the individual paid in/out events appear only when
 * canViewExpectedInDrawer passes. That check accepts either the employee permission or the flag
 * carried by the extra permissions holder.
 */
package com.squareup.cashmanagement;

import androidx.annotation.VisibleForTesting;

import com.squareup.money.MoneyMath;
import com.squareup.permissions.EmployeeManagement;
import com.squareup.permissions.Permission;
import com.squareup.print.payload.LabelAmountPair;
import com.squareup.protos.client.cashdrawers.CashDrawerShift;
import com.squareup.protos.client.cashdrawers.CashDrawerShiftEvent;
import com.squareup.protos.common.Money;
import com.squareup.sdk.reader.api.R;
import com.squareup.text.Formatter;
import com.squareup.text.MediumForm;
import com.squareup.text.TimeFormat;
import com.squareup.util.Res;
import com.squareup.util.Times;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import shadow.com.squareup.wire.Wire;

public class CashReportPayloadFactory {
  private final Res res;
  private final DateFormat dateFormatter;
  private final DateFormat timeFormatter;
  private final Formatter<Money> moneyFormatter;
  private final EmployeeManagement employeeManagement;

  @Inject
  public CashReportPayloadFactory(
      Res res,
      @MediumForm DateFormat dateFormatter,
      @TimeFormat DateFormat timeFormatter,
      Formatter<Money> moneyFormatter,
      EmployeeManagement employeeManagement) {
    this.res = res;
    this.dateFormatter = dateFormatter;
    this.timeFormatter = timeFormatter;
    this.moneyFormatter = moneyFormatter;
    this.employeeManagement = employeeManagement;
  }

  public CashReportPayload buildPayload(
      CashDrawerShift cashDrawerShift,
      List<CashDrawerShiftEvent> events,
      CashManagementExtraPermissionsHolder extraPermissions) {
    CashReportPayload.HeaderSection headerSection = toHeaderSection(cashDrawerShift);

    DrawerSummarySection drawerSummarySection = new DrawerSummarySection(
        res.getString(R.string.uppercase_drawer_report_summary),
        regularSummaryRows(cashDrawerShift, extraPermissions),
        mediumSummaryRows(cashDrawerShift, extraPermissions)
    );

    // Net paid in/out is paid in minus paid out; for 50.00 in and 20.00 out, the total row shows
    // 30.00.
    Money netPaidInOut = MoneyMath.subtract(cashDrawerShift.cash_paid_in_money,
        cashDrawerShift.cash_paid_out_money);

    // The total row of this section is built whether or not the permission check passes; only its
    // event rows depend on it.
    PaidInOutSection paidInOutSection = new PaidInOutSection(
        res.getString(R.string.uppercase_paid_in_out),
        paidInOutRows(events, extraPermissions),
        new LabelAmountPair(res.getString(R.string.paid_in_out_total),
            moneyFormatter.format(netPaidInOut).toString())
    );

    return new CashReportPayload(headerSection, drawerSummarySection, paidInOutSection);
  }

  /**
   * Starting cash is always the first row; with permission three more follow, giving either one
   * row or four.
   */
  @VisibleForTesting List<LabelAmountPair> regularSummaryRows(
      CashDrawerShift cashDrawerShift,
      CashManagementExtraPermissionsHolder extraPermissions) {
    List<LabelAmountPair> rows = new ArrayList<>();

    rows.add(new LabelAmountPair(
        res.getString(R.string.cash_drawer_starting_cash),
        moneyFormatter.format(
            cashDrawerShift.starting_cash_money).toString()));

    if (canViewExpectedInDrawer(extraPermissions)) {
      rows.add(new LabelAmountPair(
          res.getString(R.string.cash_drawer_cash_sales),
          moneyFormatter.format(cashDrawerShift.cash_payment_money).toString()));

      // Refunds are negated for display, so a refund total of 15.00 is shown as -15.00.
      rows.add(new LabelAmountPair(
          res.getString(R.string.cash_drawer_cash_refunds),
          moneyFormatter.format(MoneyMath.negate(cashDrawerShift.cash_refunds_money))
              .toString()));

      Money netPaidInOut = MoneyMath.subtract(cashDrawerShift.cash_paid_in_money,
          cashDrawerShift.cash_paid_out_money);

      rows.add(new LabelAmountPair(
          res.getString(R.string.cash_drawer_paid_in_out),
          moneyFormatter.format(netPaidInOut).toString()));
    }

    return rows;
  }

  @VisibleForTesting List<LabelAmountPair> mediumSummaryRows(
      CashDrawerShift cashDrawerShift,
      CashManagementExtraPermissionsHolder extraPermissions) {
    List<LabelAmountPair> rows = new ArrayList<>();

    // With permission the row order is expected, actual, difference; without it only the actual
    // row remains.
    if (canViewExpectedInDrawer(extraPermissions)) {
      rows.add(new LabelAmountPair(
          res.getString(R.string.cash_drawer_expected_in_drawer),
          moneyFormatter.format(cashDrawerShift.expected_cash_money).toString()));
    }

    // CLOSED and ENDED count here. In any other state, the actual and difference rows print an
    // underline placeholder instead of an amount.
    boolean closedOrEnded = cashDrawerShift.state.equals(CashDrawerShift.State.CLOSED)
        || cashDrawerShift.state.equals(CashDrawerShift.State.ENDED);

    String cashInDrawer =
        closedOrEnded ? moneyFormatter.format(cashDrawerShift.closed_cash_money).toString()
            : "________";

    // Difference is closed cash minus expected cash, so 90.00 counted against 100.00 expected
    // gives -10.00.
    String difference =
        closedOrEnded ? moneyFormatter.format(
            MoneyMath.subtract(cashDrawerShift.closed_cash_money,
                cashDrawerShift.expected_cash_money))
            .toString()
            : "________";

    rows.add(new LabelAmountPair(
        res.getString(R.string.cash_drawer_actual_in_drawer),
        cashInDrawer));

    if (canViewExpectedInDrawer(extraPermissions)) {
      rows.add(new LabelAmountPair(
          res.getString(R.string.cash_drawer_difference),
          difference));
    }

    return rows;
  }

  @SuppressWarnings("JdkObsolete")
  @VisibleForTesting
  List<PaidInOutSection.PaidInOutEvent> paidInOutRows(
      List<CashDrawerShiftEvent> events,
      CashManagementExtraPermissionsHolder extraPermissions) {
    // Without permission no event rows are produced at all, whatever the events list holds.
    if (!canViewExpectedInDrawer(extraPermissions)) {
      return Collections.emptyList();
    }

    List<PaidInOutSection.PaidInOutEvent> rows = new ArrayList<>();

    for (CashDrawerShiftEvent event : events) {
      Date eventDate = Times.tryParseIso8601Date(event.occurred_at.date_string);

      String paidInOut;
      String amount;
      // Only PAID_IN keeps its sign. Any other event type is treated as a paid-out and its amount
      // is negated, so a 5.00 payout is shown as -5.00.
      if (event.event_type.equals(CashDrawerShiftEvent.Type.PAID_IN)) {
        // The time placeholder is filled with the event's occurred_at value, parsed as ISO 8601
        // and formatted by the time formatter.
        paidInOut = res.phrase(R.string.cash_drawer_report_paid_in)
            .put("time", timeFormatter.format(eventDate))
            .format()
            .toString();

        amount = moneyFormatter.format(event.event_money).toString();
      } else {
        paidInOut = res.phrase(R.string.cash_drawer_report_paid_out)
            .put("time", timeFormatter.format(eventDate))
            .format()
            .toString();

        amount = moneyFormatter.format(MoneyMath.negate(event.event_money)).toString();
      }

      rows.add(new PaidInOutSection.PaidInOutEvent(paidInOut, amount, event.description));
    }

    return rows;
  }

  @SuppressWarnings("JdkObsolete")
  @VisibleForTesting CashReportPayload.HeaderSection toHeaderSection(CashDrawerShift shift) {
    // A null description falls back to the default passed to Wire.get, so the title is still
    // formatted when the shift has none.
    String title = res.phrase(R.string.cash_drawer_report_title)
        .put("description", Wire.get(shift.description, ""))
        .format()
        .toString();

    // The range runs from opened_at to ended_at, both parsed from their ISO 8601 date strings.
    String dateRange = reportDateRange(Times.tryParseIso8601Date(shift.opened_at.date_string),
        Times.tryParseIso8601Date(shift.ended_at.date_string));

    return new CashReportPayload.HeaderSection(title, dateRange);
  }

  /**
   * Builds the opened date and time, the dash, then the end. When both instants fall on the same
   * day only the end time follows the dash, otherwise the full end date and time, so a one-day
   * shift prints its date once.
   */
  private String reportDateRange(Date openedAt, Date endedAt) {
    final StringBuilder builder = new StringBuilder();

    appendFullDateFormatted(builder, openedAt);
    // The separator is a space, an em dash (U+2014) and a space.
    builder.append(" \u2014 ");

    if (Times.onDifferentDay(openedAt, endedAt)) {
      appendFullDateFormatted(builder, endedAt);
    } else {
      appendTime(builder, endedAt);
    }

    return builder.toString();
  }

  /**
   * Writes the formatted date, a single space, then the formatted time.
   */
  private void appendFullDateFormatted(final StringBuilder builder, final Date date) {
    builder.append(dateFormatter.format(date));
    builder.append(" ");
    appendTime(builder, date);
  }

  private void appendTime(final StringBuilder builder, final Date date) {
    builder.append(timeFormatter.format(date));
  }

  /**
   * Either grant suffices: the employee-management permission is checked first, and the holder's
   * flag only if that check fails.
   */
  private boolean canViewExpectedInDrawer(CashManagementExtraPermissionsHolder extraPermissions) {
    return employeeManagement.hasPermission(Permission.VIEW_EXPECTED_IN_CASH_DRAWER)
        || extraPermissions.getHasViewAmountInCashDrawerPermission();
  }
}
