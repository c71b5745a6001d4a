/*
 * Holds one duration picker dialog's state per activity and reports picked values through a relay.
 * Opening the dialog splits a duration into hour and minute indices, keeps its token and shows the
 * screen. Confirming rebuilds a Duration from the current indices and emits it with that same
 * token. Cancelling pops back past the dialog screen.
 */
package com.squareup.register.widgets

import androidx.annotation.StringRes
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.container.Flows
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.sdk.reader.api.R
import io.reactivex.Observable
import javax.inject.Inject
import org.threeten.bp.Duration
import shadow.flow.Flow

@SingleIn(ActivityScope::class)
open class NohoDurationPickerRunner @Inject constructor(
  private val flow: Flow
) {
  data class DurationAndToken(
    val duration: Duration,
    val token: Long
  )

  private val durationPicked = PublishRelay.create<DurationAndToken>()

  internal var hourIndex = 0
  internal var minuteIndex = 0
  @StringRes
  internal var dialogTitle: Int = R.string.duration_title

  internal var allowZeroDuration = true
  /**
   * Returned unchanged with the result, so subscribers can match it to the request.
   */
  private var token: Long = 0L

  fun showDurationPickerDialog(
    @StringRes dialogTitle: Int,
    durationAndToken: DurationAndToken,
    allowZeroDuration: Boolean = true
  ) {
    this.dialogTitle = dialogTitle
    this.allowZeroDuration = allowZeroDuration
    val duration = durationAndToken.duration
    // For 2h35m, hourIndex is 2 and minuteIndex is 35 % 60 / 5 = 7; minutes below a full step are
    // dropped.
    hourIndex = duration.toHours().toInt()
    // Minutes are picked in five-minute steps.
    minuteIndex = (duration.toMinutes() % 60 / 5).toInt()
    token = durationAndToken.token
    flow.set(NohoDurationPickerDialogScreen())
  }

  internal fun onDurationPickedFromDialog() {
    // Reverses the split, so index 7 gives 35 minutes.
    val duration = Duration.ofHours(hourIndex.toLong()).plusMinutes(minuteIndex * 5L)
    durationPicked.accept(DurationAndToken(duration, token))
  }

  internal fun onDialogCancelled() {
    Flows.goBackPast(flow, NohoDurationPickerDialogScreen::class.java)
  }

  open fun datePicked(): Observable<DurationAndToken> = durationPicked
}
