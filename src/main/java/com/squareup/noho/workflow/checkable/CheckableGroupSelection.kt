/*
 * Models which option indices of a checkable group are chosen: Single holds at most one index and
 * Multiple holds any set. Both answer contains and selected the same way, and both are parcelable
 * so a selection can be saved.
 */
package com.squareup.noho.workflow.checkable

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class CheckableGroupSelection : Parcelable {
  abstract fun contains(index: Int): Boolean

  abstract fun selected(): Set<Int>

  @Parcelize data class Single(
    val selectedIndex: Int? = null
  ) : CheckableGroupSelection() {
    // A null selectedIndex matches no index.
    override fun contains(index: Int): Boolean = selectedIndex?.let { it == index } ?: false

    override fun selected(): Set<Int> = selectedIndex?.let { setOf(it) } ?: emptySet()
  }

  @Parcelize data class Multiple(
    val selectedIndices: Set<Int> = emptySet()
  ) : CheckableGroupSelection() {
    override fun contains(index: Int): Boolean = selectedIndices.contains(index)

    override fun selected(): Set<Int> = selectedIndices
  }
}
