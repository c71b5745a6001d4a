/*
 * Copies the device's android.os.Build fields into a plain data class, which SYSTEM builds once on
 * first access and then caches.
 */
package com.squareup.cdp.internal

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import kotlin.LazyThreadSafetyMode.PUBLICATION

internal data class BuildInfo(
  val id: String,
  val releaseVersion: String,
  val brand: String,
  val manufacturer: String,
  val model: String,
  val device: String,
  val product: String,
  val supportedAbis: List<String>
) {
  companion object {
    /**
     * With PUBLICATION, concurrent first readers may each build a value, but every reader gets the
     * first one stored.
     */
    val SYSTEM: BuildInfo by lazy(PUBLICATION) {
      BuildInfo(
          id = Build.ID,
          releaseVersion = Build.VERSION.RELEASE,
          brand = Build.BRAND,
          manufacturer = Build.MANUFACTURER,
          model = Build.MODEL,
          device = Build.DEVICE,
          product = Build.PRODUCT,
          supportedAbis = supportedAbis()
      )
    }

    /**
     * Before Lollipop, the ABIs come from the two deprecated single-ABI fields, because
     * SUPPORTED_ABIS does not exist there.
     */
    private fun supportedAbis() = if (SDK_INT >= LOLLIPOP) {
      Build.SUPPORTED_ABIS.asList()
    } else {
      @Suppress("DEPRECATION") // This code is only run on pre-LOLLIPOP where these are valid.
      listOf(Build.CPU_ABI, Build.CPU_ABI2)
    }
  }
}
