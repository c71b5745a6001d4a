/*
 * Exposes HelpshiftHelper.AppComponent as a public top-level KClass constant, with no other logic.
 */
package hint.anvil.com.squareup.helpshift

import com.squareup.helpshift.HelpshiftHelper
import kotlin.reflect.KClass

public val com_squareup_helpshift_HelpshiftHelper_AppComponent: KClass<HelpshiftHelper.AppComponent> =
  HelpshiftHelper.AppComponent::class
