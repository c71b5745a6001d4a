/*
 * Drives one network request through two states and reports the outcome as output. In Processing
 * it runs the worker supplied in props. A Success result moves to the Success state, and an Error
 * result is output right away. In Success a fixed timer runs, and only when it ends is the success
 * response output. State is saved to a Snapshot and read back from parcelled bytes, and render
 * returns the current state as its rendering.
 */
package com.squareup.checkoutflow.core.networkprocessing

import android.os.Parcel
import com.squareup.container.toSnapshot
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.action

internal class RealNetworkProcessingDataWorkflow<out T : NetworkingSuccessfulResponse> :
  StatefulWorkflow<
    NetworkProcessingProps<@UnsafeVariance T>,
    NetworkProcessingState<T>,
    NetworkingResult<out T>,
    NetworkProcessingState<T>
    >(),
  NetworkProcessingDataWorkflow<T> {

  override fun initialState(
    props: NetworkProcessingProps<@UnsafeVariance T>,
    snapshot: Snapshot?
  ): NetworkProcessingState<T> {
    // An empty snapshot means there is no saved state to restore.
    return snapshot?.bytes()
      ?.takeIf { it.size > 0 }
      ?.let { bytes ->
        val parcel = Parcel.obtain()
        // Parcel.unmarshall leaves the read position at the end of the data, so it must be reset
        // to 0 before readParcelable can read from the start.
        val byteArray = bytes.toByteArray()
        parcel.unmarshall(byteArray, 0, byteArray.size)
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<NetworkProcessingState<T>>(Snapshot::class.java.classLoader)!!
        parcel.recycle()
        restored
      }
      ?: NetworkProcessingState.Processing()
  }

  override fun snapshotState(state: NetworkProcessingState<T>): Snapshot = state.toSnapshot()

  override fun render(
    props: NetworkProcessingProps<@UnsafeVariance T>,
    state: NetworkProcessingState<T>,
    context: RenderContext<NetworkProcessingState<T>, NetworkingResult<@UnsafeVariance T>>
  ): NetworkProcessingState<T> {
    when (state) {
      is NetworkProcessingState.Processing -> {
        // The fixed key keeps this same worker running across re-renders for as long as the state
        // stays Processing, so the request is not restarted.
        context.runningWorker(props.networkingWorker, AUTHORIZATION_WORKER_KEY) { networkingResult ->
          when (networkingResult) {
            is NetworkingResult.Success -> enterSuccessState(networkingResult.successfulResponse)
            is NetworkingResult.Error -> outputError(networkingResult)
          }
        }
      }

      is NetworkProcessingState.Success -> {
        // The success response saved in state is output only when this timer fires, so output
        // always comes at least 800 ms after entering Success.
        context.runningWorker(Worker.timer(MIN_DELAY_FOR_SPINNER), MIN_DELAY_WORKER_KEY) {
          outputSuccess(state.successfulResponse)
        }
      }
    }

    // The parent receives the state itself, so it can draw Processing or Success directly.
    return state
  }

  private fun enterSuccessState(
    response: @UnsafeVariance T
  ) = action {
    nextState = NetworkProcessingState.Success(response)
  }

  private fun outputSuccess(
    response: @UnsafeVariance T
  ) = action {
    setOutput(NetworkingResult.Success(response))
  }

  private fun outputError(
    networkingResult: NetworkingResult.Error
  ) = action {
    setOutput(networkingResult)
  }

  private companion object {
    const val AUTHORIZATION_WORKER_KEY = "authorization"
    const val MIN_DELAY_WORKER_KEY = "timer"
    /**
     * Timer length in milliseconds for the Success state.
     */
    const val MIN_DELAY_FOR_SPINNER = 800L
  }
}
