/*
 * Holds BluetoothModule's KClass in a top-level property of this package.
 */
package hint.anvil.com.squareup.blescan

import com.squareup.blescan.BluetoothModule
import kotlin.reflect.KClass

val com_squareup_blescan_BluetoothModule: KClass<BluetoothModule> = BluetoothModule::class
