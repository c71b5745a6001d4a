package com.squareup.permissions;

import androidx.annotation.Nullable;

import com.squareup.protos.client.CreatorDetails;
import com.squareup.util.Res;

public class CreatorDetailsHelper {
  /**
   * Returns the CreatorDetails for the employee indicated by the
   * given employeeToken, or null if the employee's details are not available, or
   * if ELDM is not enabled.
   *
   * If no employee is known for the token, the current employee's details are used instead.
   */
  @Nullable public static CreatorDetails forEmployeeToken(@Nullable final String employeeToken,
      final EmployeeManagement employeeManagement, final Res res) {
    // ELDM is checked first, so when it is off the token is never looked up and the result is
    // always null.
    if (!employeeManagement.isEldmEnabled()) {
      return null;
    }

    if (employeeToken == null) {
      return null;
    }

    final EmployeeInfo employeeInfo;
    if (employeeManagement.getEmployeeByToken(employeeToken) != null) {
      employeeInfo =
          EmployeeInfo.createEmployeeInfo(employeeManagement.getEmployeeByToken(employeeToken));
    } else {
      employeeInfo = employeeManagement.getCurrentEmployeeInfo();
    }

    // The current employee used as fallback may also have no token. This check keeps a null
    // employee proto out of the builder.
    if (employeeInfo.employeeToken == null) {
      return null;
    }

    return new CreatorDetails.Builder()
        .employee(employeeInfo.createEmployeeProto(res))
        .build();
  }
}
