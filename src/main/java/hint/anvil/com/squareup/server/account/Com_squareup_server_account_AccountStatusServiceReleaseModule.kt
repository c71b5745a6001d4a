/*
 * Publishes a public KClass constant for AccountStatusServiceReleaseModule inside the hint.anvil
 * mirror package.
 */
package hint.anvil.com.squareup.server.account

import com.squareup.server.account.AccountStatusServiceReleaseModule
import kotlin.reflect.KClass

public val com_squareup_server_account_AccountStatusServiceReleaseModule: KClass<AccountStatusServiceReleaseModule> =
  AccountStatusServiceReleaseModule::class
