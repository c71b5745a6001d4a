/*
 * Binds the select tender screen key to the select_tender_view layout, with an out spot of RIGHT
 * in its screen hint. The coordinator for that layout is created through the injected
 * SelectTenderCoordinator factory.
 */
package com.squareup.checkoutflow.selecttender

import com.squareup.container.spot.Spots
import com.squareup.sdk.reader.api.R
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint

class RealSelectTenderViewFactory @Inject constructor(
  selectTenderFactory: SelectTenderCoordinator.Factory
) : AbstractWorkflowViewFactory(
    AbstractWorkflowViewFactory.bindLayout(
        SelectTenderScreenData.KEY,
        R.layout.select_tender_view,
        ScreenHint(outSpot = Spots.RIGHT)
    ) { selectTenderFactory.create(it) }
), SelectTenderViewFactory
