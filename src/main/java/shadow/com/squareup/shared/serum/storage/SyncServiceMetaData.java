/*
 * Nullable stored state of one sync service: server version, session, sequence, token and last
 * sync time.
 */
package shadow.com.squareup.shared.serum.storage;

import androidx.annotation.Nullable;

import java.util.Date;

public interface SyncServiceMetaData {
  @Nullable String serviceName();
  @Nullable Long appliedServerVersion();
  @Nullable Boolean isVersionSyncIncomplete();
  @Nullable Date lastSyncTimestamp();
  @Nullable Long sessionId();
  @Nullable Long sequence();
  @Nullable String syncToken();
}
