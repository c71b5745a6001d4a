/*
 * Holds ExternalModule's class reference as a top-level KClass value under the Anvil hint package.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.ExternalModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_ExternalModule: KClass<ExternalModule> =
    com.squareup.cdx.cardreaders.ExternalModule::class
