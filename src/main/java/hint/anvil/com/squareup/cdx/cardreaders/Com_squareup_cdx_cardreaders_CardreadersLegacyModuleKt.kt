/*
 * Holds the KClass of CardreadersLegacyModule in a top-level property within the Anvil hint
 * package.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.CardreadersLegacyModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_CardreadersLegacyModule: KClass<CardreadersLegacyModule> =
    com.squareup.cdx.cardreaders.CardreadersLegacyModule::class
