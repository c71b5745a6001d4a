/*
 * Builds customer-facing loyalty text from the merchant's loyalty settings. It produces a one-line
 * rule for how points are earned, the enrollment terms string chosen by country, and a
 * LoyaltyTermsOfService record holding the country code and version 2. Rule strings are phrase
 * resources filled with a point count, the points terminology and a short-form money amount. The
 * no-argument overloads use the injected Res, and the others accept a caller-supplied one.
 */
package com.squareup.loyalty

import androidx.annotation.StringRes
import com.squareup.CountryCode
import com.squareup.money.Shorter
import com.squareup.protos.client.loyalty.LoyaltyTermsOfService
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.util.Res
import javax.inject.Inject

open class LoyaltyRulesFormatter @Inject constructor(
  private val loyaltySettings: LoyaltySettings,
  private val pointsTermsFormatter: PointsTermsFormatter,
  private val res: Res,
  @Shorter private val moneyFormatter: Formatter<Money>,
  private val countryCode: CountryCode
) {
  open fun loyaltyProgramRequirements(res: Res): String? {
    val rules = loyaltySettings.accrualRules()
    val visitRule = rules?.visit_rules
    val spendRule = rules?.spend_rate_rules

    // Rules are checked in fixed order: visit, then spend, then item, so a visit rule wins when
    // several are set. With no rules, the qualifying purchase description is returned, which may
    // be null. The points!! calls throw if a matched rule has no points.
    return when {
      visitRule != null -> format(
            R.string.loyalty_rule_visit, visitRule.points!!, visitRule.minimum_spend, res)
      spendRule != null -> format(
            R.string.loyalty_rule_spend, spendRule.points!!, spendRule.spend, res)
      rules?.item_rules != null -> pointsTermsFormatter.plural(R.string.loyalty_rule_item, res)
      else -> loyaltySettings.qualifyingPurchaseDescription()
    }
  }

  open fun loyaltyProgramRequirements(): String? = loyaltyProgramRequirements(res)

  private fun format(@StringRes resId: Int, points: Long, min: Money): String =
      format(resId, points, min, res)

  private fun format(@StringRes resId: Int, points: Long, min: Money, res: Res): String {
    // putOptional lets a string resource omit the terminology or minimum amount keys. The
    // terminology lookup narrows the Long count to Int.
    return res.phrase(resId)
        .put("points", pointsTermsFormatter.points(points))
        .putOptional("points_terminology", pointsTermsFormatter.getTerm(points.toInt()))
        .putOptional("minimum_amount", moneyFormatter.format(min))
        .format().toString()
  }

  // US merchants get the terms with the marketing integration wording.
  open fun legalText(res: Res): String {
    val userToWeb = if (countryCode == CountryCode.US) {
      R.string.loyalty_enroll_terms_of_service_marketing_integration
    } else {
      R.string.loyalty_enroll_terms_of_service
    }
    return res.getString(userToWeb)
  }

  open fun legalText(): String {
    return legalText(res)
  }

  open fun generateTosAcceptance(): LoyaltyTermsOfService {
    // country_code is the CountryCode constant's name, for example US.
    return LoyaltyTermsOfService.Builder()
        .country_code(countryCode.name)
        .version(2)
        .build()
  }
}
