/*
 * Provides the storage version file, named storage_version, inside the injected storage directory,
 * once per sync client scope.
 */
package shadow.com.squareup.shared.serum.storage;

import dagger.Provides;

import java.io.File;

import shadow.com.squareup.shared.serum.scopes.SyncClientScope;

@dagger.Module
public abstract class StorageModule {

  private static final String STORAGE_VERSION_FILE_NAME = "storage_version";

  @Provides @SyncClientScope @StorageVersionFile
  public static File provideStorageVersionFile(@StorageDir File storageDir) {
    return new File(storageDir, STORAGE_VERSION_FILE_NAME);
  }
}
