/*
 * Holds one resource row's token, label, selection state and selection callback.
 */
package com.squareup.configure.item.resource

import com.squareup.ui.resources.TextModel

data class ResourceRowModel(
  val token: String,
  val name: TextModel<String>,
  val isSelected: Boolean,
  val onSelected: (isSelected: Boolean) -> Unit
)
