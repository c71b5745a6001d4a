/*
 * Builds ES1 Event protos from logged EventStreamEvents. Each event joins per-call data (name,
 * value, timestamp, raw data) with app, OS, session and device details that the static create
 * method captures once. It also reads the mutable CurrentState for subject, location, locale,
 * advertising ID and common properties. create(event, timeMs) picks the timestamp, builds the
 * metadata and base event, attaches the subject and a newly built Source, then stores the
 * JSON-serialized raw data. Device fields go through one shared builder, which is why createSource
 * is synchronized.
 */
package com.squareup.eventstream.v1;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.VisibleForTesting;

import com.squareup.eventstream.BaseEventstream;
import com.squareup.eventstream.EventFactory;
import com.squareup.eventstream.utils.Displays;
import com.squareup.eventstream.utils.MccMnc;
import com.squareup.eventstream.utils.TelephonyInfoProvider;
import com.squareup.protos.common.location.Coordinates;
import com.squareup.protos.eventstream.v1.Application;
import com.squareup.protos.eventstream.v1.Data;
import com.squareup.protos.eventstream.v1.Device;
import com.squareup.protos.eventstream.v1.Event;
import com.squareup.protos.eventstream.v1.EventMetadata;
import com.squareup.protos.eventstream.v1.OperatingSystem;
import com.squareup.protos.eventstream.v1.Session;
import com.squareup.protos.eventstream.v1.Sim;
import com.squareup.protos.eventstream.v1.Source;

import java.util.Locale;
import java.util.UUID;

import shadow.com.squareup.protos.common.time.DateTime;

class Es1EventFactory implements EventFactory<Event, EventStreamEvent, EventStream.CurrentState> {
  private final Es1JsonSerializer jsonSerializer;
  private final String userAgent;
  private final Application application;
  private final Display display;
  private final OperatingSystem os;
  private final Session session;
  private final Device.Builder deviceBuilder;
  /**
   * One DateTimeFactory per event factory, so ordinals count repeats only among this factory's
   * events.
   */
  private final DateTimeFactory dates = new DateTimeFactory();
  /**
   * Reused buffer that each createSource call refills while holding that method's lock.
   */
  private final DisplayMetrics displayMetrics = new DisplayMetrics();

  private final EventStream.CurrentState current = new EventStream.CurrentState();

  Es1EventFactory(Es1JsonSerializer jsonSerializer, String userAgent, Application application, Display display,
      OperatingSystem os, Session session, Device.Builder deviceBuilder) {
    this.jsonSerializer = jsonSerializer;
    this.userAgent = userAgent;
    this.application = application;
    this.display = display;
    this.os = os;
    this.session = session;
    this.deviceBuilder = deviceBuilder;
  }

  @Override public Event create(EventStreamEvent event, long timeMs) {
    // An override timestamp is used as is and never touches the ordinal counter in dates.
    DateTime timestamp = event.overrideTimestamp != null ? event.overrideTimestamp : dates.forMillis(timeMs);
    Event.Builder eventBuilder = create(event.name, event.value, timestamp);
    // The override subject applies to this event only; otherwise the shared current subject is
    // used, which may be null.
    eventBuilder.subject(event.overrideSubject != null ? event.overrideSubject : current.subject);
    eventBuilder.source(createSource(current.location, current.locale, current.advertisingId));
    eventBuilder.data(new Data.Builder().raw_data(serializeRawData(event)).raw_bytes(event.rawBytes).build());
    return eventBuilder.build();
  }

  private String serializeRawData(EventStreamEvent event) {
    // getCommonProperties returns a snapshot, so later property changes do not alter this event's
    // serialized data.
    return jsonSerializer.serializeRawData(event, current.getCommonProperties(), hasRawData(event));
  }

  /**
   * True unless the event was logged as carrying no raw data.
   */
  private boolean hasRawData(EventStreamEvent event) {
    return !(event instanceof EventStream.NoRawData);
  }

  private Event.Builder create(String name, String value, DateTime recordedTimestamp) {
    EventMetadata metadata = new EventMetadata.Builder()
        .recorded_timestamp(recordedTimestamp)
        .uuid(UUID.randomUUID().toString())
        .library_name("android/eventstream")
        .library_version("5.2.6")
        .build();
    return new Event.Builder()
        .event_name(name)
        .event_value(value)
        .event_metadata(metadata)
        .session(session);
  }

  /**
   * Synchronized because deviceBuilder and displayMetrics are shared across calls; without the
   * lock, two events could end up with each other's screen or locale fields.
   */
  private synchronized Source createSource(Location location, Locale locale, String advertisingId) {
    Displays.getMetricsWithWorkaround(display, displayMetrics);

    // A null locale leaves the language and country that the builder kept from an earlier call.
    if (locale != null) {
      deviceBuilder.language(locale.getLanguage())
          .locale_country_code(locale.getCountry());
    }

    // The orientation enum name is lowercased with Locale.US, so the result does not depend on the
    // device locale (for example Turkish dotless i rules).
    deviceBuilder.orientation(Displays.getOrientation(displayMetrics).toString().toLowerCase(Locale.US))
        .screen_width(displayMetrics.widthPixels)
        .screen_height(displayMetrics.heightPixels)
        .advertising_id(advertisingId);
    return new Source.Builder()
        .application(application)
        .coordinates(createCoordinates(location))
        .device(deviceBuilder.build())
        .os(os)
        .user_agent(userAgent)
        .build();
  }

  private static Coordinates createCoordinates(Location location) {
    // Float accuracy, bearing and speed are widened to double; a null location gives null
    // coordinates.
    return location == null ? null : new Coordinates.Builder()
        .altitude(location.getAltitude())
        .geographic_accuracy((double) location.getAccuracy())
        .latitude(location.getLatitude())
        .longitude(location.getLongitude())
        .heading((double) location.getBearing())
        .speed((double) location.getSpeed())
        .build();
  }

  @Override public EventStream.CurrentState state() {
    return current;
  }

  /**
   * Gathers the values that stay fixed for the factory's lifetime: the default display, the app
   * version and build type, the OS release, a session whose start time is now, and the device
   * identity and SIM.
   */
  static Es1EventFactory create(Context context, String applicationType, BaseEventstream.BuildType buildType, Es1JsonSerializer jsonSerializer,
      TelephonyInfoProvider telephonyInfoProvider, String versionName, String versionCode, String buildId, String deviceId,
      String uaString, String sessionToken) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Application.Version version = new Application.Version.Builder()
        .version_name(versionName)
        .version_code(versionCode)
        .build_id(buildId)
        .build();
    Application application = new Application.Builder()
        .build_type(buildType.value)
        .version(version)
        .type(applicationType)
        .build();
    OperatingSystem os = new OperatingSystem.Builder()
        .type("ANDROID")
        .version(Build.VERSION.RELEASE)
        .build();
    Session session = new Session.Builder()
        .token(sessionToken)
        .start_time_millis(System.currentTimeMillis())
        .build();

    // ANDROID_ID is read once here and kept on the shared device builder for every event.
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    Device.Builder deviceBuilder = new Device.Builder()
        .android_id(androidId)
        .brand(Build.BRAND)
        .installation_id(deviceId)
        .manufacturer(Build.MANUFACTURER)
        .model(Build.MODEL)
        .network_carrier(telephonyInfoProvider.getNonCDMANetworkOperator())
        .sim(createSim(telephonyInfoProvider));

    return new Es1EventFactory(jsonSerializer, uaString, application, display, os, session, deviceBuilder);
  }

  @VisibleForTesting static Sim createSim(TelephonyInfoProvider telephonyInfoProvider) {
    MccMnc mccMnc = telephonyInfoProvider.getMccMnc();
    // Returns null when there is no MCC/MNC or when either value fails to parse as an integer,
    // such as a code like "31a".
    if (mccMnc == null) return null;
    try {
      int mcc = Integer.parseInt(mccMnc.mcc);
      int mnc = Integer.parseInt(mccMnc.mnc);
      return new Sim.Builder()
          .country_iso(telephonyInfoProvider.getSimCountryIso())
          .mcc(mcc)
          .mnc(mnc)
          .operator_name(telephonyInfoProvider.getSimOperatorName())
          .serial_number(telephonyInfoProvider.getSimSerialNumber())
          .build();
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
