package com.squareup.util

/**
 * Information about the current screen size: orientation, aspect ratio, and size category
 * boolean values.
 */
data class DeviceScreenSizeInfo(
  val isPortrait: Boolean,
  val isTablet: Boolean,
  val isLargeTablet: Boolean,
  val isExtraLargeTablet: Boolean,
  val isWidescreen: Boolean,
  /**
   * Whether the device runs Android O (API 26) with an extreme aspect ratio.
   */
  val isAndroidOWithBadAspectRatio: Boolean
) {
  init {
    // A large tablet must also be a tablet, so isSmallTablet and isPhone never both hold.
    require(isTablet || !isLargeTablet) {
      "isTablet==false, expected isLargeTablet to also be false."
    }
  }

  /**
   * Returns whether resources should be configured according to phone-style screens or
   * tablet-style screens.
   *
   * This resolves to "is this a phone?", with the exception of small tablets in portrait mode,
   * which are also treated as phone-style.
   */
  fun isPhoneOrPortraitLessThan10Inches(): Boolean {
    // && binds tighter: phones, plus small tablets only in portrait; large tablets never qualify.
    return isPhone() || isPortrait && isSmallTablet()
  }

  fun isLandscape(): Boolean = !isPortrait

  fun isPhone(): Boolean = !isTablet

  fun isSmallTablet(): Boolean = isTablet && !isLargeTablet

  fun isLandscapeLongTablet(): Boolean = isLandscape() && isLongTablet()

  fun isLongTablet(): Boolean = isTablet && isWidescreen

  /**
   * Exactly the complement, so every screen is either master-detail or phone-style.
   */
  fun isMasterDetail(): Boolean = !isPhoneOrPortraitLessThan10Inches()
}
