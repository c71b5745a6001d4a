/*
 * Publishes the KClass of ExternalReleaseModule as a top-level property within the Anvil hint
 * package.
 */
package hint.anvil.com.squareup.cdx.cardreaders

import com.squareup.cdx.cardreaders.ExternalReleaseModule
import kotlin.reflect.KClass

val com_squareup_cdx_cardreaders_ExternalReleaseModule: KClass<ExternalReleaseModule> =
    com.squareup.cdx.cardreaders.ExternalReleaseModule::class
