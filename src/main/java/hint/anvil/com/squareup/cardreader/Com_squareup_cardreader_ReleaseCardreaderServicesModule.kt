/*
 * Exposes ReleaseCardreaderServicesModule's KClass through a single top-level property, typed to
 * that exact class.
 */
package hint.anvil.com.squareup.cardreader

import com.squareup.cardreader.ReleaseCardreaderServicesModule
import kotlin.reflect.KClass

val com_squareup_cardreader_ReleaseCardreaderServicesModule:
    KClass<ReleaseCardreaderServicesModule> = ReleaseCardreaderServicesModule::class
