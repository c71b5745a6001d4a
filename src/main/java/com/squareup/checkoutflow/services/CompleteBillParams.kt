/*
 * Wraps a nullable Cart.FeatureDetails, returned by
 * NetworkRequestModifier.completeBillRequestParams.
 */
package com.squareup.checkoutflow.services

import com.squareup.protos.client.bills.Cart

data class CompleteBillParams(val featureDetails: Cart.FeatureDetails?)
