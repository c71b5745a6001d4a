/*
 * Persists two instants in logged-in shared preferences: the last server error and the last
 * incomplete checkout start. Each is exposed as a nullable property, where null means the key is
 * absent. Values are stored as ISO-8601 strings through a converter, and assigning null deletes
 * the key. A merged stream signals whenever either preference later changes.
 */
package com.squareup.checkoutflow.core.orderbillfallback

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.settings.LoggedInSettings
import io.reactivex.Observable
import io.reactivex.Observable.merge
import org.threeten.bp.Instant
import org.threeten.bp.Instant.MIN
import javax.inject.Inject

class OrdersFallbackErrorDataStore @Inject constructor(
  @LoggedInSettings rxSharedPreferences: RxSharedPreferences
) {
  private val lastServerErrorInstantPreference: Preference<Instant> =
    rxSharedPreferences.getObject(
      LAST_SERVER_ERROR_INSTANT_KEY,
      MIN,
      InstantPreferenceConverter
    )

  private val lastIncompleteCheckoutInstantPreference: Preference<Instant> =
    rxSharedPreferences.getObject(
      LAST_INCOMPLETE_CHECKOUT_INSTANT_KEY,
      MIN,
      InstantPreferenceConverter
    )

  /**
   * skip(1) drops the value each preference emits on subscription, so only subsequent writes or
   * deletes produce a Unit.
   */
  val anyPreferencesChanged: Observable<Unit> =
    merge(
      lastServerErrorInstantPreference.asObservable().skip(1),
      lastIncompleteCheckoutInstantPreference.asObservable().skip(1)
    )
      .map { Unit }

  var lastServerErrorInstant: Instant?
    get() = with(lastServerErrorInstantPreference) {
      // Checking isSet first keeps the Instant.MIN default from being returned as a real
      // timestamp.
      if (isSet) get() else null
    }
    set(value) {
      value?.let(lastServerErrorInstantPreference::set) ?: lastServerErrorInstantPreference.delete()
    }

  var lastIncompleteCheckoutInstant: Instant?
    get() = with(lastIncompleteCheckoutInstantPreference) {
      if (isSet) get() else null
    }
    set(value) {
      value?.let(lastIncompleteCheckoutInstantPreference::set)
        ?: lastIncompleteCheckoutInstantPreference.delete()
    }

  /**
   * After this call, both getters return null until a new instant is written.
   */
  fun reset() {
    lastServerErrorInstantPreference.delete()
    lastIncompleteCheckoutInstantPreference.delete()
  }

  private object InstantPreferenceConverter : Preference.Converter<Instant> {
    override fun serialize(value: Instant): String = value.toString()
    override fun deserialize(serialized: String): Instant = Instant.parse(serialized)
  }

  companion object {
    private const val LAST_SERVER_ERROR_INSTANT_KEY = "LAST_SERVER_ERROR_INSTANT_KEY"
    private const val LAST_INCOMPLETE_CHECKOUT_INSTANT_KEY =
      "LAST_INCOMPLETE_CHECKOUT_INSTANT_KEY"
  }
}
