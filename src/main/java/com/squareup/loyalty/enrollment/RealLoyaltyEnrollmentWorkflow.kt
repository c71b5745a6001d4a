/*
 * Wraps InnerLoyaltyEnrollmentWorkflow so that its V2 screens can be shown as legacy screens keyed
 * by PosLayering. It keeps no state of its own and takes no snapshot, and it forwards every child
 * output unchanged. On each render it turns the child's screen into a BODY layer. It also adds a
 * DIALOG layer when the enrolled-status screen is showing the sent dialog.
 */
package com.squareup.loyalty.enrollment

import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

class RealLoyaltyEnrollmentWorkflow @Inject constructor(
  private val loyaltyEnrollmentWorkflow: InnerLoyaltyEnrollmentWorkflow
) : StatefulWorkflow<LoyaltyEnrollmentProps, Unit, LoyaltyEnrollmentOutput, Map<PosLayering, Screen<*, *>>>(),
    LoyaltyEnrollmentWorkflow {
  /**
   * There is no state to restore, so the snapshot is ignored and every start yields Unit.
   */
  override fun initialState(
    props: LoyaltyEnrollmentProps,
    snapshot: Snapshot?
  ) = Unit

  override fun render(
    props: LoyaltyEnrollmentProps,
    state: Unit,
    context: RenderContext<Unit, LoyaltyEnrollmentOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // Child outputs pass straight to the parent through setOutput. The child's rendering is
    // matched by its concrete type, and any type not listed throws IllegalStateException instead
    // of rendering nothing.
    return when (val screen = context.renderChild(loyaltyEnrollmentWorkflow, props) { output ->
      action { setOutput(output) }
    }) {
      is LoyaltyEnrollmentEntryScreen -> screen.toLegacyBody()
      is WaitingForLoyaltyScreen -> screen.toLegacyBody()
      is LoyaltyZeroPointEnrollmentScreen -> screen.toLegacyBody()
      is LoyaltyNoThanksScreen -> screen.toLegacyBody()
      is LoyaltyEnrolledStatusScreen -> screen.getToLegacy()
      else -> throw IllegalStateException(
          "New type of LoyaltyEnrollmentScreen that does not yet have support was found: $screen"
      )
    }
  }

  /**
   * This matches the Unit state: nothing is saved, so initialState never reads a snapshot.
   */
  override fun snapshotState(state: Unit) = Snapshot.EMPTY

  /**
   * While the sent dialog is showing, it is rendered over the status body. Dismissal goes
   * through onSendMyStatusDialogDismissed.
   */
  private fun LoyaltyEnrolledStatusScreen.getToLegacy() = when (data.sendMyStatusState) {
    is LoyaltyEnrolledStatusScreen.SendMyStatusState.ShowingSentDialog -> {
      // The map plus operator merges two single-entry maps. The status screen goes under BODY, and
      // the sent dialog goes under DIALOG with the screen's onSendMyStatusDialogDismissed as its
      // dismiss callback.
      toLegacyBody() + LoyaltySentStatusDialog(
          onSendMyStatusDialogDismissed
      )
          .asLegacyScreen()
          .toPosLayer(PosLayering.DIALOG)
    }
    else -> toLegacyBody()
  }

  private fun <ScreenT : V2Screen> ScreenT.toLegacyBody(): Map<PosLayering, Screen<*, *>> {
    return asLegacyScreen().toPosLayer(PosLayering.BODY)
  }

  private fun <ScreenT : V2Screen> ScreenT.toLegacyDialog(): Map<PosLayering, Screen<*, *>> {
    return asLegacyScreen().toPosLayer(PosLayering.DIALOG)
  }
}
