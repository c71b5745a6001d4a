package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Objects;

import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;

/**
 * Adapts a MetaData.ServiceMetaData row to SyncServiceMetaData. Each getter forwards one column
 * unchanged and may return null.
 */
public class SyncServiceMetaDataWrapper implements SyncServiceMetaData {
  private final MetaData.ServiceMetaData metaData;

  public SyncServiceMetaDataWrapper(MetaData.ServiceMetaData metaData) {
    this.metaData = metaData;
  }

  // The name of the service.
  @Override @Nullable public String serviceName() {
    return metaData.service_name();
  }

  // The session id.
  @Override @Nullable public Long sessionId() {
    return metaData.session_id();
  }

  // The current sequence.
  @Override @Nullable public Long sequence() {
    return metaData.seq();
  }

  // The server version number applied for this service.
  @Override @Nullable public Long appliedServerVersion() {
    return metaData.applied_server_version();
  }

  // The timestamp of the last sync.
  @Override @Nullable public Date lastSyncTimestamp() {
    return metaData.last_sync_timestamp();
  }

  // The sync token of the last sync.
  @Override @Nullable public String syncToken() {
    return metaData.sync_token();
  }

  // Whether the version sync is incomplete.
  @Override @Nullable public Boolean isVersionSyncIncomplete() {
    return metaData.version_sync_incomplete();
  }

  /**
   * The hash comes only from the wrapped row, so it stays consistent with equals.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(metaData);
  }

  @Override
  public boolean equals(Object obj) {
    // Two wrappers are equal when their wrapped rows are equal, whatever wrapper instances hold
    // them.
    return obj instanceof SyncServiceMetaDataWrapper &&
        metaData.equals(((SyncServiceMetaDataWrapper) obj).metaData);
  }

  @Override
  public String toString() {
    // Shows the wrapped row's text, with nothing added for the wrapper.
    return metaData.toString();
  }
}
