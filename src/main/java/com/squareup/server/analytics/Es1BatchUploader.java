/*
 * Sends one batch of v1 events to EventStreamService as a single LogEventStreamRequest, then turns
 * the blocking() result of that call into a Result through EventStreamHelper.
 */
package com.squareup.server.analytics;

import androidx.annotation.NonNull;

import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.eventstream.EventBatchUploader;
import com.squareup.protos.eventstream.v1.Event;
import com.squareup.protos.sawmill.LogEventStreamRequest;

import java.util.List;

import javax.inject.Inject;

/**
 * Uploads a batch of {@link Event}s to s1 Eventstream
 */
@SingleIn(AppScope.class)
public class Es1BatchUploader implements EventBatchUploader<Event> {

  private final EventStreamService service;

  @Inject Es1BatchUploader(EventStreamService service) {
    this.service = service;
  }

  /**
   * The cast to List<Event> only changes the static type; the caller's list object itself is what
   * goes into the request.
   */
  @NonNull
  @Override public Result upload(@NonNull List<? extends Event> events) {
    //noinspection unchecked
    LogEventStreamRequest request = new LogEventStreamRequest.Builder().events(
        (List<Event>) events).build();
    return EventStreamHelper.getResult(service.logEvents(request).blocking());
  }
}
