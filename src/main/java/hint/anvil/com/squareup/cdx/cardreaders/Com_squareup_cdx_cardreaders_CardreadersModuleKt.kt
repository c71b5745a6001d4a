/*
 * Exposes CardreadersModule's KClass through a top-level property in the Anvil hint package.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.CardreadersModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_CardreadersModule: KClass<CardreadersModule> =
    com.squareup.cdx.cardreaders.CardreadersModule::class
