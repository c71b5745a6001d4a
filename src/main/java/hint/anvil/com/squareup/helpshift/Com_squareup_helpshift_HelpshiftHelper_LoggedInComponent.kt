/*
 * Exposes HelpshiftHelper.LoggedInComponent as a public top-level KClass constant, with no other
 * logic.
 */
package hint.anvil.com.squareup.helpshift

import com.squareup.helpshift.HelpshiftHelper
import kotlin.reflect.KClass

public val com_squareup_helpshift_HelpshiftHelper_LoggedInComponent: KClass<HelpshiftHelper.LoggedInComponent> =
  HelpshiftHelper.LoggedInComponent::class
