/*
 * Exposes RealCardreadersModule's class reference through a top-level KClass value in the Anvil
 * hint package.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.RealCardreadersModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_RealCardreadersModule: KClass<RealCardreadersModule> =
    com.squareup.cdx.cardreaders.RealCardreadersModule::class
