/*
 * Merges the refund screen's view factory with the pin pad and secure touch factories into one
 * injectable compound factory.
 */
package com.squareup.refund

import com.squareup.pinpad.dialog.PinPadViewFactory
import com.squareup.securetouch.SecureTouchViewFactory

import javax.inject.Inject

import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.CompoundWorkflowViewFactory

/**
 * The empty anonymous subclass wraps CardPresentRefundLayoutRunner, since the abstract base class
 * cannot be instantiated directly.
 */
class RealCardPresentRefundViewFactory @Inject constructor(
  pinPadViewFactory: PinPadViewFactory,
  secureTouchViewFactory: SecureTouchViewFactory
) : CompoundWorkflowViewFactory(
    object : AbstractWorkflowViewFactory(CardPresentRefundLayoutRunner) {},
    pinPadViewFactory, secureTouchViewFactory),
    CardPresentRefundViewFactory
