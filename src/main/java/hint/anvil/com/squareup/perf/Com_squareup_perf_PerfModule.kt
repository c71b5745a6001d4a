/*
 * Exposes PerfModule as a public top-level KClass constant, with no other logic.
 */
package hint.anvil.com.squareup.perf

import com.squareup.perf.PerfModule
import kotlin.reflect.KClass

public val com_squareup_perf_PerfModule: KClass<PerfModule> =
  PerfModule::class
