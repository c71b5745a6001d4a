/*
 * Publishes a public KClass constant for OnlineCheckoutLinkRepositoryModule inside the hint.anvil
 * mirror package.
 */
package hint.anvil.com.squareup.onlinestore.api

import com.squareup.onlinestore.api.OnlineCheckoutLinkRepositoryModule
import kotlin.reflect.KClass

/**
 * The type argument pins the constant to exactly this class, not a supertype.
 */
public val com_squareup_onlinestore_api_OnlineCheckoutLinkRepositoryModule: KClass<OnlineCheckoutLinkRepositoryModule> =
  OnlineCheckoutLinkRepositoryModule::class
