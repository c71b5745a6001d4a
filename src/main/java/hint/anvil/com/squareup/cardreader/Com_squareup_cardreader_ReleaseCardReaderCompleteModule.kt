/*
 * Exposes ReleaseCardReaderCompleteModule's KClass through a single top-level property, typed to
 * that exact class.
 */
package hint.anvil.com.squareup.cardreader

import com.squareup.cardreader.ReleaseCardReaderCompleteModule
import kotlin.reflect.KClass

val com_squareup_cardreader_ReleaseCardReaderCompleteModule:
    KClass<ReleaseCardReaderCompleteModule> = ReleaseCardReaderCompleteModule::class
