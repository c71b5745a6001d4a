package shadow.com.squareup.shared.serum.shaded.sqldelight;

import androidx.annotation.NonNull;

/** An adapter for converting between column types and associated Java types. */
public interface ColumnAdapter<T, S> {
  /** Converts a value from the database to its corresponding type T. */
  @NonNull T decode(S databaseValue);

  /** Encodes a non-null value of type T to its corresponding value S in the database. */
  S encode(@NonNull T value);
}
