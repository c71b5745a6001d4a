/*
 * Runs a screen for renaming a group and saving it through an upsert call. Each render shows the
 * name editor as a card and, in the ShowingError state, adds an error dialog layer on top. State
 * moves from Editing to Saving on save, and that state starts the request worker. The worker then
 * either emits the saved group as output or moves to ShowingError. From the error dialog, retry
 * returns to Saving and dismiss returns to Editing. The state is parcelled into snapshots and read
 * back from them.
 */
package com.squareup.crm.groups.edit

import android.os.Parcel
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.container.toSnapshot
import com.squareup.crm.RolodexServiceHelper
import com.squareup.crm.groups.edit.EditGroupState.Editing
import com.squareup.crm.groups.edit.EditGroupState.Saving
import com.squareup.crm.groups.edit.EditGroupState.ShowingError
import com.squareup.crm.util.RolodexGroupHelper
import com.squareup.crm.workflow.ErrorDialogScreen
import com.squareup.protos.client.rolodex.Group
import com.squareup.protos.client.rolodex.UpsertGroupResponse
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import com.squareup.util.Res
import io.reactivex.Single
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.rx2.await
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.text.renderEditText
import shadow.okio.ByteString
import javax.inject.Inject
import kotlin.reflect.typeOf

class RealEditGroupWorkflow @Inject constructor(
  private val rolodex: RolodexServiceHelper,
  private val res: Res
) : EditGroupWorkflow,
  StatefulWorkflow<EditGroupProps, EditGroupState, EditGroupOutput, Map<PosLayering, Screen<*, *>>>() {

  override fun initialState(
    props: EditGroupProps,
    snapshot: Snapshot?
  ): EditGroupState {
    // Restore the parcelled state from a non-empty snapshot, otherwise start a fresh edit.
    val bytes: ByteString? = snapshot?.bytes?.takeIf { it.size > 0 }
    val restored = bytes?.let {
      val parcel = Parcel.obtain()
      val byteArray = it.toByteArray()
      parcel.unmarshall(byteArray, 0, byteArray.size)
      parcel.setDataPosition(0)
      // unmarshall leaves the read position at the end, so it is reset to 0 first. The non-null
      // assertion makes a parcel without a state throw instead of falling back to Editing.
      val parcelable = parcel.readParcelable<EditGroupState>(Snapshot::class.java.classLoader)!!
      // Returns the Parcel to its pool only after the state has been read out of it.
      parcel.recycle()
      parcelable
    }
    return restored ?: Editing()
  }

  override fun snapshotState(state: EditGroupState): Snapshot = state.toSnapshot()

  override fun render(
    props: EditGroupProps,
    state: EditGroupState,
    context: RenderContext<EditGroupState, EditGroupOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // The worker is requested only in the Saving state. Its key includes the name, so for a name
    // "VIP" every render asks for the same "saving:VIP" worker instead of starting a new request.
    val isSaving = state is Saving
    if (isSaving) {
      context.runningWorker(saveGroup(props, state), "saving:${state.groupName}") { it }
    }
    val nameInputRendering = context.renderEditText(state.groupName, "groupName", ::updateName)
    // Saving is allowed only from Editing with a non-blank name. A name of "  " gives false, and
    // so do the Saving and ShowingError states.
    val canSave = state is Editing && state.groupName.isNotBlank()
    return EditGroupRendering(
        nameInput = nameInputRendering,
        isSaving = isSaving,
        canSave = canSave,
        onClose = { context.actionSink.send(close) },
        onSave = { context.actionSink.send(startSave) }
    ).asLegacyScreen()
        .toPosLayer(PosLayering.CARD_OVER_SHEET) + if (state is ShowingError) {
      ErrorDialogScreen(
          title = ResourceString(R.string.error_default),
          message = FixedText(state.errorMessage),
          isRetriable = state.retryable,
          onRetry = { context.actionSink.send(startSave) },
          onDismiss = { context.actionSink.send(startEdit) }
      ).asLegacyScreen()
          .toPosLayer(PosLayering.DIALOG)
    } else {
      emptyMap()
    }
  }

  /**
   * typeOf is experimental in the standard library, so the opt-in is needed for the TypedWorker
   * type below.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private fun saveGroup(
    props: EditGroupProps,
    state: EditGroupState
  ): Worker<WorkflowAction<EditGroupState, EditGroupOutput>> {
    // Copies the incoming group and replaces only its display name with the edited one.
    val group = RolodexGroupHelper.rebuild(props.group)
        .display_name(state.groupName)
        .build()

    val single: Single<WorkflowAction<EditGroupState, EditGroupOutput>> =
      rolodex.upsertManualGroup(group, props.requestUuid).map { result ->
        when (result) {
          is SuccessOrFailure.HandleSuccess<UpsertGroupResponse> -> {
            completeSave(result.response.group)
          }
          is SuccessOrFailure.ShowFailure<UpsertGroupResponse> -> {
            // A Rejected response shows the server's localized description, and any other failure
            // shows the generic saving error string.
            val message = when (val received = result.received) {
              is ReceivedResponse.Okay.Rejected<UpsertGroupResponse> ->
                received.response.status.localized_description
              else -> res.getString(R.string.crm_groups_group_saving_error)
            }
            showError(message, result.retryable)
          }
        }
      }

    // Wraps the one-shot Single as a flow that emits exactly one action and then ends.
    val flow = suspend { single.await()!! }.asFlow()
    return TypedWorker(typeOf<WorkflowAction<EditGroupState, EditGroupOutput>>(), flow)
  }

  /**
   * Every text change goes back to Editing, even during Saving or an error. The save worker is
   * then no longer requested on the next render.
   */
  private fun updateName(newName: String): WorkflowAction<EditGroupState, EditGroupOutput> =
      action {
        nextState = Editing(newName)
      }

  /**
   * Keeps the typed name and leaves the error or saving state.
   */
  private val startEdit = action {
    nextState = Editing(nextState.groupName)
  }

  /**
   * Used both for the first save and for retry from the error dialog.
   */
  private val startSave = action {
    nextState = Saving(nextState.groupName)
  }

  /**
   * Keeps the name so that a retry resends the same text.
   */
  private fun showError(
    message: String,
    retryable: Boolean
  ) = action {
    nextState = ShowingError(nextState.groupName, message, retryable)
  }

  private val close = action {
    setOutput(EditGroupOutput.Closed)
  }

  /**
   * Outputs the group returned by the server, not the one that was sent.
   */
  private fun completeSave(group: Group) = action {
    setOutput(EditGroupOutput.Saved(group))
  }
}
