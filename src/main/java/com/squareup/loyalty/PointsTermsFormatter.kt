/*
 * Formats loyalty point counts as locale-grouped numbers and fills string-resource phrases with
 * the merchant's configured singular or plural points terminology. The overloads that take a Res
 * and a Locale do the work. The shorter ones pass in the res and locale held by the instance, and
 * Int counts are widened to Long before formatting.
 */
package com.squareup.loyalty

import androidx.annotation.StringRes
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res
import java.text.NumberFormat
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.abs

class PointsTermsFormatter(
  private val locale: Locale,
  private val res: Res,
  private val singular: String,
  private val plural: String
) {

  /**
   * The locale is read from the provider once, so this instance keeps that locale for its whole
   * life.
   */
  @Inject
  constructor(
    loyaltySettings: LoyaltySettings,
    localeProvider: Provider<Locale>,
    res: Res
  ) : this(
      localeProvider.get(),
      res,
      loyaltySettings.pointsTerms().singular,
      loyaltySettings.pointsTerms().plural
  )

  fun points(
    points: Long,
    @StringRes phrase: Int = R.string.loyalty_points_with_suffix,
    res: Res,
    locale: Locale
  ): String {
    // The number is locale-formatted and the term from getTerm fills both terminology keys, so a
    // phrase may use either one. For example, 1 gives "1" with the singular term, and 1500 in
    // Locale.US gives "1,500" with the plural term.
    return res.phrase(phrase)
        .put("points", points(points, locale))
        .putOptional("points_terminology", getTerm(points.toInt()))
        .putOptional("plural_points_terminology", getTerm(points.toInt()))
        .format()
        .toString()
  }

  fun points(
    points: Long,
    @StringRes phrase: Int = R.string.loyalty_points_with_suffix
  ): String = points(points, phrase, res, locale)

  fun points(
    points: Int,
    @StringRes phrase: Int = R.string.loyalty_points_with_suffix
  ): String = points(points.toLong(), phrase)

  fun plural(@StringRes phrase: Int, res: Res): String =
    res.phrase(phrase)
        .putOptional("points_terminology", plural)
        .putOptional("plural_points_terminology", plural)
        .format()
        .toString()

  fun plural(@StringRes phrase: Int): String = plural(phrase, res)

  fun singular(@StringRes phrase: Int, res: Res): String =
    res.phrase(phrase)
        .putOptional("singular_points_terminology", singular)
        .format()
        .toString()

  fun singular(@StringRes phrase: Int): String = singular(phrase, res)

  /**
   * Because of abs, -1 also takes the singular term, while 0 and every other count take the
   * plural.
   */
  fun getTerm(points: Int): String {
    return if (abs(points) == 1) singular else plural
  }

  /**
   * Groups digits by locale; for example, 1234567 becomes "1,234,567" in Locale.US.
   */
  fun points(
    points: Long,
    locale: Locale
  ) = NumberFormat.getNumberInstance(locale).format(points)

  fun points(points: Long) = points(points, locale)

  fun points(points: Int) = points(points.toLong())

  fun pointsWithSuffix(points: Long) =
    points(points,
        R.string.loyalty_points_with_suffix)

  fun pointsWithSuffix(points: Int) =
    points(points,
        R.string.loyalty_points_with_suffix)

  fun pointsWithSuffix(
    points: Long,
    res: Res,
    locale: Locale
  ) = points(points, R.string.loyalty_points_with_suffix, res, locale)
}
