/*
 * Exposes CardreaderPaymentsModule's class reference through a top-level KClass property under the
 * Anvil hint package for discovery.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.CardreaderPaymentsModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_CardreaderPaymentsModule: KClass<CardreaderPaymentsModule> =
    com.squareup.cdx.cardreaders.CardreaderPaymentsModule::class
