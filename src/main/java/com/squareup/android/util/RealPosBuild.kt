/*
 * Supplies build metadata: string resources read once at construction, a fixed version code, a
 * version name built from a fixed prefix plus a resource suffix, and a flavor chosen by package
 * name.
 */
package com.squareup.android.util

import android.app.Application

import com.squareup.sdk.reader.api.R
import com.squareup.util.BuildFlavor
import com.squareup.util.PosBuild

import javax.inject.Inject

class RealPosBuild @Inject constructor(val context: Application) : PosBuild {
  override val gitSha: String = context.getString(R.string.git_sha)
  override val rikerVersion: String = context.getString(R.string.riker_version)
  override val sdkSuffix: String = context.getString(R.string.sdk_suffix)
  override val registerVersionCode: Int = 54_50_00_000
  override val registerVersionName: String = "5.45" + context.getString(R.string.version_name_suffix)

  /**
   * The match is exact: com.squareup.apos.beta gives BETA, and any name not listed falls to
   * DEVELOPMENT.
   */
  override val buildFlavor: BuildFlavor = when (context.packageName) {
    "com.squareup" -> BuildFlavor.RELEASE
    "com.squareup.apos" -> BuildFlavor.RELEASE
    "com.squareup.invoicesapp" -> BuildFlavor.RELEASE

    "com.squareup.beta" -> BuildFlavor.BETA
    "com.squareup.apos.beta" -> BuildFlavor.BETA
    "com.squareup.invoicesapp.beta" -> BuildFlavor.BETA

    else -> BuildFlavor.DEVELOPMENT
  }

  /**
   * toLong throws NumberFormatException at construction if the resource is not a plain integer.
   */
  override val buildTimestamp: Long = context.getString(R.string.build_timestamp).toLong()
}
