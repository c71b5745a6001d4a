package shadow.com.squareup.shared.serum.store;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

/**
 * A thing which translates a key into a value.
 *
 * @param <K> The type of key to use.
 * @param <V> The type of value to use.
 */
public interface Store<K, V> {

  /**
   * Get an asynchronous stream of values for a given key.
   *
   * @return An Observable of values for a given key.
   */
  @NonNull Observable<V> get(@NonNull K key);
}
