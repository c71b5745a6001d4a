package com.squareup.resource.selection

import com.squareup.protos.client.bills.Cart
import io.reactivex.Single
import org.threeten.bp.Duration

/**
 * Fetches the availability of the resources used by an appointment's items.
 */
interface ResourceAvailabilityFetcher {
  /**
   * Checks for any items in [cart] that are missing a resource.
   *
   * @return a map of item index to whether or not a resource is missing for that index.
   */
  fun checkForMissingResources(cart: Cart): Map<Int, Boolean>

  /**
   * Checks for conflicts with the given appointment.
   */
  fun checkConflicts(appointmentInfo: AppointmentInfo): Single<Map<Int, ResourceConflicts>>

  /**
   * Checks resource availability for the given item.
   *
   * @param itemIndex: the index of the item within the appointment's cart.
   *
   * @param itemizationId: the id of the itemization to check.
   *
   * @param serviceDuration: the duration of the service to check.
   */
  fun checkAvailability(
    appointmentInfo: AppointmentInfo,
    itemIndex: Int,
    itemizationId: String,
    serviceDuration: Duration
  ): Single<ResourceAvailabilityModels>
}
