/*
 * Publishes CardreadersLoggedInModule's class reference as a top-level KClass value, placed in the
 * Anvil hint package for lookup.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.CardreadersLoggedInModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_CardreadersLoggedInModule: KClass<CardreadersLoggedInModule> =
    com.squareup.cdx.cardreaders.CardreadersLoggedInModule::class
