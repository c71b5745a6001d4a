/*
 * Owns the on-disk sync store: a storage directory with a version file, plus a database file.
 * initialize ensures the directory exists and wipes and recreates storage when the version file is
 * missing, unreadable or differs from VERSION. open takes a SyncDatabase from the provider, and
 * close releases it. Failures while initializing, opening or closing go through resetAndThrow,
 * which logs, tries a reset and rethrows.
 */
package shadow.com.squareup.shared.serum.storage;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;

import shadow.com.squareup.shared.serum.concurrency.ThreadsEnforcer;
import shadow.com.squareup.shared.serum.io.SerumFile;
import shadow.com.squareup.shared.serum.logging.SharedLogger;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.utils.PreconditionUtils;

/**
 * Handles the filesystem itself and serves the Database
 * for I/O around the ItemStore operations.
 */
@SyncClientScope public class Storage {
  /** Change VERSION when the underlying storage changes enough to break previous versions. */
  static final long VERSION = 16;

  /**
   * Reads and writes the long value kept in storageVersionFile.
   */
  private final SerumFile<Long> serumVersionFile;
  private final ThreadsEnforcer threadsEnforcer;
  private final Provider<SyncDatabase> storeProvider;
  private final File databaseFile;
  private final File storageDir;
  private final File storageVersionFile;

  /**
   * Null whenever storage is closed; isClosed and syncDatabase rely on that.
   */
  private SyncDatabase userSyncDatabase;

  @Inject public Storage(@SerumVersionFile SerumFile<Long> serumVersionFile, ThreadsEnforcer threadsEnforcer,
      @DatabaseFile File databaseFile, @StorageDir File storageDir,
      @StorageVersionFile File storageVersionFile, Provider<SyncDatabase> storeProvider) {
    this.serumVersionFile = serumVersionFile;
    this.threadsEnforcer = threadsEnforcer;
    this.databaseFile = databaseFile;
    this.storageVersionFile = storageVersionFile;
    this.storeProvider = storeProvider;
    this.storageDir = storageDir;
  }

  /**
   * Example: a version file holding 15 against VERSION 16 leaves versionMatches false, so storage
   * is purged and recreated with 16. A read failure is treated the same, its message becoming the
   * reset reason.
   */
  void initialize() {
    enforceOnFileThread();
    try {
      if (userSyncDatabase != null) {
        userSyncDatabase.close();
      }
      makeDirectory(storageDir);
      String reset = null;
      boolean versionMatches = false;
      try {
        File versionFile = storageVersionFile;
        if (!versionFile.exists()) {
          reset = "The storage directory version file doesn't exist";
        } else {
          long version = serumVersionFile.readValue(versionFile);
          versionMatches = version == VERSION;
          if (!versionMatches) {
            reset = "The current storage was written with an outdated version.";
          }
        }
      } catch (Exception e) {
        reset = e.getMessage();
      }
      if (!versionMatches) {
        resetStorage(reset);
      }
    } catch (Exception e) {
      // Failures from creating the directory or from the reset land here and are rethrown after
      // one more reset attempt.
      resetAndThrow("There was an error initializing the storage directory or reading version.", e);
    }
  }

  /**
   * Throws if a database is already held; a provider failure goes through resetAndThrow.
   */
  void open() {
    enforceOnFileThread();
    if (userSyncDatabase != null) {
      throw new IllegalStateException("Storage is already open.");
    }
    try {
      userSyncDatabase = storeProvider.get();
    } catch (Exception e) {
      resetAndThrow("There was an error opening the item store.", e);
    }
  }

  void close() {
    enforceOnFileThread();
    try {
      if (userSyncDatabase == null) {
        throw new IllegalStateException("Attempted to close Storage when it is not open.");
      }
      try {
        userSyncDatabase.close();
      } catch (Exception e) {
        // Cleared before resetAndThrow because its reset calls purgeIfExists, which would
        // otherwise see storage open and call close again.
        userSyncDatabase = null;
        resetAndThrow("There was an error closing the item store.", e);
      }
    } finally {
      // This needs to be set to null so that even if close fails,
      // the storage will be recreated next time.
      userSyncDatabase = null;
    }
  }

  /**
   * Closes an open database first, then deletes the directory tree and the database file. The
   * boolean results of the deletes are not checked, so a failed delete goes unreported.
   */
  void purgeIfExists(String reason) {
    enforceOnFileThread();
    if (!isClosed()) {
      close();
    }
    SharedLogger.Logger.debug("Serum: Purging storage at %s and database at %s. Reason: %s",
        storageDir, databaseFile, reason);
    if (storageDir.exists()) {
      deleteDir(storageDir);
    }
    delete(databaseFile);
  }

  /**
   * Writing VERSION last is what lets the next initialize accept this storage without another
   * reset.
   */
  void resetStorage(String reason) {
    purgeIfExists(reason);
    SharedLogger.Logger.debug("Serum: Recreating storage due to reset. %s", reason);
    makeDirectory(storageDir);
    serumVersionFile.writeValue(storageVersionFile, VERSION);
  }

  /**
   * Depth-first: each directory's contents are deleted before the directory itself, since
   * File.delete cannot remove a non-empty directory.
   */
  private static void deleteDir(File directory) {
    if (!directory.isDirectory()) {
      throw new IllegalArgumentException("Not a directory: " + directory);
    }
    for (File file : directory.listFiles()) {
      if (file.isDirectory()) {
        deleteDir(file);
      } else {
        delete(file);
      }
    }
    delete(directory);
  }

  /**
   * Always throws, wrapping the original exception; an error from the reset itself is swallowed so
   * it cannot replace the original.
   */
  void resetAndThrow(final String error, final Exception exception) {
    enforceOnFileThread();

    SharedLogger.Logger.remoteLog(exception, "Serum: " + error);

    try {
      // Try to reset the storage; we throw right after anyway so we can swallow this exception.
      resetStorage(error);
    } catch (Exception resetException) {
      // no op
    }

    throw new RuntimeException("Serum: Error encountered while interacting with storage: " + error,
        exception
    );
  }

  /**
   * Throws rather than returning null when storage is closed.
   */
  SyncDatabase syncDatabase() {
    if (isClosed()) {
      throw new IllegalStateException("Serum store is closed.");
    }
    return userSyncDatabase;
  }

  private void enforceOnFileThread() {
    threadsEnforcer.enforceFileThread("All storage operations must be executed on the file thread.");
  }

  private boolean isClosed() {
    return userSyncDatabase == null;
  }

  File getStorageDirForTests() {
    return storageDir;
  }

  /**
   * Returns true when the file is already absent or was deleted.
   */
  private static boolean delete(File file) {
    PreconditionUtils.nonNull(file, "Cannot delete a null file.");
    return !file.exists() || file.delete();
  }

  /**
   * Missing parent directories are created too; an existing non-directory at the path is an error.
   */
  private void makeDirectory(File directory) {
    threadsEnforcer.enforceFileThread("Makes directory on the file thread.");
    if (!directory.exists()) {
      if (!directory.mkdirs()) {
        throw new IllegalArgumentException("Unable to create " + directory);
      }
    } else if (!directory.isDirectory()) {
      throw new IllegalArgumentException(directory + " exists but is not a directory.");
    }
  }
}
