/*
 * Holds CdpHelperModule's KClass in a top-level property for lookup through the Anvil hint
 * package.
 */
package hint.anvil.com.squareup.cdphelper

import com.squareup.cdphelper.CdpHelperModule
import kotlin.reflect.KClass

val com_squareup_cdphelper_CdpHelperModule: KClass<CdpHelperModule> =
    com.squareup.cdphelper.CdpHelperModule::class
