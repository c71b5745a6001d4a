package com.squareup.container.inversion

/**
 * Screens grouped by the container layer that shows them.
 */
internal data class LegacyScreens(
  val overviewScreens: List<MortarLayoutScreen>,
  val bodyScreens: List<MortarLayoutScreen>,
  val innerCardScreens: List<MortarLayoutScreen>,
  val sheetScreens: List<MortarLayoutScreen>,
  val outerCardScreens: List<MortarLayoutScreen>,
  val dialogCardScreen: MortarDialogScreen?,
  val dialogScreen: MortarDialogScreen?
)
