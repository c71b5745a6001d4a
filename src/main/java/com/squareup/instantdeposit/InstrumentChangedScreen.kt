/*
 * Legacy V2Screen rendering that bundles InstrumentChangedProps with cancel, continue and
 * link-a-different-account callbacks.
 */
package com.squareup.instantdeposit

import shadow.com.squareup.workflow.legacy.V2Screen

data class InstrumentChangedScreen(
  val props: InstrumentChangedProps,
  val onCancel: () -> Unit,
  val onContinue: () -> Unit,
  val onLinkADifferentAccount: () -> Unit
) : V2Screen
