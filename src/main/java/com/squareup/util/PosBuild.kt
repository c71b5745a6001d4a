package com.squareup.util

/**
 * Build configuration and constants.
 */
interface PosBuild {
  /** Git SHA for the Register version. */
  val gitSha: String
  /** The SDK suffix for the Register build. */
  val sdkSuffix: String
  /** The [BuildFlavor] of this build. */
  val buildFlavor: BuildFlavor
  /** The human-readable version of this app. */
  val registerVersionName: String
  /** The internal version code. */
  val registerVersionCode: Int
  /** The Riker version for the Register build. */
  val rikerVersion: String
  /**
   * The time stamp of this build.
   */
  val buildTimestamp: Long
}
