/*
 * Turns the uri stream from CuratedImage into workflow state and renders it as a
 * WorkflowMerchantImage. Each render declares a keyed worker over that stream, each emission
 * replaces the state, and the following render outputs the new uri; no state is saved in
 * snapshots.
 */
package com.squareup.merchantimages

import com.squareup.util.Optional
import io.reactivex.BackpressureStrategy
import javax.inject.Inject
import kotlin.reflect.typeOf
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action

/**
 * Renders the merchant image uri published by [CuratedImage], keeping the latest value in its state.
 */
class RealMerchantImageWorkflow @Inject constructor(
  private val curatedImage: CuratedImage
) : StatefulWorkflow<Unit, CuratedImageWorkflowState, Nothing, WorkflowMerchantImage>(),
  MerchantImageWorkflow {

  /**
   * Starts with no uri and ignores any snapshot, so the output stays null until the worker's first
   * emission.
   */
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): CuratedImageWorkflowState = CuratedImageWorkflowState(null)

  @OptIn(ExperimentalStdlibApi::class)
  override fun render(
    props: Unit,
    state: CuratedImageWorkflowState,
    context: RenderContext<CuratedImageWorkflowState, Nothing>
  ): WorkflowMerchantImage {
    // BUFFER keeps every emitted value while the Flow collector catches up, and an empty Optional
    // becomes a null uri in the new state.
    context.runningWorker(
        TypedWorker(
            typeOf<Optional<String>>(),
            curatedImage.merchantImageUri()
                .toFlowable(BackpressureStrategy.BUFFER)
                .asFlow()
        ),
        CURATED_IMAGE_WORKER_KEY
    ) { optionalMerchantImageUri: Optional<String> ->
      updateStateAction(optionalMerchantImageUri.valueOrNull)
    }

    return WorkflowMerchantImage(state.merchantImageUri)
  }

  override fun snapshotState(state: CuratedImageWorkflowState): Snapshot = Snapshot.EMPTY

  private fun updateStateAction(
    merchantImageUri: String?
  ): WorkflowAction<CuratedImageWorkflowState, Nothing> = action {
    nextState = CuratedImageWorkflowState(merchantImageUri)
  }

  companion object {
    /**
     * Names the worker so repeated renders refer to the same running worker rather than separate
     * ones.
     */
    private const val CURATED_IMAGE_WORKER_KEY = "CURATED_IMAGE_WORKER"
  }
}
