/*
 * Holds one employee record that can be built from a server employees entity (fromEmployeesEntity)
 * or from a database row (MAPPER), and that converts back to an entity or a client proto. Identity
 * depends only on the token, so two records with the same token are treated as the same employee
 * in sets and maps. Passcode checks copy the stored hash, salt and iteration count, derive a
 * PBKDF2 key from the typed passcode and compare the encoded results. The companion's name helpers
 * build short names from first name and last initial. When no name is usable, they fall back to an
 * unknown or unassigned string, depending on whether a token exists.
 */
package com.squareup.permissions

import android.os.Parcelable
import androidx.annotation.StringRes
import com.squareup.encryption.Pbkdf2Generator
import com.squareup.sdk.reader.api.R
import com.squareup.server.account.status.EmployeesEntity
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.TextModel
import com.squareup.util.Base64
import com.squareup.util.Res
import java.util.Locale
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.sqldelight.prerelease.RowMapper

/**
 * Model class for an Employee, created either from an [EmployeesEntity] or from a database row through [MAPPER].
 * Employees are equal when their tokens are equal.
 */
@Parcelize
public class Employee(
  @JvmField public val firstName: String?,
  @JvmField public val lastName: String?,
  @JvmField public val token: String?,
  @JvmField public val employeeNumber: String?,
  @JvmField public val active: Boolean,
  @JvmField public val canAccessRegisterWithPasscode: Boolean,
  @JvmField public val canTrackTime: Boolean,
  @JvmField public val isAccountOwner: Boolean,
  @JvmField public val isOwner: Boolean,
  @JvmField public val permissions: Set<String>,
  @JvmField public val hashedPasscode: String?,
  @JvmField public val salt: String?,
  @JvmField public val hashIterationCount: Int?,
  @JvmField public val timecardId: String?,
  @JvmField public val clockinTime: String?,
  @JvmField public val roleToken: String?
) : EmployeeModel,
  EmployeeModel.Get_all_employeesModel,
  Parcelable {
  /**
   * Computed once at construction from the first character of each name, for example "ada" and
   * "lovelace" give "AL", a null first name with "smith" gives "S", and two null names give an
   * empty string.
   */
  @JvmField
  public val initials: String = getInitials(firstName, lastName)

  /**
   * Two employees whose tokens are both null compare equal here, and hashCode maps a null token to
   * 0 to stay consistent with this.
   */
  override fun equals(other: Any?): Boolean = other is Employee && token == other.token

  override fun hashCode(): Int = token?.hashCode() ?: 0

  /**
   * Returns true if this employee holds at least one of the given permissions. [permissions] must not be empty.
   */
  @Deprecated(
    "This method only works for unified permissions. The recommended way is to use " +
      "{EmployeeManagementModeDecider} and check against permissionString when the mode is " +
      "{PASSCODE_EMPLOYEE_MANAGEMENT} and mobilePermissionString when the mode is {EMPLOYEE_LOGIN}"
  )
  /**
   * Matching uses only each Permission's permissionString against the stored set, so the result is
   * true as soon as one string is present.
   */
  fun hasAnyPermission(permissions: Set<Permission>): Boolean {
    // An empty set throws IllegalArgumentException rather than returning false.
    require(permissions.isNotEmpty())
    return permissions.any { this.permissions.contains(it.permissionString) }
  }

  public fun hasPasscode(passcode: String): Boolean {
    // The properties are copied into locals so the null and blank checks below smart-cast them to
    // non-null types for checkPasscode.
    val hashedPasscode = hashedPasscode
    val salt = salt
    val hashIterationCount = hashIterationCount
    // Any missing credential part, or a blank typed passcode, returns false without running the
    // costly key derivation, because the && chain stops early.
    return hashIterationCount != null &&
      !hashedPasscode.isNullOrBlank() &&
      !salt.isNullOrBlank() &&
      !passcode.isBlank() &&
      checkPasscode(passcode, hashedPasscode, salt, hashIterationCount)
  }

  /**
   * Only the token and the two names are carried into the proto; permissions, credentials and
   * timecard data are left out.
   */
  fun toEmployeeProto(): com.squareup.protos.client.Employee {
    return com.squareup.protos.client.Employee.Builder()
      .employee_token(token())
      .first_name(first_name())
      .last_name(last_name())
      .build()
  }

  fun toEmployeesEntity(): EmployeesEntity {
    // The timecard and credential messages are built even when all their fields are null, and
    // fromEmployeesEntity reads those nulls back through its ?. chains.
    val currentTimecard = EmployeesEntity.CurrentTimecard.Builder()
      .id(timecardId)
      .clockin_time(clockinTime)
      .build()
    val passcodeOnlyCredential = EmployeesEntity.PasscodeOnlyCredential.Builder()
      .hashed_passcode(hashedPasscode)
      .salt(salt)
      .iterations(hashIterationCount)
      .build()
    // The permission set becomes a list in the set's iteration order, and a null roleToken becomes
    // an empty role list via listOfNotNull.
    return EmployeesEntity.Builder()
      .first_name(firstName)
      .last_name(lastName)
      .token(token)
      .current_timecard(currentTimecard)
      .employee_number(employeeNumber)
      .active(active)
      .can_access_register_with_passcode(canAccessRegisterWithPasscode)
      .can_track_time(canTrackTime)
      .is_account_owner(isAccountOwner)
      .is_owner(isOwner)
      .permissions(permissions.toList())
      .passcode_only_credential(passcodeOnlyCredential)
      .employee_role_tokens(listOfNotNull(roleToken))
      .build()
  }

  /**
   * These overrides expose the fields under the EmployeeModel column names, so code written
   * against the generated model interfaces can read an Employee directly.
   */
  public override fun token(): String? = token

  public override fun first_name(): String? = firstName

  public override fun last_name(): String? = lastName

  public override fun employee_number(): String? = employeeNumber

  public override fun hashed_passcode(): String? = hashedPasscode

  public override fun salt(): String? = salt

  public override fun iterations(): Int? = hashIterationCount

  public override fun timecard_id(): String? = timecardId

  public override fun clockin_time(): String? = clockinTime

  public override fun active(): Boolean = active

  public override fun can_access_register_with_passcode(): Boolean = canAccessRegisterWithPasscode

  public override fun can_track_time(): Boolean = canTrackTime

  public override fun is_account_owner(): Boolean = isAccountOwner

  public override fun is_owner(): Boolean = isOwner

  public override fun role_token(): String? = roleToken

  /**
   * Unsupported; use [permissions] instead.
   */
  public override fun group_concat_permission(): String? =
    throw UnsupportedOperationException("Use the permissions field instead.")

  public companion object {
    /**
     * The factory's own creator is not implemented; the factory is used to build [MAPPER].
     */
    public val FACTORY: EmployeeModel.Factory<Employee> = EmployeeModel.Factory(object : EmployeeModel.Creator<Employee> {
      override fun create(
        token: String?,
        first_name: String?,
        last_name: String?,
        employee_number: String?,
        hashed_passcode: String?,
        salt: String?,
        iterations: Int?,
        timecard_id: String?,
        clockin_time: String?,
        active: Boolean?,
        can_access_register_with_passcode: Boolean?,
        can_track_time: Boolean?,
        is_account_owner: Boolean?,
        is_owner: Boolean?,
        role_token: String?
      ): Employee = TODO()
    })

    /**
     * Maps an employees row to an [Employee], splitting the comma-delimited group_concat_permission column into a set.
     */
    public val MAPPER: RowMapper<Employee> = FACTORY.get_all_employeesMapper { token, first_name, last_name, employee_number, hashed_passcode, salt, iterations, timecard_id, clockin_time, active, can_access_register_with_passcode, can_track_time, is_account_owner, is_owner, role_token, group_concat_permission ->
      val permissions = group_concat_permission?.split(",")?.dropLastWhile { it.isEmpty() }?.toSet() ?: emptySet()
      // The !! operators require the row's boolean columns to be non-null, and a null there throws
      // NullPointerException. The dropLastWhile above removes only trailing empty pieces, so
      // "a,b," becomes {a, b}.
      Employee(
        firstName = first_name,
        lastName = last_name,
        token = token,
        employeeNumber = employee_number,
        active = active!!,
        canAccessRegisterWithPasscode = can_access_register_with_passcode!!,
        canTrackTime = can_track_time!!,
        isAccountOwner = is_account_owner!!,
        isOwner = is_owner!!,
        permissions = permissions,
        hashedPasscode = hashed_passcode,
        salt = salt,
        hashIterationCount = iterations,
        timecardId = timecard_id,
        clockinTime = clockin_time,
        roleToken = role_token
      )
    }

    /**
     * Derives a 32-byte PBKDF2 key from [input] and [salt] and compares its trimmed Base64 form with [expected].
     */
    @JvmStatic
    public fun checkPasscode(input: String, expected: String, salt: String, iterationCount: Int): Boolean {
      val key =
        Pbkdf2Generator.derive(input, salt, iterationCount, 32)
      // The trim strips leading and trailing characters up to the space code point, such as line
      // breaks, so that only the encoded text is compared. A 32-byte key encodes to 44 Base64
      // characters.
      val hashedComputedPasscode = Base64.encodeToString(key, Base64.DEFAULT).trim { it <= ' ' }
      // The comparison is plain string equality, so the stored hash must use the same encoding and
      // padding.
      return expected == hashedComputedPasscode
    }

    @JvmStatic
    fun fromEmployeesEntity(entity: EmployeesEntity): Employee {
      // Missing booleans default to false and missing credential or timecard messages give null
      // fields. If several role tokens are present, only the first one is kept.
      return Employee(
        firstName = entity.first_name,
        lastName = entity.last_name,
        token = entity.token,
        employeeNumber = entity.employee_number,
        active = entity.active ?: false,
        canAccessRegisterWithPasscode = entity.can_access_register_with_passcode ?: false,
        canTrackTime = entity.can_track_time ?: false,
        isAccountOwner = entity.is_account_owner ?: false,
        isOwner = entity.is_owner ?: false,
        permissions = entity.permissions.toSet(),
        hashedPasscode = entity.passcode_only_credential?.hashed_passcode,
        salt = entity.passcode_only_credential?.salt,
        hashIterationCount = entity.passcode_only_credential?.iterations,
        timecardId = entity.current_timecard?.id,
        clockinTime = entity.current_timecard?.clockin_time,
        roleToken = entity.employee_role_tokens?.firstOrNull()
      )
    }

    @JvmStatic
    public fun getInitials(firstName: String?, lastName: String?): String {
      // Locale.US keeps the uppercasing independent of the device locale, so letters like "i" are
      // not mapped by locale-specific rules.
      return (firstName.getInitial() + lastName.getInitial()).uppercase(Locale.US)
    }

    /**
     * Similar to [getShortDisplayName], but returns null when both names are blank, whereas [getShortDisplayName]
     * falls back to an unknown/unassigned name.
     */
    @JvmStatic
    public fun getShortName(res: Res, firstName: String?, lastName: String?): String? {
      // With both names present, the phrase receives the full first name and only the last name's
      // first character, for example "Ana" and "Lopez" give first_name "Ana" and last_initial "L".
      return if (!firstName.isNullOrBlank() && !lastName.isNullOrBlank()) {
        res.phrase(R.string.employee_short_name)
          .put("first_name", firstName)
          .put("last_initial", lastName.getInitial())
          .format()
          .toString()
      } else if (firstName.isNullOrBlank()) {
        // Only the last name is usable here, and it is returned whole, with no initial.
        if (lastName.isNullOrBlank()) null else lastName
      } else {
        // Only the first name is usable here, so it is returned unchanged.
        firstName
      }
    }

    @JvmStatic
    public fun getShortDisplayNameModel(firstName: String?, lastName: String?): TextModel<CharSequence>? {
      // The branch order matches getShortName, but this returns an unformatted TextModel, so no
      // Res is needed until the caller renders it.
      return if (!firstName.isNullOrBlank() && !lastName.isNullOrBlank()) {
        PhraseModel(R.string.employee_short_name)
          .with("first_name", firstName)
          .with("last_initial", lastName.getInitial())
      } else if (!firstName.isNullOrBlank()) {
        FixedText(firstName)
      } else if (!lastName.isNullOrBlank()) {
        FixedText(lastName)
      } else {
        null
      }
    }

    @JvmStatic
    public fun getShortDisplayName(res: Res, employeeInfo: EmployeeInfo): String? {
      return getShortDisplayName(res, employeeInfo.firstName, employeeInfo.lastName, employeeInfo.employeeToken)
    }

    @JvmStatic
    public fun getShortDisplayName(
      res: Res,
      firstName: String?,
      lastName: String?,
      employeeToken: String?
    ): String? {
      // A blank short name with a non-null token yields the unknown-name string. With no token, it
      // yields the unassigned-name string, so callers never get null from this path.
      return getShortName(res, firstName, lastName).let {
        if (it.isNullOrBlank()) {
          if (employeeToken != null) getUnknownName(res) else getUnassignedName(res)
        } else {
          it
        }
      }
    }

    @JvmStatic
    public fun getUnassignedName(res: Res): String {
      return res.getString(unassignedNameRes)
    }

    private fun getUnknownName(res: Res): String {
      return res.getString(unknownNameRes)
    }

    // Exposed as a resource id so callers can resolve the unassigned text themselves, and
    // getUnassignedName uses the same id.
    @JvmStatic
    @get:StringRes
    public val unassignedNameRes: Int
      get() = R.string.employee_short_name_unassigned

    @JvmStatic
    @get:StringRes
    public val unknownNameRes: Int
      get() = R.string.employee_short_name_unknown

    // Returns the first character of the string as is, without uppercasing or trimming, so a name
    // starting with a space yields a space as its initial.
    private fun String?.getInitial(): String = this?.firstOrNull()?.toString().orEmpty()
  }
}
