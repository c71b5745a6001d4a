/*
 * Converts maps to and from JSON text with Gson, so rx-preferences can store a whole Map under a
 * single string key.
 */
package com.squareup.settings;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class MapPreferenceAdapter<K, V> implements Preference.Converter<Map<K, V>> {

  private final Gson gson;

  public MapPreferenceAdapter(Gson gson) {
    this.gson = gson;
  }

  @NonNull @Override public Map<K, V> deserialize(@NonNull String serialized) {
    Type type = new TypeToken<Map<K, V>>() {
    }.getType();
    Map<K, V> result = gson.fromJson(serialized, type);
    return result == null ? Collections.<K, V>emptyMap() : result;
  }

  @NonNull @Override public String serialize(@NonNull Map<K, V> value) {
    return gson.toJson(value, new TypeToken<Map<K, V>>() {
    }.getType());
  }
}
