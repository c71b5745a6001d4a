/*
 * Wraps Storage with lazy setup: the first get, close or resetAndThrow on the file thread runs
 * initialize and then open. The provider is marked initialized only after both succeed, so a
 * failure is retried on the next call. purgeIfExists goes straight to Storage without that setup.
 * closeEnqueued is only a flag kept for callers, and nothing here acts on it.
 */
package shadow.com.squareup.shared.serum.storage;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.concurrency.ThreadsEnforcer;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.utils.PreconditionUtils;

@SyncClientScope public class SyncDatabaseProvider {
  private final Storage storage;
  private final AtomicBoolean initialized = new AtomicBoolean(false);
  private final AtomicBoolean closeEnqueued = new AtomicBoolean(false);
  private final ThreadsEnforcer threadsEnforcer;

  @Inject public SyncDatabaseProvider(Storage storage, ThreadsEnforcer threadsEnforcer) {
    this.storage = PreconditionUtils.nonNull(storage, "storage");
    this.threadsEnforcer = threadsEnforcer;
  }

  public SyncDatabase get() {
    return getStorage().syncDatabase();
  }

  public void close() {
    getStorage().close();
  }

  public void purgeIfExists(String reason) {
    storage.purgeIfExists(reason);
  }

  public void resetAndThrow(String error, Exception exception) {
    getStorage().resetAndThrow(error, exception);
  }

  public boolean isCloseEnqueued() {
    return closeEnqueued.get();
  }

  public void setCloseEnqueued() {
    closeEnqueued.set(true);
  }

  public boolean isInitialized() {
    return initialized.get();
  }

  private Storage getStorage() {
    threadsEnforcer.enforceFileThread("Cannot perform operation outside of the file I/O thread.");
    if (!initialized.get()) {
      initialize();
    }
    return storage;
  }

  private void initialize() {
    storage.initialize();
    storage.open();
    initialized.set(true);
  }
}
