/*
 * Wraps a nullable Cart.FeatureDetails, returned by NetworkRequestModifier.addTenderRequestParams.
 */
package com.squareup.checkoutflow.services

import com.squareup.protos.client.bills.Cart

data class AddTendersParams(val featureDetails: Cart.FeatureDetails?)
