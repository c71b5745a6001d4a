/*
 * Holds a single public KClass constant that points at NativeTimePickerModule.
 */
package hint.anvil.com.squareup.time.pickers

import com.squareup.time.pickers.NativeTimePickerModule
import kotlin.reflect.KClass

public val com_squareup_time_pickers_NativeTimePickerModule: KClass<NativeTimePickerModule> =
  NativeTimePickerModule::class
