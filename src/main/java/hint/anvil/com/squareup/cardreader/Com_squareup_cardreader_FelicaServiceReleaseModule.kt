/*
 * Exposes FelicaServiceReleaseModule's KClass through a single top-level property in this package.
 */
package hint.anvil.com.squareup.cardreader

import com.squareup.cardreader.FelicaServiceReleaseModule
import kotlin.reflect.KClass

val com_squareup_cardreader_FelicaServiceReleaseModule: KClass<FelicaServiceReleaseModule> =
    FelicaServiceReleaseModule::class
