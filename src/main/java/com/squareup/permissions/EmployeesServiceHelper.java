/*
 * Wraps the employees web service for clocking employees in and out, and turns a returned timecard
 * into whole hours and minutes worked. clockIn and clockOut each build a ClockInOutBody from the
 * tokens and adapt the service call into a Single of SuccessOrFailure. getTotalTime is static and
 * needs only the response.
 */
package com.squareup.permissions;

import androidx.annotation.Nullable;

import com.squareup.receiving.SuccessOrFailure;
import com.squareup.server.employees.ClockInOutBody;
import com.squareup.server.employees.ClockInOutResponse;
import com.squareup.server.employees.EmployeesService;
import com.squareup.util.Times;

import io.reactivex.Single;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class EmployeesServiceHelper {
  private final EmployeesService employeesService;
  public static final String STATUS_OK = "OK";

  @Inject public EmployeesServiceHelper(
      EmployeesService employeesService) {
    this.employeesService = employeesService;
  }

  public Single<SuccessOrFailure<ClockInOutResponse>> clockIn(String employeeToken) {
    final ClockInOutBody clockInOutBody = ClockInOutBody.createClockIn(employeeToken);
    return employeesService.clockIn(clockInOutBody).successOrFailure();
  }

  /**
   * Clocking out needs the timecard token as well as the employee token, so the service can tell
   * which timecard to close.
   */
  public Single<SuccessOrFailure<ClockInOutResponse>> clockOut(String employeeToken,
      String timecardToken) {
    final ClockInOutBody clockInOutBody = ClockInOutBody.createClockOut(employeeToken,
        timecardToken);
    return employeesService.clockOut(clockInOutBody).successOrFailure();
  }

  /**
   * Returns null when either timecard timestamp fails to parse as ISO 8601.
   */
  @Nullable public static HoursMinutes getTotalTime(ClockInOutResponse response) {
    final Date startDate = Times.tryParseIso8601Date(response.timecard.clockin_time);
    final Date endDate = Times.tryParseIso8601Date(response.timecard.clockout_time);
    if (startDate == null || endDate == null) {
      return null;
    }
    // For example, a clock-in at 09:15 and a clock-out at 17:40 give 30,300,000 ms. toHours
    // truncates that to 8, toMinutes gives 505, and 505 % 60 is 25, so the result is 8 hours 25
    // minutes. Seconds are dropped, not rounded.
    final long timeDiff = endDate.getTime() - startDate.getTime();
    final int hours = (int) TimeUnit.MILLISECONDS.toHours(timeDiff);
    final int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeDiff) % 60;
    return new HoursMinutes(hours, minutes);
  }

  public static class HoursMinutes {
    public final int hours;
    public final int minutes;

    public HoursMinutes(int hours, int minutes) {
      this.hours = hours;
      this.minutes = minutes;
    }
  }
}
