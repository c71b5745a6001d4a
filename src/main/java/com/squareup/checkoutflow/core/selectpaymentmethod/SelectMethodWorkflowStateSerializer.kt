/*
 * Converts SelectMethodWorkflowState to and from a workflow Snapshot. snapshotState writes the
 * concrete class name first, then the showSecondaryMethods flag of the state or of its previous
 * select state. For the card-on-file confirmation it also writes the tendered amount, instrument
 * token and card label. fromSnapshot reads the name, picks a branch by class and reads the same
 * fields in the same order, rebuilding each previous select state from
 * initialSelectMethodStateProvider with only the saved flag restored. The byte stream has no field
 * tags, so the write and read branches must change together.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.CancellingBillCheckingPermissionsState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.CancellingBillState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.ConfirmingChargeCardOnFileState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.SelectMethodState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.ShowingCashDialogState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.SplitTenderWarningState
import com.squareup.protos.common.Money
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.readBooleanFromInt
import shadow.com.squareup.workflow.readProtoWithLength
import shadow.com.squareup.workflow.readUtf8WithLength
import shadow.com.squareup.workflow.writeBooleanAsInt
import shadow.com.squareup.workflow.writeProtoWithLength
import shadow.com.squareup.workflow.writeUtf8WithLength
import shadow.okio.Buffer

object SelectMethodWorkflowStateSerializer {
  fun snapshotState(state: SelectMethodWorkflowState): Snapshot = Snapshot.write { sink ->
    sink.writeUtf8WithLength(state.javaClass.name)
    when (state) {
      is SelectMethodState -> {
        sink.writeBooleanAsInt(state.showSecondaryMethods)
      }
      is ConfirmingChargeCardOnFileState -> {
        // Written as flag, amount, token, label; fromSnapshot reads exactly this order, so
        // changing one side alone misreads every later field.
        sink.writeBooleanAsInt(state.previousSelectMethodState.showSecondaryMethods)
        sink.writeProtoWithLength(state.tenderedAmount)
        sink.writeUtf8WithLength(state.instrumentToken)
        sink.writeUtf8WithLength(state.cardNameAndNumber)
      }
      is CancellingBillState -> {
        sink.writeBooleanAsInt(state.previousSelectMethodState.showSecondaryMethods)
      }
      is CancellingBillCheckingPermissionsState -> {
        sink.writeBooleanAsInt(state.previousSelectMethodState.showSecondaryMethods)
      }
      is SplitTenderWarningState -> {
        sink.writeBooleanAsInt(state.previousSelectMethodState.showSecondaryMethods)
      }
      is ShowingCashDialogState -> {
        sink.writeBooleanAsInt(state.previousSelectMethodState.showSecondaryMethods)
      }
    }
  }

  /**
   * Everything except showSecondaryMethods comes from initialSelectMethodStateProvider, so a
   * restored state reflects the provider's current values, not saved ones; the provider is called
   * once per branch.
   */
  fun fromSnapshot(
    snapshot: Snapshot,
    initialSelectMethodStateProvider: () -> SelectMethodState
  ): SelectMethodWorkflowState {
    // The Buffer is consumed front to back, so each read advances past the field it returns.
    val source = Buffer().write(snapshot.bytes())
    val stateClassName = source.readUtf8WithLength()
    // Class.forName throws for a name that cannot be loaded, before any branch runs; matching uses
    // KClass equality, so only the exact listed classes match, not subclasses.
    return when (Class.forName(stateClassName).kotlin) {
      SelectMethodState::class -> {
        val showSecondaryMethods = source.readBooleanFromInt()
        initialSelectMethodStateProvider()
            .copy(showSecondaryMethods = showSecondaryMethods)
      }
      ConfirmingChargeCardOnFileState::class -> {
        val showSecondaryMethods = source.readBooleanFromInt()

        // Money is read through Wire's ProtoAdapter for the class, mirroring writeProtoWithLength
        // in snapshotState.
        val tenderedAmount = source.readProtoWithLength(ProtoAdapter.get(Money::class.java))
        val instrumentToken = source.readUtf8WithLength()
        val cardNameAndNumber = source.readUtf8WithLength()
        ConfirmingChargeCardOnFileState(
            previousSelectMethodState =
              initialSelectMethodStateProvider().copy(showSecondaryMethods = showSecondaryMethods),
            tenderedAmount = tenderedAmount,
            instrumentToken = instrumentToken,
            cardNameAndNumber = cardNameAndNumber
        )
      }
      CancellingBillState::class -> {
        val showSecondaryMethods = source.readBooleanFromInt()
        CancellingBillState(
            previousSelectMethodState =
              initialSelectMethodStateProvider().copy(showSecondaryMethods = showSecondaryMethods)
        )
      }
      CancellingBillCheckingPermissionsState::class -> {
        val showSecondaryMethods = source.readBooleanFromInt()
        CancellingBillCheckingPermissionsState(
            previousSelectMethodState =
              initialSelectMethodStateProvider().copy(showSecondaryMethods = showSecondaryMethods)
        )
      }
      SplitTenderWarningState::class -> {
        val showSecondaryMethods = source.readBooleanFromInt()
        SplitTenderWarningState(
            previousSelectMethodState =
              initialSelectMethodStateProvider().copy(showSecondaryMethods = showSecondaryMethods)
        )
      }
      // The cash dialog is not restored; the plain select method state is used instead.
      ShowingCashDialogState::class -> {
        // The flag is still read so the plain select state keeps the secondary-methods view that
        // was showing.
        val showSecondaryMethods = source.readBooleanFromInt()
        initialSelectMethodStateProvider()
            .copy(showSecondaryMethods = showSecondaryMethods)
      }
      else -> {
        // error throws IllegalStateException for a class that loads but is not one of the listed
        // states.
        error("Unrecognized state $stateClassName while deserializing SelectMethodWorkflowState")
      }
    }
  }
}
