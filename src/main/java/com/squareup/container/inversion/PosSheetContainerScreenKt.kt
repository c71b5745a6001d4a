@file:JvmName("PosSheetContainerScreenKt")

package com.squareup.container.inversion

import shadow.com.squareup.workflow.ui.backstack.BackStackScreen

/**
 * Shows this [BackStackScreen] as a single sheet over [baseScreen].
 */
fun <B : Any, T> BackStackScreen<T>.inSheetOver(baseScreen: B) =
  PosSheetContainerScreen(baseScreen, listOf(this))

/**
 * The receiver becomes the only screen of a new back stack with no history.
 */
fun <B : Any, T : Any> T.firstInSheetOver(baseScreen: B) =
  BackStackScreen(this, emptyList()).inSheetOver(baseScreen)
