package shadow.com.squareup.shared.serum.shaded.sqldelight;

import android.database.Cursor;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

/**
 * Does a mapping between values in {@link Cursor} and a class representing the
 * domain (or a row result).
 *
 * @param <T> a class that represents a table row result
 */
public interface RowMapper<T> {
  /** Synchronously maps all records from {@code cursor} into {@link T} */
  @CheckResult
  @NonNull T map(@NonNull Cursor cursor);
}
