/*
 * Publishes a KClass reference to LoyaltyEnrollmentModule under a package mirroring its own.
 */
package hint.anvil.com.squareup.loyalty.enrollment

import com.squareup.loyalty.enrollment.LoyaltyEnrollmentModule
import kotlin.reflect.KClass

/**
 * The property name is the full class name with its dots turned into underscores.
 */
public val com_squareup_loyalty_enrollment_LoyaltyEnrollmentModule: KClass<LoyaltyEnrollmentModule> =
  LoyaltyEnrollmentModule::class
