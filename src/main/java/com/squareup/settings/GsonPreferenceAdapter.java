package com.squareup.settings;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;

import java.lang.reflect.Type;

import com.google.gson.Gson;

/**
 * Stores a GSON-serializable object in SharedPreferences through rx-preferences. Callers provide
 * the Gson instance, the type and a default value, which is returned when the stored JSON
 * deserializes to null.
 */
public class GsonPreferenceAdapter<T> implements Preference.Converter<T> {

  private final Gson gson;
  private final Type type;
  private final T defaultValue;

  public GsonPreferenceAdapter(Gson gson, Type type, T defaultValue) {
    this.gson = gson;
    this.type = type;
    this.defaultValue = defaultValue;
  }

  @NonNull @Override public T deserialize(@NonNull String serialized) {
    // Gson returns null for the literal "null" and for empty input. Malformed JSON throws rather
    // than falling back to the default.
    T value = gson.fromJson(serialized, type);
    // A null result is treated as a cache miss
    return value == null ? defaultValue : value;
  }

  @NonNull @Override public String serialize(@NonNull T value) {
    return gson.toJson(value);
  }
}
