/*
 * Exposes the KClass of NoOpBuyerTerminalCheckoutModule through one top-level property in this
 * package.
 */
package hint.anvil.com.squareup.buyerterminalcheckout

import com.squareup.buyerterminalcheckout.NoOpBuyerTerminalCheckoutModule
import kotlin.reflect.KClass

val com_squareup_buyerterminalcheckout_NoOpBuyerTerminalCheckoutModule: KClass<NoOpBuyerTerminalCheckoutModule> =
    NoOpBuyerTerminalCheckoutModule::class
