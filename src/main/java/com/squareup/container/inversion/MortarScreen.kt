/*
 * Base for screens that wrap a ContainerTreeKey. Construction asserts that the key can be
 * parceled, and the key's name becomes the compatibility key. The key also derives the child
 * Context for its view. One shared factory combines the workflow-runner and tree-key view
 * factories.
 */
package com.squareup.container.inversion

import android.content.Context
import com.squareup.container.CompoundContainerViewFactory
import com.squareup.container.ContainerTreeKey
import com.squareup.container.ContainerTreeKeyViewFactory
import com.squareup.container.ContainerViewFactory
import com.squareup.container.ParcelableTester
import com.squareup.container.WorkflowRunnerViewFactory
import com.squareup.container.createContext
import shadow.com.squareup.workflow.ui.Compatible

abstract class MortarScreen(val key: ContainerTreeKey) : Compatible {
  init {
    ParcelableTester.assertScreenCanBeParceled(key)
  }

  /**
   * Screens whose keys share a name count as compatible, so the existing view can be updated
   * rather than rebuilt.
   */
  override val compatibilityKey: String = key.name

  final override fun toString() = "${javaClass.simpleName}(${key})"

  fun createContext(parent: Context): Context = key.createContext(parent)

  /**
   * A single factory that can handle any of our screens.
   */
  companion object {
    val viewFactory: ContainerViewFactory = CompoundContainerViewFactory(
        listOf<ContainerViewFactory>(WorkflowRunnerViewFactory(), ContainerTreeKeyViewFactory())
    )
  }
}
