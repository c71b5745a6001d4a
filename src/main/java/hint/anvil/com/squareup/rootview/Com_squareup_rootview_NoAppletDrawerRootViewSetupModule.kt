/*
 * Publishes a KClass reference to NoAppletDrawerRootViewSetupModule under a package mirroring its
 * own.
 */
package hint.anvil.com.squareup.rootview

import com.squareup.rootview.NoAppletDrawerRootViewSetupModule
import kotlin.reflect.KClass

public val com_squareup_rootview_NoAppletDrawerRootViewSetupModule: KClass<NoAppletDrawerRootViewSetupModule> =
  NoAppletDrawerRootViewSetupModule::class
