/*
 * Dagger factory that constructs EventStreamAnalytics from four providers. On each get() call it
 * resolves the EventStream, EventstreamV2 and string Preference providers but passes the Locale
 * provider through unresolved. As a result, the Locale is not fixed when the object is built:
 * EventStreamAnalytics obtains it whenever it calls that provider. create() only stores the
 * providers, and newInstance takes the same mix of resolved values and the raw Locale provider.
 */
package com.squareup.analytics;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.eventstream.v1.EventStream;
import com.squareup.eventstream.v2.EventstreamV2;

import dagger.internal.Factory;

import java.util.Locale;

import javax.inject.Provider;

public final class EventStreamAnalytics_Factory implements Factory<EventStreamAnalytics> {
  private final Provider<EventStream> eventStreamProvider;

  private final Provider<EventstreamV2> eventstreamV2Provider;

  private final Provider<Locale> localeProvider;

  private final Provider<Preference<String>> preferenceProvider;

  public EventStreamAnalytics_Factory(
      Provider<EventStream> eventStreamProvider,
      Provider<EventstreamV2> eventstreamV2Provider,
      Provider<Locale> localeProvider,
      Provider<Preference<String>> preferenceProvider) {
    this.eventStreamProvider = eventStreamProvider;
    this.eventstreamV2Provider = eventstreamV2Provider;
    this.localeProvider = localeProvider;
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public EventStreamAnalytics get() {
    // The argument order must match newInstance: resolved stream values first, then the raw Locale
    // provider, then the resolved preference.
    return newInstance(
        eventStreamProvider.get(), eventstreamV2Provider.get(), localeProvider, preferenceProvider.get());
  }

  public static EventStreamAnalytics_Factory create(
      Provider<EventStream> eventStreamProvider,
      Provider<EventstreamV2> eventstreamV2Provider,
      Provider<Locale> localeProvider,
      Provider<Preference<String>> preferenceProvider) {
    return new EventStreamAnalytics_Factory(eventStreamProvider, eventstreamV2Provider, localeProvider, preferenceProvider);
  }

  public static EventStreamAnalytics newInstance(EventStream eventStream,
      EventstreamV2 eventstreamV2,
      Provider<Locale> localeProvider, Preference<String> preference) {
    return new EventStreamAnalytics(eventStream, eventstreamV2, localeProvider, preference);
  }
}
