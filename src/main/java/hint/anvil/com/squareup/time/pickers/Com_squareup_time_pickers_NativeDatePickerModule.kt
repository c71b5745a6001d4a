/*
 * Holds a single public KClass constant that points at NativeDatePickerModule.
 */
package hint.anvil.com.squareup.time.pickers

import com.squareup.time.pickers.NativeDatePickerModule
import kotlin.reflect.KClass

public val com_squareup_time_pickers_NativeDatePickerModule: KClass<NativeDatePickerModule> =
  NativeDatePickerModule::class
