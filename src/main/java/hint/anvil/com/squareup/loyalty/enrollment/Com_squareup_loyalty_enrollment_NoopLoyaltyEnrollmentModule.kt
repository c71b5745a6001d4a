/*
 * Publishes a KClass reference to NoopLoyaltyEnrollmentModule under a package mirroring its own.
 */
package hint.anvil.com.squareup.loyalty.enrollment

import com.squareup.loyalty.enrollment.NoopLoyaltyEnrollmentModule
import kotlin.reflect.KClass

public val com_squareup_loyalty_enrollment_NoopLoyaltyEnrollmentModule: KClass<NoopLoyaltyEnrollmentModule> =
  NoopLoyaltyEnrollmentModule::class
