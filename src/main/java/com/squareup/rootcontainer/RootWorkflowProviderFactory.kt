/*
 * Factory contract whose one method, create, yields a RootWorkflowProvider.
 */
package com.squareup.rootcontainer

import com.squareup.container.inversion.RootWorkflowProvider

interface RootWorkflowProviderFactory {
  fun create(): RootWorkflowProvider
}
