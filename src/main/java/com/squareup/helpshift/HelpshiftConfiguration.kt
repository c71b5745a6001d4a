/*
 * Describes Helpshift setup as a parcelable value that is either a full set of credentials or a
 * marker for no configuration.
 */
package com.squareup.helpshift

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class HelpshiftConfiguration : Parcelable {

  @Parcelize
  data class RealHelpshiftConfiguration(
    val apiKey: String,
    val appId: String,
    val deviceLookupToken: String,
    val domainName: String,
    val hmacToken: String
  ) : HelpshiftConfiguration()

  @Parcelize
  object NoHelpshiftConfiguration : HelpshiftConfiguration()
}
