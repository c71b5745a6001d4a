/*
 * Builds the User-Agent string once, on first read, from the user agent id, product and SDK
 * version names, build SHA, reader SDK bucket bin id, discovered environment, device information
 * and locale. Because the value is cached lazily in an app-scoped singleton, later changes to the
 * environment or bucket bin id are not reflected in it.
 */
package com.squareup.http.useragent

import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.http.DeviceInformation
import com.squareup.http.UserAgentBuilder
import com.squareup.util.PosBuild
import com.squareup.util.PosSdkVersionName
import com.squareup.util.ProductVersionName
import java.util.Locale
import javax.inject.Inject

@SingleIn(AppScope::class)
class UserAgentProvider @Inject constructor(
  @UserAgentId private val userAgentId: String,
  @PosSdkVersionName private val versionName: String,
  @ProductVersionName private val productVersionName: String,
  private val readerSdkBucketBinIdProvider: ReaderSdkBucketBinIdProvider,
  private val environmentDiscovery: EnvironmentDiscovery,
  private val locale: Locale,
  @DeviceInformation private val deviceInformation: String,
  posBuild: PosBuild
) {
  val userAgentString: String by lazy {
    UserAgentBuilder()
      .userAgentId(userAgentId)
      .productVersionName(productVersionName)
      .posSdkVersionName(versionName)
      .buildSha(posBuild.gitSha)
      .readerSdkBucketBinId(readerSdkBucketBinIdProvider.getBucketBinId())
      .environment(environmentDiscovery.getEnvironment())
      .deviceInformation(deviceInformation)
      .build(locale)
  }
}
