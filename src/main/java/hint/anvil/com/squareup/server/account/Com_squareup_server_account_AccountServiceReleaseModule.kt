/*
 * Publishes a public KClass constant for AccountServiceReleaseModule inside the hint.anvil mirror
 * package.
 */
package hint.anvil.com.squareup.server.account

import com.squareup.server.account.AccountServiceReleaseModule
import kotlin.reflect.KClass

public val com_squareup_server_account_AccountServiceReleaseModule: KClass<AccountServiceReleaseModule> =
  AccountServiceReleaseModule::class
