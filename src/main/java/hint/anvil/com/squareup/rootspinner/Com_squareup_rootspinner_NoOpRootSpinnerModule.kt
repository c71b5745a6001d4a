/*
 * Holds a single public KClass constant that points at NoOpRootSpinnerModule.
 */
package hint.anvil.com.squareup.rootspinner

import com.squareup.rootspinner.NoOpRootSpinnerModule
import kotlin.reflect.KClass

public val com_squareup_rootspinner_NoOpRootSpinnerModule: KClass<NoOpRootSpinnerModule> =
  NoOpRootSpinnerModule::class
