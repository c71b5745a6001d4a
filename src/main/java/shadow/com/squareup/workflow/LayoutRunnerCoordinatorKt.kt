package shadow.com.squareup.workflow

import android.view.View

import androidx.annotation.IdRes

import com.squareup.sdk.reader.api.R

import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.hints

/** @see [setPosHints] */
val View.posHints: ContainerHints? get() = hints ?: getTag(R.id.layout_runner_hints) as ContainerHints?

/**
 * Stores [setting] in a view tag so that [posHints] can retrieve it later.
 */
internal fun View.setPosHints(setting: ContainerHints?) {
  // Keying the tag by id keeps this apart from the view's plain tag. posHints prefers `hints` and
  // falls back to this tag.
  setTag(R.id.layout_runner_hints, setting)
}

/**
 * Looks up (configuring the first time if necessary) a [SquareWorkflowViewStub] with the given [id].
 */
fun View.findWorkflowViewStub(@IdRes id: Int): SquareWorkflowViewStub {
  val stubs = getStubs(this)
  // Each id is looked up once per view, and later calls return the cached stub.
  return stubs.getOrPut(id) {
    findViewById<SquareWorkflowViewStub>(id)
  }
}

private fun getStubs(view: View): MutableMap<Int, SquareWorkflowViewStub> {
  // The map lives in a view tag and is created on first use, so each view keeps its own cache.
  var stubs = view.getTag(R.id.stub_map) as? MutableMap<Int, SquareWorkflowViewStub>
  if (stubs == null) {
    stubs = mutableMapOf()
    view.setTag(R.id.stub_map, stubs)
  }

  return stubs
}

/**
 * The tag holds the runner so that it survives between renderings.
 */
internal fun <D : V2Screen> View.getRunner() = getTag(R.id.layout_runner_coordinator_binding) as LayoutRunner<D>?

internal fun <D : V2Screen> View.setRunner(runner: LayoutRunner<D>?) =
    setTag(R.id.layout_runner_coordinator_binding, runner)
