/*
 * Exposes the KClass of NoopActionBarNavHelperModule through a single top-level property in this
 * package.
 */
package hint.anvil.com.squareup.applet

import com.squareup.applet.NoopActionBarNavHelperModule
import kotlin.reflect.KClass

val com_squareup_applet_NoopActionBarNavHelperModule: KClass<NoopActionBarNavHelperModule> =
    NoopActionBarNavHelperModule::class
