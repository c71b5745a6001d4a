package shadow.com.squareup.shared.serum.store;

import androidx.annotation.NonNull;

import io.reactivex.Single;

/**
 * A thing which conducts an asynchronous action and translates a value into a result.
 *
 * @param <V> The type of value to conduct this action upon.
 * @param <K> The type of result of this action.
 */
public interface ActionStore<V, K> {
  /**
   * Conduct the action upon the value asynchronously.
   *
   * @return A Single which emits an object representing the result of the action.
   */
  @NonNull Single<K> perform(@NonNull V input);
}
