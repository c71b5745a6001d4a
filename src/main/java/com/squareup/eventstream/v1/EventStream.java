/*
 * Public ES1 event logger built on BaseEventstream. Its nested Builder supplies the ES1-specific
 * parts: a Wire converter for the file-backed queue, a dropped-events factory, and an
 * Es1EventFactory built with device telephony info. Callers log events by Name, which are wrapped
 * as NoRawData, and set shared context on CurrentState, which Es1EventFactory reads as it builds
 * each event.
 */
package com.squareup.eventstream.v1;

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
import com.squareup.protos.eventstream.v1.Event;
import com.squareup.protos.eventstream.v1.Subject;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import shadow.com.squareup.tape.FileObjectQueue;
import shadow.okio.ByteString;

public final class EventStream extends BaseEventstream<EventStreamEvent, Event, EventStream.CurrentState> {

  private static final String EVENTSTREAM_QUEUE_FILENAME = "eventstream.queue";

  /**
   * Wrapping the event in NoRawData makes Es1EventFactory.hasRawData false, and that flag is
   * passed on to the serializer.
   */
  public void log(Name name, String value) {
    log(new NoRawData(name, value));
  }

  public void log(Name name, String value, ByteString rawBytes) {
    log(new NoRawData(name, value, rawBytes));
  }

  /**
   * Marker subclass; only its type matters, because it is checked with instanceof.
   */
  static class NoRawData extends EventStreamEvent {
    public NoRawData(Name name, String value) {
      super(name, value);
    }

    public NoRawData(Name name, String value, ByteString rawBytes) {
      super(name, value, rawBytes);
    }
  }

  /**
   * Each constant carries a separate display string in loggingName that may differ in form, e.g.
   * BANDIT_ASSIGNMENT is "BanditAssignment" with no space while TUTORIAL_STEP is "Tutorial Step".
   */
  public enum Name {
    ACTION("Action"),
    ERROR("Error"),
    FINISHED_PAYMENT("Finished Payment"),
    READER("Reader"),
    SELECT("Select"),
    STATUS("Status"),
    TAP("Tap"),
    TIMING("Timing"),
    TUTORIAL_STEP("Tutorial Step"),
    VIEW("View"),
    LOADED("Loaded"),
    BANDIT_ASSIGNMENT("BanditAssignment"),
    CRASH("Crash"),
    IMPRESSION("Impression"),
    SCALE("Scale"),;

    public final String loggingName;

    Name(String loggingName) {
      this.loggingName = loggingName;
    }
  }

  /**
   * Mutable context shared between callers and the event factory. The single-value fields are
   * volatile, so a write from any thread is seen by the next event built, while the property map
   * is guarded by locking on the map itself.
   */
  public static final class CurrentState implements CommonProperties {
    volatile Subject subject;
    volatile Location location;
    volatile Locale locale;
    volatile String advertisingId;
    /**
     * LinkedHashMap keeps insertion order; putting an existing key again keeps its first position.
     */
    final Map<String, String> commonProperties = new LinkedHashMap<>();

    public void setSubject(Subject subject) {
      this.subject = subject;
    }

    public void setLocation(Location location) {
      this.location = location;
    }

    public void setLocale(Locale locale) {
      this.locale = locale;
    }

    public void setAdvertisingId(String advertisingId) {
      this.advertisingId = advertisingId;
    }

    @Override public void setCommonProperty(@NonNull String key, @NonNull String value) {
      synchronized (commonProperties) {
        // A duplicate key replaces the earlier value.
        commonProperties.put(key, value);
      }
    }

    @Override public void clearCommonProperty(@NonNull String key) {
      synchronized (commonProperties) {
        commonProperties.remove(key);
      }
    }

    Map<String, String> getCommonProperties() {
      synchronized (commonProperties) {
        // Returns a copy so callers can iterate without holding the lock; when empty, it shares
        // the immutable empty map instead of allocating one.
        return commonProperties.isEmpty() ? Collections.<String, String>emptyMap() : new LinkedHashMap<>(commonProperties);
      }
    }
  }

  public static final class Builder
      extends BaseEventstream.Builder<EventStreamEvent, Event, CurrentState, EventStream, Es1JsonSerializer, EventStream.Builder> {

    public Builder(Context context, String applicationType, BaseEventstream.BuildType buildType, Es1JsonSerializer jsonSerializer,
        EventBatchUploader<Event> uploader) {
      // Fixes the queue file name and the "ES1" label for the base builder, so callers supply only
      // context, app type, build type, serializer and uploader.
      super(context, applicationType, buildType, jsonSerializer, uploader, EVENTSTREAM_QUEUE_FILENAME, "ES1");
    }

    @Override protected DroppedEventsFactory<Event> createDroppedEventsFactory(
        EventFactory<Event, EventStreamEvent, CurrentState> factory) {
      return new ES1DroppedEventsFactory(factory);
    }

    @Override protected FileObjectQueue.Converter<Event> createConverter() {
      return new WireEventConverter();
    }

    @Override protected EventFactory<Event, EventStreamEvent, CurrentState> createEventFactory(@NonNull Context context,
        @NonNull String applicationType, @NonNull BaseEventstream.BuildType buildType, Es1JsonSerializer jsonSerializer,
        @NonNull String versionName, @NonNull String versionCode, String buildId, String deviceId, String uaString,
        @NonNull String sessionToken) {
      // Telephony info is read once here to fill the network carrier and SIM details on the device
      // builder.
      TelephonyInfoProvider telephonyInfoProvider = TelephonyInfoProvider.create(context);
      return Es1EventFactory.create(context, applicationType, buildType, jsonSerializer, telephonyInfoProvider,
          versionName, versionCode, buildId, deviceId, uaString, sessionToken);
    }

    @Override
    protected EventStream createEventStream(@NonNull Executor executor, @NonNull EventFactory<Event, EventStreamEvent, CurrentState> eventFactory,
        @NonNull EventStore<Event> eventStore, @NonNull File sessionTokenStore) {
      return new EventStream(executor, eventFactory, eventStore, sessionTokenStore);
    }
  }

  /**
   * Package-private; instances come from Builder.createEventStream.
   */
  EventStream(Executor queueExecutor, EventFactory<Event, EventStreamEvent, CurrentState> eventFactory, EventStore<Event> eventStore,
      File sessionTokenStore) {
    super(queueExecutor, eventFactory, eventStore, sessionTokenStore);
  }
}
