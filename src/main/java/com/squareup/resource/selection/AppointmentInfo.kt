/*
 * Models an appointment being scheduled as one of two parcelable variants, new or existing. Both
 * variants carry the id, occurrence start, cart and optional blocked extra time that the resource
 * checks take.
 */
package com.squareup.resource.selection

import com.squareup.protos.agenda.AgendaCalendarProtos
import com.squareup.protos.client.bills.Cart
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import android.os.Parcelable

sealed class AppointmentInfo : Parcelable {
  abstract val occurrenceStart: Instant
  abstract val appointmentId: String
  abstract val cart: Cart
  abstract val blockedExtraTime: Duration?

  @Parcelize
  data class NewAppointment(
    override val appointmentId: String,
    override val occurrenceStart: Instant,
    override val cart: Cart,
    override val blockedExtraTime: Duration?,
    val recurrenceRule: AgendaCalendarProtos.RecurrenceRule?
  ) : AppointmentInfo() {
    // Recurring only means that a recurrence rule was given; existing appointments have no such
    // field.
    fun appointmentIsRecurring(): Boolean = recurrenceRule != null
  }

  @Parcelize
  data class ExistingAppointment(
    override val appointmentId: String,
    override val occurrenceStart: Instant,
    override val cart: Cart,
    override val blockedExtraTime: Duration?
  ) : AppointmentInfo()
}
