/*
 * Input props: the device locale, used to choose which English variant is offered.
 */
package com.squareup.buyer.language

import java.util.Locale

data class BuyerLanguageSelectionProps(val deviceLocale: Locale)
