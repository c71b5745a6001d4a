package com.squareup.settings

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.rx2.asFlow
import shadow.com.google.gson.Gson
import shadow.com.google.gson.reflect.TypeToken

/**
 * This reified overload spares callers from passing the enum class.
 */
inline fun <reified T : Enum<T>> RxSharedPreferences.getEnum(
  key: String,
  defaultValue: T
): Preference<T> =
  getEnum(key, defaultValue, T::class.java)

/**
 * Reified form of the overload below, inferring the enum class.
 */
@Suppress("NullableBooleanElvis")
inline fun <reified T : Enum<T>> RxSharedPreferences.getEnumSet(
  key: String,
  defaultValue: Set<T>
): Preference<Set<T>> =
  getEnumSet(key, defaultValue, T::class.java)

/**
 * Values are read and written through EnumSetPreferenceAdapter for the given enum class.
 */
@Suppress("NullableBooleanElvis")
fun <T : Enum<T>> RxSharedPreferences.getEnumSet(
  key: String,
  defaultValue: Set<T>,
  type: Class<T>
): Preference<Set<T>> =
  getObject(key, defaultValue, EnumSetPreferenceAdapter(type))

/**
 * Create a preference which stores the gson-serialized object.
 */
fun <T> RxSharedPreferences.getGsonGeneric(
  key: String,
  gson: Gson,
  defaultValue: T,
  typeToken: TypeToken<T>
): Preference<T> {
  // The type token is required: it is the type hint for Gson's parser,
  // which the default value alone cannot provide for generic types.
  return getObject(key, defaultValue, GsonPreferenceAdapter(gson, typeToken.type, defaultValue))
}

/**
 * Create a preference which stores the gson-serialized object. Note:
 *  - this takes a generic object, but you should use a scalar type.
 *  - the stored value is deserialized using the class of the default value. Use [getGsonGeneric]
 *    for generic types.
 */
fun <T : Any> RxSharedPreferences.getGsonScalar(
  key: String,
  gson: Gson,
  defaultValue: T
): Preference<T> =
  getObject(
      key, defaultValue, GsonPreferenceAdapter(gson, defaultValue::class.java, defaultValue)
  )

/**
 * Returns a new mutable copy of the map currently held in this preference.
 */
fun <K, V, M : Map<K, V>> Preference<M>.toMutableMap(): MutableMap<K, V> {
  // Changes to the returned map are not persisted until they are passed back to set().
  val currentSettings: M = get()
  return currentSettings.toMutableMap()
}

/**
 * Converts a Preference into a [StateFlow].
 *
 * This operation lifts the behavior of the [Preference] from push to pull. Additionally, it
 * converts [Observable] to [Flow].
 *
 * This StateFlow is a pass-through to Preference. Do not cache the value immediately
 * after calling [asStateFlow].
 */
fun <T> Preference<T>.asStateFlow(): StateFlow<T> {
  // As a local class, it can only be obtained through asStateFlow.
  class AsStateFlow<T>(
    private val preference: Preference<T>,
  ) : StateFlow<T> {
    private val observable = preference.asObservable()
    private val delegate = observable.asFlow()

    /**
     * The value is read from the preference on every access and is never cached, so it stays
     * current.
     */
    override val value: T get() = preference.get()

    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<T>) {
      // Each collector gets its own subscription to the preference observable.
      delegate.collect(collector)
    }
  }

  return AsStateFlow(this)
}
