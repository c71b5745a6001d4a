/*
 * Declares an asynchronous lookup that turns resource tokens into view models, emitted once as a
 * list.
 */
package com.squareup.resource.selection

import com.squareup.resource.selection.ResourceAvailabilityModels.ResourceViewModel
import io.reactivex.Single

interface SelectedResourceFetcher {
  fun selectedResources(resourceTokens: List<String>): Single<List<ResourceViewModel>>
}
