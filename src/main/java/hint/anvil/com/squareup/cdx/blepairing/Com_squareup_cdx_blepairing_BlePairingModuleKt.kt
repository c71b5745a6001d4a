/*
 * Publishes BlePairingModule's KClass as a top-level property so the Anvil hint package refers to
 * it.
 */
package hint.anvil.com.squareup.cdx.blepairing

import com.squareup.cdx.blepairing.BlePairingModule
import kotlin.reflect.KClass

val com_squareup_cdx_blepairing_BlePairingModule: KClass<BlePairingModule> =
    com.squareup.cdx.blepairing.BlePairingModule::class
