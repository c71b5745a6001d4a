/*
 * Screen whose only content is the onDone callback that the sent-status dialog runs.
 */
package com.squareup.loyalty.enrollment

import shadow.com.squareup.workflow.legacy.V2Screen

data class LoyaltySentStatusDialog(
  val onDone: () -> Unit
) : V2Screen
