package com.squareup.permissions;

import androidx.annotation.Nullable;

import com.squareup.sdk.reader.api.R;
import com.squareup.server.account.status.EmployeesEntity;
import com.squareup.util.Res;

/**
 * Information about an employee.
 *
 * First name, last name and employee token are all optional.
 */
public class EmployeeInfo {
  public static final EmployeeInfo EMPTY = new Builder().build();
  public static final com.squareup.protos.client.Employee EMPTY_EMPLOYEE_PROTO =
      new com.squareup.protos.client.Employee.Builder().build();

  public final String firstName;
  public final String lastName;
  @Nullable public final String employeeToken;

  private EmployeeInfo(String firstName, String lastName, @Nullable String employeeToken) {
    this.employeeToken = employeeToken;
    this.firstName = firstName;
    this.lastName = lastName;
  }

  /**
   * Converts employees to objects. Employees may be null.
   */
  public static EmployeeInfo createEmployeeInfo(@Nullable Employee employee) {
    // A null input maps to the shared EMPTY instance rather than a new object, so the identity
    // check in isEmpty matches it.
    return employee == null
        ? EMPTY
        : new Builder()
            .employeeToken(employee.token)
            .firstName(employee.firstName)
            .lastName(employee.lastName)
            .build();
  }

  /**
   * Converts protos to objects. Protos may be null.
   */
  public static EmployeeInfo createEmployeeInfo(@Nullable com.squareup.protos.client.Employee employee) {
    return employee == null
        ? EMPTY
        : new Builder()
            .employeeToken(employee.employee_token)
            .firstName(employee.first_name)
            .lastName(employee.last_name)
            .build();
  }

  /**
   * Converts entities to objects. Entities may be null.
   */
  public static EmployeeInfo createEmployeeInfo(@Nullable EmployeesEntity entity) {
    return entity == null
        ? EMPTY
        : new Builder()
            .employeeToken(entity.token)
            .firstName(entity.first_name)
            .lastName(entity.last_name)
            .build();
  }

  public static boolean isEmpty(@Nullable EmployeeInfo employeeInfo) {
    // An info counts as empty when it has no token, even if first and last names are set.
    return employeeInfo == null || employeeInfo == EMPTY || employeeInfo.employeeToken == null;
  }

  /**
   * Converts objects to protos - all proto fields are still optional, and may be null.
   *
   * This will return null if no employee token is present.
   */
  @Nullable
  public com.squareup.protos.client.Employee createEmployeeProto(Res res) {
    // Without a token no proto is built, even when names are present.
    if (employeeToken == null) {
      return null;
    }

    return new com.squareup.protos.client.Employee.Builder()
      .employee_token(employeeToken)
      .first_name(firstName)
      .last_name(lastName)
      .read_only_full_name(getFullName(res))
      .build();
  }

  /**
   * Like {@link #createEmployeeProto} with the returned value being protected from
   * null by returning an EmployeeProto with no fields set.
   */
  public com.squareup.protos.client.Employee createEmployeeProtoNonNull(Res res) {
    com.squareup.protos.client.Employee employee = createEmployeeProto(res);
    // Every token-less info returns the same shared EMPTY_EMPLOYEE_PROTO instance.
    return employee == null
        ? EMPTY_EMPLOYEE_PROTO
        : employee;
  }

  /**
   * Equality and hashCode use only employeeToken. Two infos with the same token but different
   * names are equal, and all token-less infos, EMPTY included, equal each other.
   */
  @Override public boolean equals(Object result) {
    if (this == result) return true;
    if (!(result instanceof EmployeeInfo)) return false;

    EmployeeInfo that = (EmployeeInfo) result;

    return employeeToken == null
        ? that.employeeToken == null
        : employeeToken.equals(that.employeeToken);
  }

  @Override public int hashCode() {
    return employeeToken == null ? 0 : employeeToken.hashCode();
  }

  @Nullable public String getFullName(Res res) {
    // When both names are present they are combined through the crm_employee_full_name phrase.
    // Otherwise the one present is returned, or null if neither is.
    if (firstName != null && lastName != null) {
      return res.phrase(R.string.crm_employee_full_name)
          .put("first_name", firstName)
          .put("last_name", lastName)
          .format().toString();
    }

    return firstName == null ? lastName : firstName;
  }

  public static class Builder {
    private String firstName;
    private String lastName;
    private String employeeToken;

    public Builder firstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    public Builder lastName(String lastName) {
      this.lastName = lastName;
      return this;
    }

    public Builder employeeToken(@Nullable String employeeToken) {
      this.employeeToken = employeeToken;
      return this;
    }

    public EmployeeInfo build() {
      return new EmployeeInfo(firstName, lastName, employeeToken);
    }
  }
}
