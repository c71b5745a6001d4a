/*
 * Dagger module that binds RealSyncClient to both SyncClient and SyncConnection, and
 * RealSyncClientLocal to SyncClient.Local. It also provides the single writable service name.
 */
package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.Nullable;

import dagger.Binds;
import dagger.Provides;

import java.util.LinkedHashSet;
import java.util.Set;

import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.storage.StorageModule;

/**
 * Binds the sync client implementations and provides the name of the single writable endpoint,
 * checking that service names are unique.
 */
@dagger.Module(includes = StorageModule.class)
public abstract class SyncModule {
  @Binds abstract SyncClient bindSyncClient(RealSyncClient client);
  @Binds abstract SyncClient.Local bindSyncClientLocal(RealSyncClientLocal local);
  @Binds abstract SyncConnection bindSyncConnectable(RealSyncClient client);

  /**
   * Makes one pass over the endpoints. The uniqueness check covers read-only endpoints too, and a
   * second writable endpoint throws. For example, a (read-only), b (writable) and c (read-only)
   * give "b", and all read-only gives null.
   */
  @Provides @WritableServiceName
  @Nullable
  static String provideWritableServiceName(Set<SerumEndpoint> endpoints) {
    String writableServiceName = null;
    Set<String> serviceNames = new LinkedHashSet<>();
    for (SerumEndpoint endpoint : endpoints) {
      String serviceName = endpoint.serviceName();
      if (serviceNames.contains(serviceName)) {
        throw new AssertionError(
            "Service name must be unique. Found multiple endpoints with the name " + serviceName);
      }

      serviceNames.add(serviceName);

      if (endpoint.readOnly()) {
        continue;
      }
      if (writableServiceName != null) {
        throw new AssertionError("Do not allow multiple writable endpoints. Both "
            + writableServiceName + " and " + serviceName + "are writable.");
      }
      writableServiceName = serviceName;
    }
    return writableServiceName;
  }
}
