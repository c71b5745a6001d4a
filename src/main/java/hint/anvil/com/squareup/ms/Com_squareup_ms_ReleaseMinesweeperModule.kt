/*
 * Holds a single public KClass constant that points at ReleaseMinesweeperModule.
 */
package hint.anvil.com.squareup.ms

import com.squareup.ms.ReleaseMinesweeperModule
import kotlin.reflect.KClass

public val com_squareup_ms_ReleaseMinesweeperModule: KClass<ReleaseMinesweeperModule> =
  ReleaseMinesweeperModule::class
