/*
 * Wraps the checkable group child workflow in a card with a title and an up icon, keeping the
 * current selection as state. initialState restores a selection parcelled into a snapshot, and an
 * absent or empty snapshot falls back to the props' selection; snapshotState writes the state
 * back. Each render passes the props' values and the current state to the child, and each
 * selection the child emits replaces the state. Closing the card emits the latest state as output.
 */
package com.squareup.noho.workflow.checkable

import android.os.Parcel
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.container.toSnapshot
import com.squareup.noho.UpIcon
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

/**
 * Container for a [CheckableGroupWorkflow] that adds a header bar with a close button and a title.
 */
internal class RealCheckableGroupCardWorkflow @Inject constructor(
  private val checkableGroupWorkflow: CheckableGroupWorkflow
) : StatefulWorkflow<CheckableGroupCardProps, CheckableGroupSelection, CheckableGroupSelection,
    Map<PosLayering, Screen<*, *>>>(), CheckableGroupCardWorkflow {

  override fun initialState(
    props: CheckableGroupCardProps,
    snapshot: Snapshot?
  ): CheckableGroupSelection = snapshot?.bytes()?.takeIf { it.size() > 0 }
      ?.let { bytes ->
        // Restore the selection parcelled into the snapshot.
        val parcel = Parcel.obtain()
        val byteArray = bytes.toByteArray()
        parcel.unmarshall(byteArray, 0, byteArray.size)
        // Rewinding to position 0 is required because unmarshall leaves the position at the end of
        // the data, so readParcelable would otherwise start past the bytes just loaded.
        parcel.setDataPosition(0)
        val selection =
          parcel.readParcelable<CheckableGroupSelection>(Snapshot::class.java.classLoader)!!
        // The selection is already read out, so the parcel can go back to the pool.
        parcel.recycle()
        selection
      }
      ?: props.selection

  override fun snapshotState(state: CheckableGroupSelection) = state.toSnapshot()

  override fun render(
    props: CheckableGroupCardProps,
    state: CheckableGroupSelection,
    context: RenderContext<CheckableGroupSelection, in CheckableGroupSelection>
  ): Map<PosLayering, Screen<*, *>> {
    // The icon is a back arrow when props.useBackArrow is set and an X otherwise, and the
    // resulting screen is placed on the card layer.
    return asLegacyScreen(
        CheckableGroupCardRendering(
            title = props.title,
            upIcon = if (props.useBackArrow) UpIcon.BACK_ARROW else UpIcon.X,
            content =
              context.renderChild(
                  checkableGroupWorkflow,
                  CheckableGroupProps(props.values, state)
              ) { newSelection -> action { nextState = newSelection } },
            onClose = { context.actionSink.send(action { output = nextState }) })
    ).toPosLayer(PosLayering.CARD)
  }
}
