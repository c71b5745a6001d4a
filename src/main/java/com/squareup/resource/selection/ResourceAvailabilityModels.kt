/*
 * Holds the available and unavailable resources offered for one choice and tracks which are
 * selected, and selecting returns a new copy instead of changing this one.
 */
package com.squareup.resource.selection

data class ResourceAvailabilityModels(
  val available: List<ResourceViewModel>,
  val unavailable: List<ResourceViewModel>
) {
  /** View model for a resource. */
  data class ResourceViewModel(
    val name: String,
    val selected: Boolean = false,
    val token: String
  )

  companion object {
    const val NONE_TOKEN = "none-token"
  }

  val noneSelected: Boolean get() = selectedResources.isEmpty()

  val selectedResources: List<ResourceViewModel>
    get() = available.filter { it.selected } + unavailable.filter { it.selected }

  fun selectNone(): ResourceAvailabilityModels = select(NONE_TOKEN)

  /**
   * Every resource whose token matches becomes selected and all others become unselected, across
   * both lists.
   */
  fun select(token: String) =
    ResourceAvailabilityModels(
        available = available.map { it.copy(selected = it.token == token) },
        unavailable = unavailable.map { it.copy(selected = it.token == token) }
    )
}
