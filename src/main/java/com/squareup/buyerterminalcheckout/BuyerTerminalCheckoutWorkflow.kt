package com.squareup.buyerterminalcheckout

import com.squareup.container.PosLayering
import kotlin.Unit
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A workflow that checks out a cart on a buyer terminal.
 */
interface BuyerTerminalCheckoutWorkflow :
  Workflow<BuyerTerminalCheckoutProps, Unit, Map<PosLayering, Screen<*, *>>>
