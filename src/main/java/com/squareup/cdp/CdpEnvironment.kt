package com.squareup.cdp

import android.location.Location
import com.squareup.cdp.events.requireValidCdpValue
import java.util.Locale

/**
 * An immutable environment object. The [subject] must only contain valid CDP values.
 */
@PreviewCdp
public data class CdpEnvironment(
    @get:JvmName("getLocale")
    val locale: Locale? = null,
    @get:JvmName("getAdvertisingId")
    val advertisingId: String? = null,
    @get:JvmName("getLocation")
    val location: Location? = null,
    @get:JvmName("getSubject")
    val subject: Map<String, Any> = emptyMap()
) {
  /**
   * Validation runs at construction, so an invalid subject throws IllegalArgumentException and no
   * instance holds bad values.
   */
  init {
    subject.requireValidCdpValue()
  }
}
