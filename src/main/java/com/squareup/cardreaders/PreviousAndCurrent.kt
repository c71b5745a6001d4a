/*
 * Holds a previous and a current collection of card readers, each empty by default.
 */
package com.squareup.cardreaders

internal class PreviousAndCurrent(
  val previous: Collection<Cardreader> = emptyList(),
  val current: Collection<Cardreader> = emptyList()
)
