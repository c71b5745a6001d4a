package com.squareup.cardreaders

import io.reactivex.Observable

/**
 * A new anonymous CardreaderFeatures is built on every call, so results are never shared between
 * calls.
 */
fun featuresFor(type: CardreaderType): CardreaderFeatures {
  return when (type) {
    // R12C matches R12 except that it also supports TMN taps.
    CardreaderType.R12C -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = false
      override val supportsTmnTaps = true
      override val hasBattery = true

      // Of the types with features listed here, only R12C and R12 need a secure session.
      override val needsSecureSession = true
    }
    CardreaderType.R12 -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = false
      override val supportsTmnTaps = false
      override val hasBattery = true

      override val needsSecureSession = true
    }
    // T2B matches T2 except for TMN taps; both swipe and have no battery.
    CardreaderType.T2B -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = true
      override val supportsTmnTaps = true
      override val hasBattery = false

      override val needsSecureSession = false
    }
    CardreaderType.T2 -> object : CardreaderFeatures {
      override val supportsEmvDips = true
      override val supportsEmvTaps = true
      override val supportsSwipes = true
      override val supportsTmnTaps = false
      override val hasBattery = false

      override val needsSecureSession = false
    }
    // R4 is swipe-only, with no EMV dips or taps.
    CardreaderType.R4 -> object : CardreaderFeatures {
      override val supportsEmvDips = false
      override val supportsEmvTaps = false
      override val supportsSwipes = true
      override val supportsTmnTaps = false
      override val hasBattery = false

      override val needsSecureSession = false
    }
    CardreaderType.R6 -> TODO()
    CardreaderType.X2 -> TODO()
    CardreaderType.X2B -> TODO()
  }
}

// The merged empty source completes as soon as it is subscribed, so sideEffect runs right after subscription.
fun <T : Any> Observable<T>.doAfterSubscribe(sideEffect: () -> Unit): Observable<T> = mergeWith(
    Observable.empty<T>()
        .doOnComplete { sideEffect() }
)
