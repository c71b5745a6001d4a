/*
 * Runs an accessible PIN tutorial as a state machine: render turns each of its three handled
 * states into a screen, either a tutorial page, a quit dialog over that page, or a done screen.
 * Screen callbacks send Action values into the action sink. Each action replaces the state, except
 * ExitTutorial, which emits Unit to the parent without changing state. The page number is carried
 * from DisplayingTutorial into DisplayingQuitDialog and back, so cancelling the dialog returns to
 * the same page. Nothing is persisted: snapshots are empty, and every start begins at page 0.
 */
package com.squareup.accessibility.pin.impl

import com.squareup.accessibility.pin.AccessiblePinTutorialState
import com.squareup.accessibility.pin.AccessiblePinTutorialWorkflow
import com.squareup.accessibility.pin.DisplayingQuitDialog
import com.squareup.accessibility.pin.DisplayingTutorial
import com.squareup.accessibility.pin.DisplayingTutorialDone
import com.squareup.container.PosLayering
import com.squareup.container.toPosScreen
import javax.inject.Inject
import shadow.com.squareup.workflow.MainAndModal
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

class RealAccessiblePinTutorialWorkflow @Inject constructor() : AccessiblePinTutorialWorkflow, StatefulWorkflow<Unit, AccessiblePinTutorialState, Unit, Map<PosLayering, Screen<*, *>>>() {

    sealed class Action : WorkflowAction<AccessiblePinTutorialState, Unit> {
        data class DisplayTutorialPage(val page: Int) : Action() {
            override fun Updater<AccessiblePinTutorialState, in Unit>.apply() {
                // Only changes state; no output is emitted, so the tutorial stays open.
                nextState = DisplayingTutorial(page)
            }
        }

        data class OfferQuitDialog(val page: Int) : Action() {
            override fun Updater<AccessiblePinTutorialState, in Unit>.apply() {
                // Keeps the page so that a cancelled dialog can return to it.
                nextState = DisplayingQuitDialog(page)
            }
        }

        object DisplayTutorialDone : Action() {
            override fun Updater<AccessiblePinTutorialState, in Unit>.apply() {
                nextState = DisplayingTutorialDone
            }
        }

        object ExitTutorial : Action() {
            override fun Updater<AccessiblePinTutorialState, in Unit>.apply() {
                // Emits output but leaves the state as it is.
                setOutput(Unit)
            }
        }
    }

    /**
     * Ignores the snapshot, which is always empty, so a restored workflow restarts at the first
     * page.
     */
    override fun initialState(props: Unit, snapshot: Snapshot?): AccessiblePinTutorialState =
        DisplayingTutorial(page = 0)

    override fun render(
        props: Unit,
        state: AccessiblePinTutorialState,
        context: RenderContext<AccessiblePinTutorialState, in Unit>
    ): Map<PosLayering, Screen<*, *>> = when (state) {
        is DisplayingTutorial -> PosLayering.bodyScreen(
            AccessiblePinTutorialStepScreen(
                {
                    // The step screen's first callback moves to the done screen. The second
                    // receives the current page and opens the quit dialog for that page.
                    context.actionSink.send(Action.DisplayTutorialDone)
                },
                { page ->
                    context.actionSink.send(Action.OfferQuitDialog(page))
                },
                state.page
            ).asLegacyScreen()
        )
        is DisplayingQuitDialog -> MainAndModal.partial(
            AccessiblePinTutorialDialogScreen { exit ->
                if (exit) {
                    context.actionSink.send(Action.ExitTutorial)
                } else {
                    // Declining to exit reopens the tutorial at the page the dialog was opened
                    // from, for example page 2 stays page 2.
                    context.actionSink.send(Action.DisplayTutorialPage(state.page))
                }
            }.asLegacyScreen()
        ).toPosLayering()
        // On the done screen, the first callback restarts the tutorial at page 0, and the other
        // two both exit.
        DisplayingTutorialDone -> PosLayering.bodyScreen(
            AccessiblePinTutorialDoneScreen(
                {
                    context.actionSink.send(Action.DisplayTutorialPage(0))
                },
                {
                    context.actionSink.send(Action.ExitTutorial)
                },
                {
                    context.actionSink.send(Action.ExitTutorial)
                }
            ).asLegacyScreen()
        )
    }

    /**
     * An empty snapshot means the current page is not saved.
     */
    override fun snapshotState(state: AccessiblePinTutorialState): Snapshot = Snapshot.EMPTY

    /**
     * Converts the MainAndModal map into PosLayering keys through toPosScreen, using the
     * CARD_OVER_SHEET and DIALOG layers.
     */
    private fun Map<MainAndModal, Screen<*, *>>.toPosLayering(): Map<PosLayering, Screen<*, *>> =
        toPosScreen(PosLayering.CARD_OVER_SHEET, PosLayering.DIALOG)
}
