/*
 * Streams continuous location fixes from GPS, network and passive update managers to subscribers
 * of onLocation(). The base class requests updates and reports each fix through
 * notifyLocationChanged, which republishes it on a relay, while getMinTime exposes the current
 * interval to it. start() begins updates once and setInterval re-requests them while running.
 * pause() stops them only after a five-second grace period, and only if start() was not called in
 * the meantime. The running flag and the starts counter are shared between these calls and the
 * delayed task that pause() posts to the main thread.
 */
package com.squareup.location;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.jakewharton.rxrelay2.PublishRelay;
import com.squareup.analytics.Analytics;
import com.squareup.core.location.comparer.LocationComparer;
import com.squareup.core.location.monitors.BaseLocationMonitor;
import com.squareup.core.location.monitors.ContinuousLocationMonitor;
import com.squareup.core.location.monitors.LocationInterval;
import com.squareup.core.location.providers.GpsLocationUpdateManager;
import com.squareup.core.location.providers.SimpleLocationUpdateManager;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.thread.Main;
import com.squareup.thread.enforcer.ThreadEnforcer;
import com.squareup.thread.executor.MainThread;
import com.squareup.util.Clock;

import io.reactivex.Observable;

import javax.inject.Inject;

import shadow.mortar.MortarScope;
import shadow.timber.log.Timber;

/**
 * Monitors current user GPS locations.
 */
@SingleIn(AppScope.class)
public class AndroidGeoLocationMonitor extends BaseLocationMonitor
    implements ContinuousLocationMonitor {

  /**
   * Delay in milliseconds between pause() and the actual removal of updates.
   */
  private static final long GRACE_PERIOD = 5000L;

  /**
   * PublishRelay does not replay, so subscribers only see fixes that arrive after they subscribe,
   * and the relay never terminates.
   */
  private final PublishRelay<Location> onLocation = PublishRelay.create();
  private final MainThread mainThread;

  // Counts calls to start(); pause() uses it to detect a restart during the grace period.
  private int starts = 0;
  /**
   * True from forceStart until removeUpdates. pause() alone does not clear it, because it only
   * schedules the removal, so isRunning() stays true during the grace period.
   */
  private boolean running = false;
  private LocationInterval locationInterval;

  @Inject public AndroidGeoLocationMonitor(Application app, LocationManager locationManager,
      MainThread mainThread, LocationComparer comparer, Analytics analytics, Clock clock,
      @Main ThreadEnforcer threadEnforcer) {
    super(app,
        new GpsLocationUpdateManager(app, locationManager, analytics, clock, threadEnforcer),
        new SimpleLocationUpdateManager(app, locationManager, LocationManager.NETWORK_PROVIDER),
        new SimpleLocationUpdateManager(app, locationManager, LocationManager.PASSIVE_PROVIDER),
        locationManager, comparer);

    this.mainThread = mainThread;
    this.locationInterval = LocationInterval.STANDARD;
  }

  @Override protected boolean isSingleShot() {
    return false;
  }

  @Override public void setInterval(LocationInterval locationInterval) {
    // Comparing before the null check is harmless: the stored interval starts as STANDARD and is
    // never set to null, so a null argument always differs and reaches the throw.
    if (this.locationInterval == locationInterval) {
      return;
    }
    if (locationInterval == null) {
      throw new NullPointerException("interval");
    }

    Timber.d("changing location interval to %d", locationInterval.interval());

    this.locationInterval = locationInterval;
    // While running, updates are re-requested so the new minimum time from getMinTime takes
    // effect. When stopped, the value is only stored for the next start().
    if (running) {
      forceStart();
    }
  }

  @Override public void start() {
    // Counted even when already running, so a start() during a pending grace period changes the
    // count and cancels that removal.
    starts++;
    if (running) {
      return;
    }

    forceStart();
  }

  private void forceStart() {
    // Does not check running, so setInterval can use it to re-request updates with a new interval.
    requestLocationUpdates();
    running = true;
  }

  @Override public boolean isRunning() {
    return running;
  }

  @Override public void pause() {
    if (!running) {
      return;
    }
    // Snapshot of the start count. Example: starts is 3 at pause(); start() raises it to 4 before
    // the delay ends; the task sees 4 != 3 and keeps updates running.
    final int startsCheck = starts;
    // The check and the removal run later on the main thread, not in the caller's frame.
    mainThread.executeDelayed(() -> {
      if (this.starts == startsCheck) {
        Timber.d("activity that requires location is no longer visible, killing updates.");
        removeUpdates();
      }
    }, GRACE_PERIOD);
  }

  /**
   * Scope entry and exit do nothing; updates are controlled only through start, pause and
   * setInterval.
   */
  @Override public void onEnterScope(MortarScope scope) {
  }

  @Override public void onExitScope() {
  }

  @Override protected long getMinTime() {
    return locationInterval.interval();
  }

  @Override protected void notifyLocationChanged(Location location) {
    onLocation.accept(location);
  }

  @Override public Observable<Location> onLocation() {
    return onLocation;
  }

  /**
   * running is cleared after the base removal so that the next start() requests updates again
   * instead of returning early.
   */
  @Override protected void removeUpdates() {
    super.removeUpdates();
    running = false;
  }
}
