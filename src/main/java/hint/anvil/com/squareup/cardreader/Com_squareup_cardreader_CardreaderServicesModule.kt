/*
 * Exposes CardreaderServicesModule's KClass through a single top-level property in this package.
 */
package hint.anvil.com.squareup.cardreader

import com.squareup.cardreader.CardreaderServicesModule
import kotlin.reflect.KClass

val com_squareup_cardreader_CardreaderServicesModule: KClass<CardreaderServicesModule> =
    CardreaderServicesModule::class
