/*
 * Publishes NoOpCashDrawerModule's class reference as a top-level KClass value under the Anvil
 * hint package.
 */
package hint.anvil.com.squareup.cashdrawer

import com.squareup.cashdrawer.NoOpCashDrawerModule
import kotlin.reflect.KClass

val com_squareup_cashdrawer_NoOpCashDrawerModule: KClass<NoOpCashDrawerModule> =
    com.squareup.cashdrawer.NoOpCashDrawerModule::class
