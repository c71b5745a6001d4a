/*
 * Sends one batch of EventstreamV2Event objects to EventStreamService as a single
 * LogEventStreamV2Request, then turns the blocking() result of that call into a Result through
 * EventStreamHelper.
 */
package com.squareup.server.analytics;

import androidx.annotation.NonNull;

import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.eventstream.EventBatchUploader;
import com.squareup.protos.sawmill.EventstreamV2Event;
import com.squareup.protos.sawmill.LogEventStreamV2Request;

import java.util.List;

import javax.inject.Inject;

/**
 * Uploads a batch of {@link EventstreamV2Event}s to s2 Eventstream
 */
@SingleIn(AppScope.class)
class Es2BatchUploader implements EventBatchUploader<EventstreamV2Event> {

  private final EventStreamService service;

  @Inject Es2BatchUploader(EventStreamService service) {
    this.service = service;
  }

  /**
   * The cast to List<EventstreamV2Event> only changes the static type; the caller's list object
   * itself is what goes into the request.
   */
  @NonNull
  @Override public Result upload(@NonNull List<? extends EventstreamV2Event> events) {
    //noinspection unchecked
    LogEventStreamV2Request request = new LogEventStreamV2Request.Builder().events(
        (List<EventstreamV2Event>) events).build();
    return EventStreamHelper.getResult(service.logEvents(request).blocking());
  }
}
