package shadow.com.squareup.workflow

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

import io.reactivex.Observable
import io.reactivex.Single

import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.ui.ContainerHints

/**
 * Coalesces a collection of [WorkflowViewFactory]s, returning
 * the first available implementation. Generally useful where one factory
 * should override another.
 */
public open class OverridingWorkflowViewFactory(
  private vararg val viewFactories: WorkflowViewFactory
) : WorkflowViewFactory {

  /**
   * This is the union of every delegate's keys with duplicates collapsed. It is computed once, on
   * first access.
   */
  override val keys: Set<Screen.Key<*, *>> by lazy {
    viewFactories.fold(mutableListOf<Screen.Key<*, *>>()) { keys, vf -> keys.apply { addAll(vf.keys) } }
        .toSet()
  }

  override fun getHintForKey(screenKey: Screen.Key<*, *>): ScreenHint? {
    // Vararg order decides precedence. mapNotNull still asks every factory, even after one has
    // answered.
    return viewFactories.mapNotNull { it.getHintForKey(screenKey) }.firstOrNull()
  }

  /**
   * Delegates to the first of [viewFactories] to return a non-null [View].
   */
  override fun buildView(
    screenKey: Screen.Key<*, *>,
    screens: Observable<Screen<*, *>>,
    container: ViewGroup?,
    contextForNewView: Context,
    containerHints: ContainerHints
  ): View? {
    // Every factory's buildView runs, so a later factory may build a view that is then thrown
    // away.
    return viewFactories.mapNotNull {
      it.buildView(screenKey, screens, container, contextForNewView, containerHints)
    }.firstOrNull()
  }

  /**
   * As with [buildView], except for [Dialog]s.
   */
  override fun buildDialog(
    screenKey: Screen.Key<*, *>,
    screens: Observable<Screen<*, *>>,
    contextForNewDialog: Context
  ): Single<out Dialog>? {
    // As above, every factory's buildDialog runs, and only the first non-null result is kept.
    return viewFactories.mapNotNull {
      it.buildDialog(screenKey, screens, contextForNewDialog)
    }.firstOrNull()
  }

  override fun toString(): String = "${javaClass.simpleName}(${viewFactories.toList()})"
}
