/*
 * Wraps a nullable Cart.FeatureDetails, returned by
 * NetworkRequestModifier.captureTendersRequestParams.
 */
package com.squareup.checkoutflow.services

import com.squareup.protos.client.bills.Cart

data class CaptureTendersParams(val featureDetails: Cart.FeatureDetails?)
