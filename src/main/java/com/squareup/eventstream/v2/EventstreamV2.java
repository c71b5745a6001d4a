/*
 * An event stream client whose events are EventstreamV2Event protos, built on the shared
 * BaseEventstream machinery. AppState collects values that clients set at any time, such as
 * location, locale, advertising ID and common properties. Es2EventFactory reads these values when
 * it builds each event. The Builder fills in the base builder's hooks with the ES2 queue file
 * name, the Wire converter, the dropped-events factory and Es2EventFactory, so the base class can
 * assemble the stream.
 */
package com.squareup.eventstream.v2;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.squareup.eventstream.BaseEventstream;
import com.squareup.eventstream.CommonProperties;
import com.squareup.eventstream.DroppedEventsFactory;
import com.squareup.eventstream.EventBatchUploader;
import com.squareup.eventstream.EventFactory;
import com.squareup.eventstream.EventStore;
import com.squareup.eventstream.utils.TelephonyInfoProvider;
import com.squareup.protos.sawmill.EventstreamV2Event;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import shadow.com.squareup.tape.FileObjectQueue;

/**
 * The second version of the event stream client for Android.
 * All events have base fields like device model, OS version
 * and app version.
 *
 * Like other event-related classes, this class can be constructed using
 * {@link Builder}
 */
public final class EventstreamV2 extends BaseEventstream<AppEvent, EventstreamV2Event, EventstreamV2.AppState> {
  /**
   * Name of the on-disk queue file passed to the base builder; it must stay the same for events
   * queued by earlier runs to be found.
   */
  private static final String EVENTSTREAM2_QUEUE_FILENAME = "eventstreamv2.queue";

  /**
   * Intermediary containing data that needs to be associated with subsequent events.
   */
  public static final class AppState implements CommonProperties {
    /**
     * These fields are volatile so that a value set on a client thread is seen by the thread that
     * builds events, which reads each one without locking.
     */
    volatile Location location;
    volatile Locale locale;
    volatile String advertisingId;

    /**
     * Guarded by its own monitor. LinkedHashMap keeps the order of first insertion, so overwriting
     * an existing key with put keeps that key's original position.
     */
    final Map<String, String> commonProperties = new LinkedHashMap<>();

    public void setLocation(Location location) {
      this.location = location;
    }

    public void setLocale(Locale locale) {
      this.locale = locale;
    }

    public void setAdvertisingId(String advertisingId) {
      this.advertisingId = advertisingId;
    }

    @Override public void setCommonProperty(@NonNull String propertyId, @NonNull String value) {
      synchronized (commonProperties) {
        commonProperties.put(propertyId, value);
      }
    }

    @Override public void clearCommonProperty(@NonNull String propertyId) {
      synchronized (commonProperties) {
        commonProperties.remove(propertyId);
      }
    }

    /**
     * Returns a copy taken under the lock, so serialization can iterate it while other threads
     * keep changing the live map. When the map is empty, it returns the shared immutable empty map
     * and allocates nothing.
     */
    @NonNull Map<String, String> getCommonProperties() {
      synchronized (commonProperties) {
        if (commonProperties.isEmpty()) {
          return Collections.emptyMap();
        } else {
          return new LinkedHashMap<>(commonProperties);
        }
      }
    }
  }

  EventstreamV2(Executor queueExecutor, EventFactory<EventstreamV2Event, AppEvent, AppState> eventFactory,
      EventStore<EventstreamV2Event> queue, File queueFile) {
    super(queueExecutor, eventFactory, queue, queueFile);
  }

  /**
   * Very simple Builder pattern for constructing EventstreamV2 objects.
   */
  public static final class Builder extends BaseEventstream.Builder<AppEvent, EventstreamV2Event, AppState, EventstreamV2, Es2JsonSerializer, EventstreamV2.Builder> {

    public Builder(Context context, String appName, BaseEventstream.BuildType buildType, Es2JsonSerializer serializer, EventBatchUploader<EventstreamV2Event> uploader) {
      // "ES2" and the queue file name are fixed here, so callers only supply the context, app
      // name, build type, serializer and uploader.
      super(context, appName, buildType, serializer, uploader, EVENTSTREAM2_QUEUE_FILENAME, "ES2");
    }

    /**
     * Creates the factory for dropped ES2 events.
     */
    @Override protected DroppedEventsFactory<EventstreamV2Event> createDroppedEventsFactory(@NonNull EventFactory<EventstreamV2Event, AppEvent, AppState> eventFactory) {
      return new ES2DroppedEventsFactory(eventFactory);
    }

    @Override protected FileObjectQueue.Converter<EventstreamV2Event> createConverter() {
      return new WireEventConverter();
    }

    @Override protected EventFactory<EventstreamV2Event, AppEvent, AppState> createEventFactory(@NonNull Context context, @NonNull String appName, @NonNull BaseEventstream.BuildType buildType, Es2JsonSerializer serializer, @NonNull String versionName, @NonNull String versionCode, String buildSha, String installationId, String userAgent, @NonNull String sessionToken) {
      // Creates a new TelephonyInfoProvider from the context each time the factory is built, and
      // passes it to Es2EventFactory.create for the network operator and SIM fields.
      return Es2EventFactory.create(context, appName, buildType, serializer, TelephonyInfoProvider.create(context), versionName, versionCode, buildSha, installationId, userAgent, sessionToken);
    }

    @Override protected EventstreamV2 createEventStream(@NonNull Executor queueExecutor, @NonNull EventFactory<EventstreamV2Event, AppEvent, AppState> eventFactory, @NonNull EventStore<EventstreamV2Event> queue, @NonNull File queueFile) {
      return new EventstreamV2(queueExecutor, eventFactory, queue, queueFile);
    }
  }
}
