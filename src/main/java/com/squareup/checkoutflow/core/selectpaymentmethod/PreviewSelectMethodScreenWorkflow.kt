package com.squareup.checkoutflow.core.selectpaymentmethod

import android.os.Parcelable
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionLists
import com.squareup.container.PosLayering
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A [Workflow] used to preview the select payment method screens, started with an [InitEvent]
 * that carries the tender options to show.
 */
interface PreviewSelectMethodScreenWorkflow :
  Workflow<PreviewSelectMethodScreenWorkflow.InitEvent, Unit, Map<PosLayering, Screen<*, *>>> {
  /**
   * Parcelable so the init event can be saved and restored with Android state; TenderOptionLists
   * must be parcelable too.
   */
  @Parcelize
  data class InitEvent(val tenderOptions: TenderOptionLists) : Parcelable
}
