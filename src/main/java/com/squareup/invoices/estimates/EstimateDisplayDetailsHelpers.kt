/*
 * Finds the selected package by token; a blank token, a missing estimate or no matching package
 * yields null.
 */
package com.squareup.invoices.estimates

import com.squareup.protos.client.estimate.EstimateDisplayDetails
import com.squareup.protos.client.estimate.EstimatePackage

val EstimateDisplayDetails.selectedPackage: EstimatePackage?
  get() {
    if (selected_package_token.isNullOrBlank()) return null

    return estimate?.packages?.firstOrNull { estimatePackage ->
      estimatePackage.token == selected_package_token
    }
  }
