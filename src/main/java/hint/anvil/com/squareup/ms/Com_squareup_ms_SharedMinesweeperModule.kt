/*
 * Holds a single public KClass constant that points at SharedMinesweeperModule.
 */
package hint.anvil.com.squareup.ms

import com.squareup.ms.SharedMinesweeperModule
import kotlin.reflect.KClass

public val com_squareup_ms_SharedMinesweeperModule: KClass<SharedMinesweeperModule> =
  SharedMinesweeperModule::class
