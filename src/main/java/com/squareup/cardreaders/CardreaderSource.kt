/*
 * Tracks one reader's latest state from its workflow runner and uses onStatusChange to report when
 * the reader enters, leaves or changes within the displayed set. start subscribes to the runner;
 * stop disposes that subscription, stops the runner and reports the reader as removed.
 */
package com.squareup.cardreaders

import com.squareup.cardreaders.Cardreader.Idle
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderAdded
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderRemoved
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderUpdated
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** A source of readers that sits within [Cardreaders] */
internal data class CardreaderSource(
  val id: CardreaderIdentifier,
  val cardreaderRunner: CardreaderWorkflowRunner,
  val onStatusChange: (StateUpdateReason) -> Unit
) {
  /**
   * Last state received from the runner; null until the first emission.
   */
  var state: Cardreader? = null
    private set
  /**
   * Starts empty, so stop can dispose it even if start was never called.
   */
  private var subscription: Disposable = Disposables.empty()

  fun start() {
    subscription = cardreaderRunner.cardreader.subscribe { newState ->
      val previous = state
      state = newState

      // Compares visibility before and after: hidden then shown reports Added, shown then hidden
      // reports Removed, shown both times reports Updated, hidden both times reports nothing.
      val prevDisplayedInState = shouldDisplayInState(id, previous)
      val newDisplayedInState = shouldDisplayInState(id, newState)
      when {
        !prevDisplayedInState && newDisplayedInState -> {
          onStatusChange(CardreaderAdded(newState))
        }
        prevDisplayedInState && !newDisplayedInState -> {
          onStatusChange(CardreaderRemoved(previous!!))
        }
        prevDisplayedInState && newDisplayedInState -> onStatusChange(
          CardreaderUpdated(previous!!, newState)
        )
      }
    }
  }

  fun stop() {
    subscription.dispose()
    cardreaderRunner.stop()

    // Update the cardreader to be idle and remove it from the overall state
    state = Idle(id)
    // The removal carries the Idle state rather than the last displayed one, and is reported
    // whether or not the reader was displayed.
    state?.let {
      onStatusChange(CardreaderRemoved(it))
    }
  }
}
