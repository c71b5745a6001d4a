/*
 * Holds OrderErrorScreenWorkflowModule's KClass in a top-level property; the property name repeats
 * the module's package path with underscores.
 */
package hint.anvil.com.squareup.checkoutflow.core.error

import com.squareup.checkoutflow.core.error.OrderErrorScreenWorkflowModule
import kotlin.reflect.KClass

val com_squareup_checkoutflow_core_error_OrderErrorScreenWorkflowModule: KClass<OrderErrorScreenWorkflowModule> =
    com.squareup.checkoutflow.core.error.OrderErrorScreenWorkflowModule::class
