/*
 * Declares one factory method that turns an observable stream of legacy workflow screens into a
 * DialogFactory.
 */
package com.squareup.checkoutflow.core.orderpayment

import io.reactivex.Observable
import shadow.com.squareup.workflow.DialogFactory
import shadow.com.squareup.workflow.legacy.Screen

interface CancelPaymentDialogFactoryProvider {
  fun create(screens: Observable<Screen>): DialogFactory
}
