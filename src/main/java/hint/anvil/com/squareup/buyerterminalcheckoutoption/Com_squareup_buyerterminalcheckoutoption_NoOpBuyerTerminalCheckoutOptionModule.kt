/*
 * Exposes the KClass of NoOpBuyerTerminalCheckoutOptionModule through one top-level property,
 * typed to that exact class.
 */
package hint.anvil.com.squareup.buyerterminalcheckoutoption

import com.squareup.buyerterminalcheckoutoption.NoOpBuyerTerminalCheckoutOptionModule
import kotlin.reflect.KClass

val com_squareup_buyerterminalcheckoutoption_NoOpBuyerTerminalCheckoutOptionModule:
    KClass<NoOpBuyerTerminalCheckoutOptionModule> = NoOpBuyerTerminalCheckoutOptionModule::class
