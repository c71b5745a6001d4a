/*
 * Lets hints carry a workflow1 environment; the key's default holder has a null environment, which
 * tells the converters nothing is stored.
 */
package shadow.com.squareup.workflow.pos

import shadow.com.squareup.workflow.ui.ContainerHintKey
import shadow.com.squareup.workflow1.ui.ViewEnvironment

internal class ViewEnvironmentHolder(
  val environment: ViewEnvironment?
) {
  companion object : ContainerHintKey<ViewEnvironmentHolder>(ViewEnvironmentHolder::class) {
    override val default get() = ViewEnvironmentHolder(null)
  }
}
