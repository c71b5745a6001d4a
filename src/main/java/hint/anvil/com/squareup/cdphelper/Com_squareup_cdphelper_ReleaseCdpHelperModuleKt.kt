/*
 * Exposes ReleaseCdpHelperModule's class reference as a top-level KClass value in the Anvil hint
 * package.
 */
package hint.anvil.com.squareup.cdphelper

import com.squareup.cdphelper.ReleaseCdpHelperModule
import kotlin.reflect.KClass

val com_squareup_cdphelper_ReleaseCdpHelperModule: KClass<ReleaseCdpHelperModule> =
    com.squareup.cdphelper.ReleaseCdpHelperModule::class
