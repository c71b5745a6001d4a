/*
 * Records each HTTP call reported through the profiler hooks. beforeCall carries no state (Void,
 * returns null). afterCall and afterError always drop a crash breadcrumb, and unless the relative
 * path is one of the two event-stream paths, they also log an analytics event. Analytics is held
 * behind a dagger Lazy, so it is only obtained the first time a non-exempt call is logged.
 */
package com.squareup.analytics;

import com.squareup.analytics.event.v1.TimingEvent;
import com.squareup.crash.Breadcrumb;
import com.squareup.http.HttpProfiler;

import dagger.Lazy;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * HttpProfiler implementation that logs API calls as breadcrumbs and, except for the
 * event stream paths, as events in analytics.
 */
public class LoggingHttpProfiler implements HttpProfiler<Void> {

  /**
   * Matched by exact string equality, so a path with a query string or a trailing slash is not
   * exempt. Calls to these paths still leave a breadcrumb; only their analytics event is skipped,
   * so sending events does not itself produce new events.
   */
  private static final List<String> EXEMPTED_PATHS =
      Arrays.asList("/1.0/log/eventstream", "/2.0/log/eventstream");

  private final Lazy<Analytics> analytics;

  @Inject LoggingHttpProfiler(Lazy<Analytics> analytics) {
    this.analytics = analytics;
  }

  @Override public Void beforeCall() {
    return null;  // Nothing needed before the call.
  }

  @Override
  public void afterCall(CallInformation info, long elapsedTimeMs, int statusCode, Void profilerState) {
    // LinkedHashMap keeps insertion order, so the breadcrumb lists path, statusCode, baseUrl,
    // requestLength and elapsedTimeMs in that order. Sizes and times get units appended; for
    // example, a requestLength of 512 becomes "512 bytes".
    Map<String, String> data = new LinkedHashMap<String, String>();
    data.put("path", info.relativePath);
    data.put("statusCode", Integer.toString(statusCode));
    data.put("baseUrl", info.baseUrl);
    data.put("requestLength", info.requestLength + " bytes");
    data.put("elapsedTimeMs", elapsedTimeMs + " ms");
    Breadcrumb.drop("SERVER_CALL", data);

    if (shouldSendRequestInfo(info)) {
      analytics.get()
          .logEvent(new ServerRequest(info.method, info.relativePath, info.contentType, info.baseUrl,
              info.requestLength, info.responseLength, statusCode, elapsedTimeMs));
    }
  }

  @Override
  public void afterError(CallInformation info, Exception error, long elapsedTimeMs, Void profilerState) {
    FailedHttpRequestEvent failure =
        new FailedHttpRequestEvent(info.protocol, info.relativePath, error, elapsedTimeMs);
    Breadcrumb.drop("SERVER_CALL - " + failure.asBreadcrumb());
    if (shouldSendRequestInfo(info)) {
      analytics.get().logEvent(failure);
    }
  }

  private static boolean shouldSendRequestInfo(CallInformation info) {
    return !EXEMPTED_PATHS.contains(info.relativePath);
  }

  public static class ServerRequest extends TimingEvent {
    final String http_method;
    final String request_uri;
    final String content_type;
    final long request_size;
    final String base_url;
    final long response_size;
    final int response_status;
    final long duration_ms;

    ServerRequest(String httpMethod, String requestUri, String contentType, String baseUrl,
        long requestSize, long responseSize, int responseStatus, long durationMs) {
      super(RegisterTimingName.SERVER_CALL);
      this.http_method = httpMethod;
      this.request_uri = requestUri;
      this.content_type = contentType;
      this.request_size = requestSize;
      this.base_url = baseUrl;
      this.response_size = responseSize;
      this.response_status = responseStatus;
      this.duration_ms = durationMs;
    }
  }
}
