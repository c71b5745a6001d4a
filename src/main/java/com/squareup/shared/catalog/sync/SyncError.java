package com.squareup.shared.catalog.sync;

import com.google.j2objc.annotations.ObjectiveCName;

import shadow.com.squareup.api.rpc.Error;
import shadow.com.squareup.wire.Wire;

/**
 * A data model to present the nature and message of an error encountered during the catalog sync.
 */
@ObjectiveCName("CTGCatalogSyncError")
public class SyncError {

  public final ErrorType errorType;
  public final String errorMessage;

  public SyncError(ErrorType errorType, String errorMessage) {
    this.errorType = errorType;
    this.errorMessage = errorMessage;
  }

  public enum ErrorType {

    /**
     * An error at the rpc client level.
     */
    CATALOG_CLIENT,

    /**
     * An error at the rpc server level.
     */
    CATALOG_SERVER,

    /**
     * An attempt to access a catalog object that's no longer available in the catalog.
     */
    CATALOG_OBJECT_NOT_FOUND,

    /**
     * An error at the rpc level that is not a client or server error.
     */
    CATALOG_UNKNOWN,

    /**
     * A 4xx error from http layer.
     */
    HTTP_CLIENT,

    /**
     * A non-http error that is not related to an http response.
     */
    HTTP_NETWORK,

    /**
     * A 5xx error from http layer.
     */
    HTTP_SERVER,

    /**
     * A http response indicating that the sync session has expired.
     */
    HTTP_SESSION_EXPIRED,

    /**
     * A http response that indicates the number of requests from the client is beyond the upper
     * limit.
     */
    HTTP_TOO_MANY_REQUESTS;

    /**
     * Util to collect correct {@link SyncError.ErrorType} from {@link Error}.
     */
    public static ErrorType fromRpcError(Error error) {
      // An unset server code falls back to Error.DEFAULT_SERVER_ERROR_CODE, so a missing code is
      // mapped the same way as that default.
      final Error.ServerErrorCode serverErrorCode = Wire.get(error.server_error_code,
          Error.DEFAULT_SERVER_ERROR_CODE);
      switch (serverErrorCode) {
        case INTERNAL_SERVER_ERROR:
          return CATALOG_SERVER;
        // Unknown method and unknown service both count as client errors. Every other code,
        // including any added later, falls to CATALOG_UNKNOWN.
        case UNKNOWN_METHOD_ERROR:
          return CATALOG_CLIENT;
        case UNKNOWN_SERVICE_ERROR:
          return CATALOG_CLIENT;
        default:
          return CATALOG_UNKNOWN;
      }
    }
  }
}
