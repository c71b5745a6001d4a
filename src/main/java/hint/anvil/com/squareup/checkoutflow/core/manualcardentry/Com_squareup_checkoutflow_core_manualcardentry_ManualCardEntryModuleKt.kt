/*
 * Exposes ManualCardEntryModule's class reference as a top-level KClass value, named after its
 * package path joined by underscores.
 */
package hint.anvil.com.squareup.checkoutflow.core.manualcardentry

import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryModule
import kotlin.reflect.KClass

val com_squareup_checkoutflow_core_manualcardentry_ManualCardEntryModule: KClass<ManualCardEntryModule> =
    com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryModule::class
