/*
 * Publishes a public KClass constant for OnlineStoreServiceReleaseModule inside the hint.anvil
 * mirror package.
 */
package hint.anvil.com.squareup.onlinestore.api

import com.squareup.onlinestore.api.OnlineStoreServiceReleaseModule
import kotlin.reflect.KClass

public val com_squareup_onlinestore_api_OnlineStoreServiceReleaseModule: KClass<OnlineStoreServiceReleaseModule> =
  OnlineStoreServiceReleaseModule::class
