/*
 * Converts between PosLayering values and WorkflowTreeKey subclasses in both directions, and ranks
 * keys by drawing order. toTreeKey builds the key for a layer, and toLayering reads the layer back
 * from a key. The mapping is not a perfect round trip: a WorkflowSectionKey reads back as BODY,
 * but BODY always builds a WorkflowBodyKey.
 */
package com.squareup.container

import com.squareup.container.PosLayering.BODY
import com.squareup.container.PosLayering.CARD
import com.squareup.container.PosLayering.CARD_OVER_SHEET
import com.squareup.container.PosLayering.DIALOG
import com.squareup.container.PosLayering.MASTER
import com.squareup.container.PosLayering.SHEET
import kotlin.reflect.KClass
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.legacy.Screen

/**
 * The position in this list is the z index. For example, WorkflowCardKey is at 2, so it draws over
 * WorkflowBodyKey at 1 and under WorkflowDialogKey at 5.
 */
private val zOrdering = listOf(
  WorkflowMasterKey::class,
  WorkflowBodyKey::class,
  WorkflowCardKey::class,
  WorkflowFullSheetKey::class,
  WorkflowCardOverSheetKey::class,
  WorkflowDialogKey::class
)

fun PosLayering.toTreeKey(
  serviceName: String,
  parent: ContainerTreeKey?,
  screenKey: Screen.Key<out Any, out Any>,
  snapshot: Snapshot,
  props: Any,
  hint: ScreenHint,
  isPersistent: Boolean
): WorkflowTreeKey = when (this) {
  MASTER -> WorkflowMasterKey(serviceName, parent, screenKey, snapshot, props, hint, isPersistent)
  BODY -> WorkflowBodyKey(serviceName, parent, screenKey, snapshot, props, hint, isPersistent)
  CARD -> WorkflowCardKey(serviceName, parent, screenKey, snapshot, props, hint, isPersistent)
  CARD_OVER_SHEET -> WorkflowCardOverSheetKey(serviceName, parent, screenKey, snapshot, props, hint, isPersistent)
  SHEET -> WorkflowFullSheetKey(serviceName, parent, screenKey, snapshot, props, hint, isPersistent)
  // The dialog key takes no isPersistent argument, so that flag is dropped for DIALOG.
  DIALOG -> WorkflowDialogKey(serviceName, parent, screenKey, snapshot, props, hint)
  else -> throw IllegalArgumentException("What's a $this")
}

val WorkflowTreeKey.toLayering: PosLayering
  get() = when (this) {
    is WorkflowMasterKey -> MASTER
    is WorkflowSectionKey, is WorkflowBodyKey -> BODY
    is WorkflowCardKey -> CARD
    is WorkflowFullSheetKey -> SHEET
    is WorkflowDialogKey -> DIALOG
    is WorkflowCardOverSheetKey -> CARD_OVER_SHEET
    else -> throw IllegalArgumentException("What's a $this")
  }

/**
 * Larger Z index screens show over smaller ones.
 */
val WorkflowTreeKey.zIndex: Int
  get() =
    if (this is WorkflowSectionKey) {
      // Section keys are not in zOrdering, so they share the body index of 1.
      zOrdering.indexOf(WorkflowBodyKey::class)
    } else {
      // The isInstance check matches subclasses, so a key takes the index of the first listed
      // ancestor. A key with no listed ancestor gets -1, which puts it below MASTER.
      zOrdering.indexOfFirst { kClass: KClass<out WorkflowTreeKey> -> kClass.java.isInstance(this) }
    }
