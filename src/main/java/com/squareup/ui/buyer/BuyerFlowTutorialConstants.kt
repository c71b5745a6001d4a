/*
 * Defines a string constant recording that the auth spinner screen was shown.
 */
package com.squareup.ui.buyer

const val AUTH_SPINNER_SCREEN_SHOWN: String = "Shown AuthSpinnerScreen"
