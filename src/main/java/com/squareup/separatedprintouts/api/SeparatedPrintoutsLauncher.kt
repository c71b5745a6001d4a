package com.squareup.separatedprintouts.api

import com.squareup.ui.main.RegisterTreeKey

/**
 * A public API by which other modules can launch separated printouts.
 */
interface SeparatedPrintoutsLauncher {

  /**
   * Launches a separated printouts workflow by entering the bootstrap screen.
   */
  fun launchViaBootstrapScreen(
    parentScope: RegisterTreeKey,
    input: SeparatedPrintoutsInput
  )
}
