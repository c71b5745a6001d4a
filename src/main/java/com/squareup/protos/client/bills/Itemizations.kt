/*
 * Helpers that read appointment-service data from a bill itemization's nested proto fields. The
 * duration and transition-time reads require isAppointmentService first and treat a missing value
 * as zero milliseconds.
 */
@file:JvmName("Itemizations")

package com.squareup.protos.client.bills

import org.threeten.bp.Duration

internal fun Itemization.isAppointmentService(): Boolean {
  return feature_details?.appointments_service_details != null
}

internal fun Itemization.requiresResources(): Boolean {
  return configuration.selected_options.item_variation_details.write_only_backing_details.item_variation.resource_tokens.isNotEmpty()
}

internal fun Itemization.resourcesAssigned(): Boolean {
  // True only when the service details exist and hold at least one resource; null details or an
  // empty list give false.
  if (feature_details?.appointments_service_details?.resources?.isNotEmpty() == true) {
    return true
  }
  return false
}

internal fun Itemization.duration(): Duration {
  // check throws IllegalStateException, so a non-service item fails here before the !! below is
  // reached.
  check(isAppointmentService()) { "Attempted to get the Duration of an Item that is not a Service." }

  return Duration.ofMillis(feature_details?.appointments_service_details!!.service_duration ?: 0L)
}

internal fun Itemization.transitionTime(): Duration {
  check(isAppointmentService()) { "Attempted to get the Transition Time of an Item that is not a Service." }

  return Duration.ofMillis(feature_details?.appointments_service_details!!.transition_time_duration ?: 0L)
}

internal fun Itemization.itemVariationToken(): String =
  configuration.selected_options.item_variation_details.write_only_backing_details.item_variation.catalog_object_reference.catalog_object_token

/**
 * Uses the existing feature details' builder when present, otherwise a fresh empty one.
 */
internal fun Itemization.featureDetailsBuilder() = feature_details?.newBuilder()
  ?: Itemization.FeatureDetails.Builder()
