package com.squareup.settings;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Converts a set of enum values to and from a comma-separated string of enum names for storage
 * in SharedPreferences.
 */
public class EnumSetPreferenceAdapter<T extends Enum<T>> implements Preference.Converter<Set<T>> {
  private final Class<T> enumType;

  public EnumSetPreferenceAdapter(Class<T> enumType) {
    this.enumType = enumType;
  }

  @Override
  public @NonNull Set<T> deserialize(@NonNull String value) {
    EnumSet<T> set = EnumSet.noneOf(enumType);
    // String.split drops trailing empty strings, so "A,B," gives [A, B]. An empty string gives
    // [""], which throws and is skipped, yielding an empty set.
    String[] elements = value.split(",");
    for (String element : elements) {
      try {
        set.add(Enum.valueOf(enumType, element));
      } catch (IllegalArgumentException e) {
        // Unknown names in the stored string are skipped
      }
    }
    return Collections.unmodifiableSet(set);
  }

  @Override public @NonNull String serialize(@NonNull Set<T> value) {
    // Each name is followed by a comma, so {A, B} becomes "A,B,". The order follows the set's
    // iteration.
    if (value.isEmpty()) return "";

    StringBuilder sb = new StringBuilder();
    for (T element : value) {
      sb.append(element.name()).append(",");
    }
    return sb.toString();
  }
}
