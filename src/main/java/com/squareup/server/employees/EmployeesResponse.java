/*
 * Wraps one page of employee entities with an optional cursor; the constructor always passes true
 * to SimpleResponse, so every instance reports success, and the getters hand both values back
 * unchanged.
 */
package com.squareup.server.employees;

import androidx.annotation.Nullable;

import com.squareup.server.SimpleResponse;
import com.squareup.server.account.status.EmployeesEntity;

import java.util.List;

public class EmployeesResponse extends SimpleResponse {
  private final List<EmployeesEntity> employees;
  private final String cursor;

  public EmployeesResponse(List<EmployeesEntity> employees, @Nullable String cursor) {
    super(true);
    this.employees = employees;
    this.cursor = cursor;
  }

  public List<EmployeesEntity> getEmployees() {
    return employees;
  }

  @Nullable
  public String getCursor() {
    return cursor;
  }
}
