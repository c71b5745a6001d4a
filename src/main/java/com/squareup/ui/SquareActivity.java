/*
 * Base activity that owns one Mortar scope per activity. onCreate first decides whether to finish
 * at once, because a saved finishing flag was set, the activity is already finishing, or a
 * logged-in precondition fails; otherwise it finds or builds the scope under a name kept across
 * configuration changes and injects the subclass, all before super.onCreate. getSystemService
 * answers from that scope first, and onDestroy ends the scope unless
 * onRetainCustomNonConfigurationInstance reported a configuration change. The class also blocks
 * touches outside onResume–onPause, swallows media keys, debounces back presses, picks transitions
 * and drives location updates from window focus.
 */
package com.squareup.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.CoreIds;
import com.squareup.account.LoggedInStatusProvider;
import com.squareup.analytics.common.AnalyticsEnvironment;
import com.squareup.core.location.monitors.ContinuousLocationMonitor;
import com.squareup.core.location.monitors.LocationInterval;
import com.squareup.crash.Breadcrumb;
import com.squareup.dagger.Components;
import com.squareup.debounce.Debouncers;
import com.squareup.development.drawer.ContentViewInitializer;
import com.squareup.dialog.CanDisableClicks;
import com.squareup.dialog.GlassDialogUtil;
import com.squareup.intents.Intents;
import com.squareup.internet.InternetStatusMonitor;
import com.squareup.leakcanary.ScopedObjectWatcher;
import com.squareup.persistentbundle.PersistentBundleManager;
import com.squareup.radiography.FocusedActivityScanner;
import com.squareup.sdk.reader.api.R;
import com.squareup.settings.server.Features;
import com.squareup.util.Activities;
import com.squareup.util.AndroidConfigurationChangeMonitor;
import com.squareup.util.Device;
import com.squareup.util.Views;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import kotlin.Pair;

import shadow.com.squareup.mortar.AppContextWrapper;
import shadow.com.squareup.mortar.LoggedInMortarContext;
import shadow.flow.path.PathContext;
import shadow.mortar.MortarScope;
import shadow.mortar.bundler.BundleServiceRunner;

/**
 * Base activity for this library. Hosts the activity's Mortar scope.
 */
public abstract class SquareActivity extends AppCompatActivity implements CoreIds, CanDisableClicks {
  /**
   * Bundle key holding isFinishing() at save time; onCreate reads it and finishes a recreated
   * instance at once, without building a scope.
   */
  private static final String KEY_FINISHING = SquareActivity.class.getName() + ".finishing";

  /** When set on a launch intent, the started activity keeps the default exit animation. */
  protected static final String EXTRA_EXIT_APP = "com.squareup.EXIT_APP";

  /**
   * Null until startMortarScope runs and again after endMortarScope; while null, getSystemService
   * falls through to the platform.
   */
  private MortarScope activityScope;
  /**
   * Class name plus a random UUID; reused from the retained non-configuration instance so a
   * recreated activity finds the same child scope.
   */
  private String scopeName;
  /**
   * Set at the very end of onDestroy; after that, asking for any service the scope provides
   * throws.
   */
  private boolean activityDestroyed;
  /**
   * Starts false, so dispatchTouchEvent drops every touch until onResume calls enableClicks.
   */
  private boolean inputEnabled;
  private final DialogDestroyer dialogDestroyer = new DialogDestroyer();
  /**
   * The injected fields below are assigned by inject(activityScope) inside startMortarScope, so
   * they are still null before that point.
   */
  @Inject FocusedActivityScanner focusedActivityScanner;
  @Inject ContinuousLocationMonitor locationMonitor;
  @Inject AnalyticsEnvironment analyticsUpdater;
  @Inject MediaButtonDisabler mediaButtonDisabler;
  @Inject InternetStatusMonitor internetStatusMonitor;
  @Inject PersistentBundleManager persistentBundleManager;
  @Inject ContentViewInitializer contentViewInitializer;
  @Inject Features features;
  @Inject Device device;
  @Inject ActivityResultHandler activityResultHandler;
  @Inject AndroidConfigurationChangeMonitor configurationChangeMonitor;

  /**
   * Set only in onRetainCustomNonConfigurationInstance; when true, onDestroy keeps the scope alive
   * for the next instance.
   */
  private boolean configurationChangeIncoming;
  /**
   * Chosen by the subclass constructor; requiresAuth picks the parent scope and decides whether
   * the activity finishes when logged out.
   */
  private final Preconditions preconditions;
  private boolean useDefaultAnim = false;
  /**
   * Created in onCreate, registered on the scope in startMortarScope and told to forget in
   * onDestroy.
   */
  private ActivityScopeCleaner scopeCleaner;

  protected SquareActivity(Preconditions preconditions) {
    this.preconditions = preconditions;
  }

  @Override
  public Object getSystemService(String name) {
    // Scope services win over platform services with the same name, so a subclass scope can shadow
    // any system service.
    if (activityScope != null && activityScope.hasService(name)) {
      if (activityDestroyed) {
        throw new UnsupportedOperationException(
            "Should not ask for " + name + " after activity has been destroyed.");
      }
      return activityScope.getService(name);
    }
    // DialogDestroyer claims its own service name and gets this activity's instance, which
    // onDestroy tells to clean up before super.onDestroy.
    if (DialogDestroyer.isSystemService(name)) return dialogDestroyer;

    // Hand out the application's AudioManager rather than the activity's own.
    if (AUDIO_SERVICE.equals(name) && getApplication() != null) {
      return getApplication().getSystemService(name);
    }
    return super.getSystemService(name);
  }

  @Override
  public Resources getResources() {
    // Resources come from the application context instead of the activity, so getOrientationString
    // reads the configuration held there.
    return getApplicationContext().getResources();
  }

  @Override public Context getApplicationContext() {
    // Application-context lookups all go to AppContextWrapper.appContext(), which is also where
    // startMortarScope finds the parent scope.
    return AppContextWrapper.appContext();
  }

  /**
   * Typed shortcut for {@link #findViewById(int)}.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T findById(int viewId) {
    // Unchecked cast: a wrong type argument fails with ClassCastException at the caller, not here.
    return (T) findViewById(viewId);
  }

  @Override
  protected final void onCreate(Bundle opts) {
    replacePreviewWindowBackground(); // Must be called before super.onCreate().

    if (opts != null) maybeRestoreFromPersistentBundle(opts); // Must be called before super.onCreate().

    // Built before the finishing checks so onDestroy can call forget on it even when no scope was
    // started.
    scopeCleaner = new ActivityScopeCleaner(this);

    boolean finishing = false;
    // Example: the process dies after finish() and the task is restored; the bundle holds true, so
    // this instance finishes with no scope and no doCreate.
    if (opts != null && opts.getBoolean(KEY_FINISHING, false)) {
      logMethodCall("onCreate()", new Pair<String, String>("finish reason", "found \"finishing\" in bundle"));
      finish();
      finishing = true;
    }

    // finishIfNotAuthorized calls finish() itself; thanks to short-circuiting it only runs when
    // the activity is not already finishing.
    if (finishing || isFinishing() || finishIfNotAuthorized()) {
      finishing = true;
    }

    if (!finishing) {
      // Runs before super.onCreate, so the scope, its services and the injected fields are already
      // in place when the superclass restores state.
      startMortarScope(opts);
      logMethodCall("onCreate()");
    }

    // Called on both paths because Android requires super.onCreate even for an activity that
    // finishes at once.
    super.onCreate(opts);

    if (!finishing) {
      doCreate(opts);
      // Forces portrait only on devices the injected Device reports as Android O with a bad aspect
      // ratio.
      if (device.isAndroidOWithBadAspectRatio()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // Fired after doCreate so listeners see the configuration of the fully set-up activity.
      configurationChangeMonitor.fireOnConfigurationMaybeChanged();
    }
  }

  /**
   * Used only for breadcrumbs; any orientation other than landscape or portrait, including
   * undefined, reads UNKNOWN.
   */
  private String getOrientationString() {
    String orientationString;
    switch (getResources().getConfiguration().orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        orientationString = "LANDSCAPE";
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        orientationString = "PORTRAIT";
        break;
      default:
        orientationString = "UNKNOWN";
    }
    return orientationString;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Don't notify the AndroidConfigurationChangeMonitor until AFTER letting
    // super handle the configuration changed.
    configurationChangeMonitor.fireOnConfigurationMaybeChanged();
  }

  /** Replaces the window background with the theme's marinWindowBackground. */
  private void replacePreviewWindowBackground() {
    // Reads the attribute from the activity theme; the TypedArray is recycled as soon as the
    // drawable has been taken out.
    TypedArray theme = obtainStyledAttributes(R.styleable.WindowBackground);
    Drawable windowBackground = theme.getDrawable(R.styleable.WindowBackground_marinWindowBackground);

    theme.recycle();

    getWindow().setBackgroundDrawable(windowBackground);
  }

  private void startMortarScope(Bundle savedInstanceState) {
    // Always the app scope; the componentByActivity lookup below uses it even when the activity
    // nests under the logged-in scope.
    MortarScope parentScope = MortarScope.getScope(getApplicationContext());
    MortarScope parentToUse;
    Object parentComponent;
    // Logged-in activities nest under the logged-in scope and its component; the others under the
    // app scope and the app component.
    if (preconditions.requiresAuth) {
      LoggedInMortarContext parentCtx =
          Components.component(AppContextWrapper.appContext(), ParentAppComponent.class).loggedInMortarContext();
      parentToUse = parentCtx.getLoggedInMortarScope();
      parentComponent = Components.component(parentToUse, ParentLoggedInComponent.class);
    } else {
      parentToUse = parentScope;
      parentComponent = Components.component(parentScope, ParentAppComponent.class);
    }

    // Non-null here only when a previous instance retained its scope name through a configuration
    // change.
    scopeName = getSavedScopeName();
    if (savedInstanceState == null && scopeName != null) {
      // This is a new activity but the scope with the passed in name still exists.
      // Blow it away and start fresh.
      activityScope = parentToUse.findChild(scopeName);
      if (activityScope != null) {
        Breadcrumb.drop("API - found 'old' MortarScope " + scopeName + " when starting a new activity with a null bundle.  Destroying it.");
        activityScope.destroy();
        activityScope = null;
      }
      scopeName = null;
    }

    if (scopeName == null) {
      // Example: a subclass FooActivity gets a name like FooActivity's full class name, a dash and
      // a fresh UUID, unique for each new scope.
      scopeName = getClass().getName() + "-" + UUID.randomUUID().toString();
    }

    // Found again after a configuration change with the retained name; otherwise null and a fresh
    // scope is built.
    activityScope = parentToUse.findChild(scopeName);
    if (activityScope == null) { // No existing scope; build a new one.
      @SuppressWarnings("unchecked")
      Class<?> componentClass =
          Components.component(parentScope, ParentAppComponent.class).componentByActivity().get(getClass());
      // Each concrete subclass must have an entry in componentByActivity; a missing entry fails
      // fast with AssertionError.
      if (componentClass == null) {
        throw new AssertionError("Could not find " + getClass().getName() + " in the component map multibinding. "
            + "Make sure to add it to ActivityComponentModule or DevActivityComponentModule.");
      }
      // The child component derives from the chosen parent component, becomes a scope service in
      // buildActivityScope, and is watched for leaks along with the scope.
      Object childComponent = Components.createChildComponent(parentComponent, componentClass);
      MortarScope.Builder builder = parentToUse.buildChild();
      activityScope = buildActivityScope(childComponent, builder).build(scopeName);
      ScopedObjectWatcher.watchForLeaks(activityScope, childComponent);
    }
    // Injection runs for a found scope and a new one alike, so a recreated activity gets the same
    // scoped objects.
    inject(activityScope);

    // Must be injected before calling onCreate()
    BundleServiceRunner.getBundleServiceRunner(activityScope).onCreate(savedInstanceState);
    activityScope.register(scopeCleaner);
  }

  /**
   * Subclasses may override this to add services, but the BundleServiceRunner must remain, since
   * startMortarScope and onSaveInstanceState look it up from the scope.
   */
  protected MortarScope.Builder buildActivityScope(Object pathComponent, MortarScope.Builder builder) {
    Components.addAsScopeService(builder, pathComponent);

    return builder.withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner());
  }

  /** Called from {@link #onCreate(Bundle)} after all services are found. */
  @SuppressWarnings("UnusedParameters")
  protected void doCreate(Bundle opts) {
    // Base step sets a 32-bit RGBA window format; an override that skips super loses it.
    Window w = getWindow();
    w.setFormat(PixelFormat.RGBA_8888);
  }

  /** Gets the name of the activity scope or null if the scope doesn't exist */
  private String getScopeNameOrNull() {
    String scopeName = null;
    if (activityScope != null) {
      scopeName = activityScope.getName();
    }
    return scopeName;
  }

  /* Retrieves the scope name or, when there is none yet, the one retained across configuration changes. */
  private String getSavedScopeName() {
    // The retained value is the name onRetainCustomNonConfigurationInstance returned, null if the
    // last instance had no scope or there was none.
    return scopeName == null ? (String) getLastCustomNonConfigurationInstance() : scopeName;
  }

  @Override
  protected final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    logMethodCall("onSaveInstanceState()");

    // Written on every save, so a later onCreate can tell whether this instance was already
    // finishing.
    outState.putBoolean(KEY_FINISHING, isFinishing());

    // Scoped bundle services save only while the activity is not finishing and its scope is still
    // alive.
    if (!isFinishing() && !activityScope.isDestroyed()) {
      BundleServiceRunner.getBundleServiceRunner(activityScope).onSaveInstanceState(outState);
    }
    doSaveInstanceState(outState);

    maybeSaveToPersistentBundle(outState); // Save to persistent bundle last so bundle is as up-to-date as possible.
  }

  /**
   * Allows subclasses to add additional state into the bundle after scoped bundle services have
   * saved theirs.
   */
  @SuppressWarnings("UnusedParameters")
  protected void doSaveInstanceState(Bundle outState) {
  }

  /** Returns true if the activity is finishing and shouldn't be initialized. */
  private boolean finishIfNotAuthorized() {
    // Uses the last known status without waiting; NO_AUTH_NEEDED activities never finish here.
    if (preconditions.requiresAuth) {
      LoggedInStatusProvider loggedInStatusProvider =
          Components.component(AppContextWrapper.appContext(), ParentAppComponent.class).loggedInStatusProvider();

      if (!loggedInStatusProvider.lastLoggedInStatus().isLoggedIn()) {
        logMethodCall("finishIfNotAuthorized()");
        finish();
        return true;
      }
    }
    return false;
  }

  public void disableClicks() {
    // Cleared before the cancel event goes out, so every touch dispatched after this is dropped.
    inputEnabled = false;

    // Cancel (erase) any existing input, but only while the Activity is running and
    // therefore in a valid state to receive input.
    if (Activities.isRunning(this)) {
      MotionEvent cancelEvent = GlassDialogUtil.createCancelEvent();
      // Sent through super to bypass the input gate above, so views end any gesture in progress;
      // the event is recycled right after.
      super.dispatchTouchEvent(cancelEvent);
      cancelEvent.recycle();
    }
  }

  public void enableClicks() {
    inputEnabled = true;
  }

  @Override public boolean dispatchTouchEvent(MotionEvent e) {
    // When disabled, just make it disappear.
    return !inputEnabled || super.dispatchTouchEvent(e);
  }

  @Override protected void onResume() {
    // Marked focused before super.onResume and cleared after super.onPause, bracketing the resumed
    // period.
    focusedActivityScanner.setFocusedActivity(this);

    super.onResume();

    logMethodCall("onResume()");
    // Input comes back only if the activity is not finishing and, for logged-in activities, the
    // user is still logged in; otherwise touches stay dropped.
    if (!isFinishing() && !finishIfNotAuthorized()) {
      enableClicks();
      mediaButtonDisabler.onResume();
      internetStatusMonitor.logNetworkConnectionStatus();
    }
  }

  @Override protected void onPause() {
    if (Activities.isRunning(this)) {
      mediaButtonDisabler.onPause();
    }
    // Disabled before super.onPause so no touch reaches the views of a pausing activity.
    disableClicks();
    logMethodCall("onPause()");
    super.onPause();
    focusedActivityScanner.resetFocusedActivity();
  }

  /**
   * Details keep insertion order: extras first, then the scope name (null before a scope exists),
   * identity hash, task id and orientation.
   */
  private void logMethodCall(String methodName, Pair<String, String>... extras) {
    Map<String, String> details = new LinkedHashMap<>();
    for (Pair<String, String> extra : extras) {
      details.put(extra.getFirst(), extra.getSecond());
    }
    details.put("scope", getScopeNameOrNull());
    details.put("instance hash", Integer.toString(System.identityHashCode(this)));
    details.put("task id", Integer.toString(getTaskId()));
    details.put("orientation", getOrientationString());

    Breadcrumb.drop(getClass().getSimpleName() + "#" + methodName, details);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {

    // Only subclasses that override requiresLocation to return true touch the location monitor.
    if (requiresLocation()) {
      if (hasFocus) {
        if (locationMonitor.hasPermission()) {
          locationMonitor.start();
          if (!locationMonitor.isEnabled()) {
            // Launched only when permission is granted but location is off; its result comes back
            // through onActivityResult to activityResultHandler.
            startActivityForResult(new Intent(this, LocationActivity.class), 3);
          }
        }
      } else {
        // Losing focus resets the interval to STANDARD before pausing the monitor.
        stopFrequentLocationUpdates();
        locationMonitor.pause();
      }
    }

    super.onWindowFocusChanged(hasFocus);
  }

  protected void requestFrequentLocationUpdates() {
    locationMonitor.setInterval(LocationInterval.FREQUENT);
  }

  protected void stopFrequentLocationUpdates() {
    locationMonitor.setInterval(LocationInterval.STANDARD);
  }

  protected boolean requiresLocation() {
    return false;
  }

  @Override public void startActivity(Intent intent) {
    // Touches are dropped while the next activity starts; onResume enables them again.
    disableClicks();
    logMethodCall("startActivity()", new Pair<>("intent", intent.toString()));
    super.startActivity(intent);
  }

  @Override protected void onStart() {
    super.onStart();
    analyticsUpdater.onActivityStart();
  }

  public enum Preconditions {
    LOGGED_IN(true),
    NO_AUTH_NEEDED(false);

    final boolean requiresAuth;

    Preconditions(boolean requiresAuth) {
      this.requiresAuth = requiresAuth;
    }
  }

  /** Skips the slide_in_from_left/slide_out_to_right animation when this activity finishes. */
  public void useDefaultExitAnimation() {
    useDefaultAnim = true;
  }

  @Override public void finish() {
    logMethodCall("finish()");
    super.finish();

    // overridePendingTransition only takes effect right after finish(), hence this order.
    if (!useDefaultAnim) overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
  }

  @Override public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);

    // Same ordering rule as finish(): the transition is set right after the start call.
    setStartActivityTransition(intent);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result, including the location request from onWindowFocusChanged, goes on to
    // activityResultHandler after the superclass has handled it.
    activityResultHandler.onActivityResult(requestCode, resultCode, data);
  }

  private void setStartActivityTransition(Intent intent) {
    String targetPackage = Intents.getPackageName(intent);
    // Example: a target in a package with this prefix and EXIT_APP true starts with no override
    // and sets this activity's own later finish to the default animation; a target outside the
    // prefix, or a null package, gets no animation.
    if (targetPackage != null && targetPackage.startsWith("com.squareup")) {
      if (intent.getBooleanExtra(EXTRA_EXIT_APP, false)) {
        useDefaultExitAnimation();
      } else {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
      }
    } else {
      // This disables the Android start activity animation.
      overridePendingTransition(0, 0);
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Intercepted keys report handled without reaching super; other keys reach super only while
    // the activity runs, else report unhandled.
    return interceptKey(keyCode) || Activities.isRunning(this) && super.onKeyDown(keyCode, event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    return interceptKey(keyCode) || Activities.isRunning(this) && super.onKeyUp(keyCode, event);
  }

  /** Swallows camera, headset hook and media keys. */
  private static boolean interceptKey(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_CAMERA:
      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_STOP:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_PLAY:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_CLOSE:
      case KeyEvent.KEYCODE_MEDIA_EJECT:
      case KeyEvent.KEYCODE_MEDIA_RECORD:
        return true;
      default:
        return false;
    }
  }

  @Override
  public final void onBackPressed() {
    // Prevents extra back-press events that can cause double-navigation.
    final View decorView = getWindow().getDecorView();
    // Only the press Debouncers allows reaches doBackPressed, which subclasses override instead of
    // the final onBackPressed.
    boolean navEnabled = Debouncers.attemptPerform(decorView);
    if (navEnabled) doBackPressed();
  }

  protected void doBackPressed() {
    super.onBackPressed();
  }

  /**
   * Used to associate the info about the activity with the next instance of the activity.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    logMethodCall("onRetainCustomNonConfigurationInstance()");
    // Android calls this only when it will recreate the activity for a configuration change, so
    // this flag is what keeps onDestroy from ending the scope.
    configurationChangeIncoming = true;
    // Returned to the next instance as getLastCustomNonConfigurationInstance(), which
    // getSavedScopeName reads.
    return getScopeNameOrNull();
  }

  /**
   * Tears down the Mortar activity scope unless a configuration change is incoming.
   */
  @Override @SuppressLint("DefaultLocale") protected void onDestroy() {
    // Dialog cleanup runs before super.onDestroy.
    dialogDestroyer.onDestroy();

    super.onDestroy();

    View contentView = getWindow().findViewById(android.R.id.content);
    Views.nullViewDrawablesRecursive(contentView); // Release drawables held by the view hierarchy.

    logMethodCall("onDestroy()", new Pair<>("end scope", Boolean.toString(!configurationChangeIncoming)));

    // Forgotten on every destroy, even when the scope itself is kept for the next instance.
    scopeCleaner.forget();

    if (!configurationChangeIncoming) {
      endMortarScope();
    }

    activityDestroyed = true;
  }

  private void endMortarScope() {
    if (activityScope != null) {
      // Skips destroy on a scope that is already destroyed; the field is cleared either way.
      if (!activityScope.isDestroyed()) activityScope.destroy();
      activityScope = null;
    }
  }

  @Override public void setContentView(int layoutResId) {
    PathContext context = PathContext.root(this);

    // Make sure view has an appropriate context for our needs, especially themes
    LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);

    // Don't attach it!
    View viewShouldProbablyBeAddedByFlow = inflater.inflate(layoutResId, null, false);
    // Routed through setContentView(View), so contentViewInitializer installs the inflated view.
    setContentView(viewShouldProbablyBeAddedByFlow);
  }

  @Override public void setContentView(View view) {
    // Every content view overload goes through contentViewInitializer rather than the platform
    // directly.
    contentViewInitializer.setActivityContentView(this, view);
  }

  @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
    contentViewInitializer.setActivityContentView(this, view, params);
  }

  // Dependency injection of the scoped object by this activity happens through this method.
  protected abstract void inject(MortarScope parentScope);

  /** Dependencies exposed to all {@link SquareActivity}s. */
  public interface ParentAppComponent {
    LoggedInMortarContext loggedInMortarContext();

    PersistentBundleManager persistentBundleManager();

    LoggedInStatusProvider loggedInStatusProvider();

    /**
     * Maps each activity class to the component class startMortarScope builds its child component
     * from.
     */
    Map<Class<? extends Activity>, Class<?>> componentByActivity();
  }

  /**
   * Empty type; startMortarScope looks up the logged-in scope's component by it and uses that as
   * the parent component.
   */
  public interface ParentLoggedInComponent {
  }

  public void maybeRestoreFromPersistentBundle(Bundle bundle) {
    // Runs before super.onCreate and before injection, so the manager is fetched from the app
    // component rather than the still-null injected field.
    if (PersistentBundleManager.canRestoreFromPersistentBundle(bundle)) {
      ParentAppComponent component = Components.component(this, ParentAppComponent.class);
      PersistentBundleManager manager = component.persistentBundleManager();
      manager.restoreFromPersistentBundle(bundle);
    }
  }

  public void maybeSaveToPersistentBundle(Bundle outState) {
    // Saving depends on the PERSISTENT_BUNDLE feature, while restoring is tried whenever the
    // bundle allows it.
    if (features.isEnabled(Features.Feature.PERSISTENT_BUNDLE)) {
      persistentBundleManager.saveToPersistentBundle(outState);
    }
  }
}
