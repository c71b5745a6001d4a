/*
 * Exposes NoAppletsDrawerModule's KClass as one top-level property for code that refers to the
 * module.
 */
package hint.anvil.com.squareup.appletsdrawer

import com.squareup.appletsdrawer.NoAppletsDrawerModule
import kotlin.reflect.KClass

val com_squareup_appletsdrawer_NoAppletsDrawerModule: KClass<NoAppletsDrawerModule> =
    NoAppletsDrawerModule::class
