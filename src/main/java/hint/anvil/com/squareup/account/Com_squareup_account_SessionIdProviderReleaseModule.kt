/*
 * Exposes SessionIdProviderReleaseModule's KClass as a top-level property, so code can name the
 * module class.
 */
package hint.anvil.com.squareup.account

import com.squareup.account.SessionIdProviderReleaseModule
import kotlin.reflect.KClass

val com_squareup_account_SessionIdProviderReleaseModule: KClass<SessionIdProviderReleaseModule> =
    SessionIdProviderReleaseModule::class
