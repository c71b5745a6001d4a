package shadow.com.squareup.workflow.pos

import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow1.ui.ViewEnvironmentKey

// Holds legacy container hints so they can be looked up by key.
internal class ContainerHintsHolder(val hints: ContainerHints?) {
  /**
   * Without a holder in the environment, lookups get a holder with null hints; each read builds a
   * new one.
   */
  companion object : ViewEnvironmentKey<ContainerHintsHolder>(ContainerHintsHolder::class) {
    override val default: ContainerHintsHolder
      get() = ContainerHintsHolder(null)
  }
}
