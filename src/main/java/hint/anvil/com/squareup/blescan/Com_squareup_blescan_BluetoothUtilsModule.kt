/*
 * Holds BluetoothUtilsModule's KClass in a top-level property of this package.
 */
package hint.anvil.com.squareup.blescan

import com.squareup.blescan.BluetoothUtilsModule
import kotlin.reflect.KClass

val com_squareup_blescan_BluetoothUtilsModule: KClass<BluetoothUtilsModule> =
    BluetoothUtilsModule::class
