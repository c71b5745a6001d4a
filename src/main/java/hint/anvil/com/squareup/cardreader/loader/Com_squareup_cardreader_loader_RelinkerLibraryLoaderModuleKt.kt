/*
 * Exposes the KClass of RelinkerLibraryLoaderModule as a top-level property so Anvil's hint
 * package can reference it.
 */
package hint.anvil.com.squareup.cardreader.loader

import com.squareup.cardreader.loader.RelinkerLibraryLoaderModule
import kotlin.reflect.KClass

val com_squareup_cardreader_loader_RelinkerLibraryLoaderModule: KClass<RelinkerLibraryLoaderModule> =
    com.squareup.cardreader.loader.RelinkerLibraryLoaderModule::class
