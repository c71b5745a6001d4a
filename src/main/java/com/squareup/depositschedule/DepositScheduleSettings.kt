package com.squareup.depositschedule

import androidx.annotation.CheckResult
import com.squareup.protos.client.depositsettings.DayOfWeekDepositSettings
import com.squareup.protos.client.depositsettings.DepositInterval
import com.squareup.protos.client.depositsettings.WeeklyDepositSchedule
import com.squareup.receiving.FailureMessage
import io.reactivex.Observable
import io.reactivex.Single
import shadow.com.squareup.protos.common.time.LocalTime

interface DepositScheduleSettings {
  /**
   * The defaults describe the state before anything has loaded: LOADING, no schedule and dayOfWeek
   * -1, meaning no day is selected. Every accessor below throws until weeklyDepositSchedule is
   * set.
   */
  data class State(
    @JvmField val depositScheduleState: DepositScheduleState = DepositScheduleState.LOADING,
    @JvmField val weeklyDepositSchedule: WeeklyDepositSchedule? = null,
    @JvmField val defaultCutoffTime: LocalTime? = null,
    @JvmField val failureMessage: FailureMessage? = null,
    @JvmField val depositSpeed: DepositSpeed = DepositSpeed.NO_SELECTION,
    @JvmField val dayOfWeek: Int = -1
  ) {

    /**
     * dayOfWeek is used directly as a list index, so index 2 reads the third entry. The default of
     * -1, or any index outside the list, throws IndexOutOfBoundsException.
     */
    fun depositInterval(): DepositInterval =
        dayOfWeekDepositSettings()[dayOfWeek].deposit_interval

    fun dayOfWeekDepositSettings(): List<DayOfWeekDepositSettings> =
        requireWeeklyDepositSchedule().day_of_week_deposit_settings

    /**
     * If the schedule leaves this field unset, it reads as false rather than null.
     */
    fun settleIfOptional() =
        requireWeeklyDepositSchedule().settle_if_optional ?: false

    /**
     * If the schedule leaves this field unset, it reads as false rather than null.
     */
    fun pausedSettlement() =
        requireWeeklyDepositSchedule().paused_settlement ?: false

    /**
     * requireNotNull throws IllegalArgumentException with this message when the schedule is null.
     * Call these accessors only after the schedule has been fetched.
     */
    private fun requireWeeklyDepositSchedule() =
        requireNotNull(weeklyDepositSchedule) { "Expect weeklyDepositSchedule to be present." }
  }

  /**
   *  To which state are we changing the cutoff time
   */
  enum class DepositSpeed {
    // Reset to initial unknown state for operation.
    NO_SELECTION,
    ONE_TO_TWO_BUSINESS_DAYS,
    SAME_DAY,
    CUSTOM
  }

  /**
   * Which cutoff time we're setting for a specific day of the week
   */
  enum class SetDepositSpeed {
    // Don't modify the speed currently set.
    // This is not the same as DepositSpeed.NO_SELECTION, which is the initial unknown state.
    UNCHANGED_DEPOSIT_SPEED,

    // These two options set the deposit speed for every day of the week.
    SET_ALL_TO_ONE_TO_TWO_BUSINESS_DAYS, SET_ALL_TO_SAME_DAY,

    // These two options set the deposit speed for a specific day.
    SET_TO_ONE_TO_TWO_BUSINESS_DAYS, SET_TO_SAME_DAY
  }

  /**
   * LOADING is the default in State, so a new State always starts here.
   */
  enum class DepositScheduleState {
    LOADING, SUCCEEDED, FAILED
  }

  enum class WeekendBalance {
    // Don't modify weekend balance currently set.
    UNCHANGED_WEEKEND_BALANCE,
    // Enable the weekend balance state, meaning funds will not be transferred on weekends,
    // accumulating instead over the whole week until the next weekday.
    ENABLE_WEEKEND_BALANCE,
    // Disable the weekend balance state, meaning funds will be transferred on weekends.
    // There may be a delay in the future transfer.
    DISABLE_WEEKEND_BALANCE
  }

  enum class AutomaticDeposits {
    // Don't modify automatic deposits enabled-ness currently set.
    UNCHANGED_AUTOMATIC_DEPOSITS,
    // Enable automatic deposits for all funds going into this bank account.
    ENABLE_AUTOMATIC_DEPOSITS,
    // Funds will always stay in this location unless manually transferred by the seller.
    DISABLE_AUTOMATIC_DEPOSITS
  }

  /**
   * Whether the deposit schedule settings should be visible.
   */
  val isVisible: Boolean

  /**
   * Sets the day of the week that is active in the app.
   */
  fun setDayOfWeek(dayOfWeek: Int)

  /**
   * Emits the [DepositScheduleSettings.State] in response to user actions.
   */
  @CheckResult
  fun state(): Observable<State>

  /**
   * Sets an hour cutoff for a particular day of the week
   *
   * @param [dayOfWeek] day of the week to set the cutoff time for between { 0, 6 }
   * @param [hourOfDay] time to set the cutoff time to between { 0, 23 }
   */
  @CheckResult
  fun setCustom(dayOfWeek: Int, hourOfDay: Int): Single<State>

  /**
   * Set "same day deposit" for every day of the week.
   *
   * @param [sameDay] enabled ("same day deposit") or disabled ("next business day deposit")
   */
  @CheckResult
  fun setSameDayDeposit(sameDay: Boolean): Single<State>

  /**
   * Change deposit speed for every day of the week.
   */
  @CheckResult
  fun setAllToOneToTwoBusinessDays(): Single<State>

  /**
   * Convenience for turning on expedited payout feature at every day of the week.
   * User can still customize each day of the week after making this one request, so use with care.
   */
  @CheckResult
  fun setAllToSameDay(): Single<State>

  /**
   * Change deposit speed for every day of the week.
   */
  fun setAllToCustom()

  /**
   * Toggle weekend balance.
   */
  @CheckResult
  fun setWeekendBalanceEnabled(enabled: Boolean): Single<State>

  /**
   * Change state for automatic deposits.
   */
  @CheckResult
  fun setAutomaticDepositsEnabled(enabled: Boolean): Single<State>

  /**
   * Fetch the saved deposit data from server for the current deposit.
   */
  @CheckResult
  fun getDepositSchedule(): Single<State>
}
