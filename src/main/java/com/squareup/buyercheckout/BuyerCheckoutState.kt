/*
 * Models the buyer checkout steps as a sealed state hierarchy and turns each state into workflow
 * snapshot bytes and back. toSnapshot writes the state's class name first, then its flag data.
 * fromSnapshot reads that name and resolves it with reflection to choose which state to rebuild.
 * InLanguageSelection embeds a snapshot of the state it returns to. WaitingForCancelPermission is
 * never written; the state it would return to is written in its place.
 */
package com.squareup.buyercheckout

import androidx.annotation.VisibleForTesting
import com.squareup.eventstream.v1.EventStreamEvent
import com.squareup.tenderpayment.TenderPaymentOutput
import com.squareup.util.exhaustive
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.readBooleanFromInt
import shadow.com.squareup.workflow.readByteStringWithLength
import shadow.com.squareup.workflow.readUtf8WithLength
import shadow.com.squareup.workflow.writeBooleanAsInt
import shadow.com.squareup.workflow.writeByteStringWithLength
import shadow.com.squareup.workflow.writeUtf8WithLength
import shadow.okio.Buffer
import shadow.okio.BufferedSink
import shadow.okio.BufferedSource
import shadow.okio.ByteString

sealed class BuyerCheckoutState {
  /**
   * Waits for permission to cancel, keeping [fromState] so that it, rather than this state,
   * is what gets snapshotted.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  data class WaitingForCancelPermission(
    val fromState: BuyerCheckoutState,
    val ifGrantedAction: WorkflowAction<BuyerCheckoutState, TenderPaymentOutput>,
    val log: EventStreamEvent? = null
  ) : BuyerCheckoutState()

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  data class InBuyerCart(
    val data: BuyerCheckoutStateData
  ) : BuyerCheckoutState()

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  data class InPaymentPrompt(
    val data: BuyerCheckoutStateData
  ) : BuyerCheckoutState()

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  data class InTipping(
    val data: BuyerCheckoutStateData
  ) : BuyerCheckoutState()

  /**
   * Keeps [fromState], which is snapshotted together with this state.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  data class InLanguageSelection(
    val data: BuyerCheckoutStateData,
    val fromState: BuyerCheckoutState
  ) : BuyerCheckoutState()

  /**
   * Two flags, written as ints in declaration order; fromSnapshot reads them positionally in that
   * same order, so reordering either the writes or the constructor parameters silently swaps their
   * values.
   */
  data class BuyerCheckoutStateData(
    val inOfflineMode: Boolean,
    val showBuyerLanguageButton: Boolean
  ) {
    fun writeToSnapshot(sink: BufferedSink): BufferedSink {
      sink.writeBooleanAsInt(inOfflineMode)
      sink.writeBooleanAsInt(showBuyerLanguageButton)
      return sink
    }
    companion object {
      fun fromSnapshot(source: BufferedSource) = BuyerCheckoutStateData(
          source.readBooleanFromInt(),
          source.readBooleanFromInt()
      )
    }
  }

  /**
   * Delegates to snapshotState so a waiting state is stored as the state it came from.
   */
  fun toSnapshot(): Snapshot = snapshotState(this)

  companion object {
    private fun snapshotState(state: BuyerCheckoutState): Snapshot {
      // Do not persist the waiting state, persist the one to which it will return.
      if (state is WaitingForCancelPermission) {
        // Recursion unwraps any depth of waiting, so Waiting(Waiting(InTipping)) is snapshotted
        // exactly as InTipping.
        return snapshotState(state.fromState)
      }

      return Snapshot.write { sink ->
        // Class name first, so fromSnapshot knows which state to rebuild.
        sink.writeUtf8WithLength(state::class.java.name)
        when (state) {
          is BuyerCheckoutState.InBuyerCart ->
            state.data.writeToSnapshot(sink)
          is BuyerCheckoutState.InPaymentPrompt ->
            state.data.writeToSnapshot(sink)
          is BuyerCheckoutState.InTipping ->
            state.data.writeToSnapshot(sink)
          is BuyerCheckoutState.InLanguageSelection -> {
            state.data.writeToSnapshot(sink)
            // The return state is snapshotted on its own and embedded as a length-prefixed blob
            // after the flags, so fromSnapshot can read exactly those bytes and decode them with a
            // separate call; a waiting fromState is unwrapped here too.
            sink.writeByteStringWithLength(snapshotState(state.fromState).bytes())
          }
          is BuyerCheckoutState.WaitingForCancelPermission ->
            error("Unexpected snapshotting of $state")
        }.exhaustive
      }
    }

    fun fromSnapshot(bytes: ByteString): BuyerCheckoutState {
      val source = Buffer().write(bytes)

      // The leading class name selects the branch. A name that cannot be loaded makes
      // Class.forName throw, and a loadable class not listed below reaches the else branch.
      return when (val clazz = Class.forName(source.readUtf8WithLength()).kotlin) {
        BuyerCheckoutState.InBuyerCart::class ->
          BuyerCheckoutState.InBuyerCart(
              BuyerCheckoutState.BuyerCheckoutStateData.fromSnapshot(source)
          )
        BuyerCheckoutState.InPaymentPrompt::class ->
          BuyerCheckoutState.InPaymentPrompt(
              BuyerCheckoutState.BuyerCheckoutStateData.fromSnapshot(source)
          )
        BuyerCheckoutState.InTipping::class ->
          BuyerCheckoutState.InTipping(
              BuyerCheckoutState.BuyerCheckoutStateData.fromSnapshot(source)
          )
        BuyerCheckoutState.InLanguageSelection::class ->
          BuyerCheckoutState.InLanguageSelection(
              BuyerCheckoutState.BuyerCheckoutStateData.fromSnapshot(source),
              fromSnapshot(source.readByteStringWithLength())
          )
        else -> throw IllegalStateException("Invalid class name: $clazz")
      }
    }
  }
}
