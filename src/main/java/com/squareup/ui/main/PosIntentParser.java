/*
 * Turns incoming Android Intents into the HistoryFactory of the screen to show, or null when
 * nothing matches. The constructor indexes HistoryFactoryApplets by their intent screen extra.
 * parseIntent then tries three routes in order: the API transaction parser, ACTION_VIEW deep
 * links, and the VIEW_-prefixed screen actions that createIntent builds. An intent with no action
 * is replaced by a deferred deep link, which is read once from a preference and then deleted.
 * Web-activation callbacks are logged to analytics on the way through.
 */
package com.squareup.ui.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.adanalytics.AdAnalytics;
import com.squareup.analytics.Analytics;
import com.squareup.analytics.RegisterActionName;
import com.squareup.applet.Applet;
import com.squareup.applet.Applets;
import com.squareup.applet.HistoryFactoryApplet;
import com.squareup.crash.Breadcrumb;
import com.squareup.deeplinks.DeepLinkResult;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.UserSettings;
import com.squareup.ui.timecards.api.TimecardsLauncher;
import com.squareup.util.Preconditions;
import com.squareup.util.Strings;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Maps Intents to the {@link HistoryFactory}s of the screens they refer to.
 */
public class PosIntentParser implements IntentParser {
  /**
   * Holds null, so every no-match path in parseIntent returns null to the caller.
   */
  private static final HistoryFactory DEFAULT_HISTORY_FACTORY = null;
  private static final String INTENT_ACTION_PREFIX = "com.squareup.action.VIEW_";
  public static final String INTENT_SCREEN_EXTRA = "screen";
  public static final String GO_BACK_INTENT_EXTRA = "GO_BACK";
  private final ApiTransactionFactory.Parser apiTransactionFactoryParser;

  private final DeepLinks deepLinks;
  private final TimecardsLauncher timecardsLauncher;
  private final Preference<String> deferredDeepLinkPreference;
  private final AccountStatusSettings settings;
  private final AdAnalytics adAnalytics;
  private final Analytics analytics;

  private final Map<String, HistoryFactoryApplet> appletsByIntentExtraName;

  public static Intent createIntent(Context context, String screen) {
    Intent intent = MainActivity.createMainActivityIntent(context);
    // Putting the screen in the action as well as the extra keeps intents for different screens
    // unequal under Intent.filterEquals. PendingIntent matching relies on that comparison, and it
    // ignores extras.
    intent.setAction(INTENT_ACTION_PREFIX + screen);
    intent.putExtra(INTENT_SCREEN_EXTRA, screen);
    return intent;
  }

  /**
   * Remove any previously-created pending intent with the same identifier, then create a new
   * one
   */
  public static PendingIntent createPendingIntent(Context context, String screen) {
    // The first call returns the existing matching PendingIntent, or a new one, and cancels it.
    // The second call then creates a fresh one, so holders of the old one can no longer send it.
    doCreatePendingIntent(context, screen).cancel();
    return doCreatePendingIntent(context, screen);
  }

  private static PendingIntent doCreatePendingIntent(Context context, String screen) {
    // Request code 1 is shared by every screen, so only the action string keeps their
    // PendingIntents apart.
    return PendingIntent.getActivity(context, 1, createIntent(context, screen),
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Inject PosIntentParser(AccountStatusSettings settings,
      AdAnalytics adAnalytics,
      Analytics analytics,
      ApiTransactionFactory.Parser apiTransactionFactoryParser,
      DeepLinks deepLinks,
      Applets applets,
      TimecardsLauncher timecardsLauncher,
      @PosIntentParserModule.DeferredDeepLinkPreference Preference<String> deferredDeepLinkPreference) {
    this.settings = settings;
    this.adAnalytics = adAnalytics;
    this.analytics = analytics;
    this.apiTransactionFactoryParser = apiTransactionFactoryParser;
    this.deepLinks = deepLinks;
    this.timecardsLauncher = timecardsLauncher;
    this.deferredDeepLinkPreference = deferredDeepLinkPreference;

    // Indexes only HistoryFactoryApplets with a non-null screen extra. When two applets share an
    // extra, HashMap.put keeps the later one.
    this.appletsByIntentExtraName = new HashMap<>();
    for (Applet applet : applets.getApplets()) {
      if (applet instanceof HistoryFactoryApplet) {
        HistoryFactoryApplet factoryApplet = (HistoryFactoryApplet) applet;

        String intentScreenExtra = factoryApplet.getIntentScreenExtra();
        if (intentScreenExtra != null) {
          appletsByIntentExtraName.put(intentScreenExtra, factoryApplet);
        }
      }
    }
  }

  private static boolean isWebActivationCallback(Intent intent) {
    // For example, ACTION_MAIN with the boolean extra complete=true is a callback. A missing extra
    // counts as false.
    return Intent.ACTION_MAIN.equals(intent.getAction())
        && intent.getBooleanExtra("complete", false);
  }

  @Override
  public boolean isGoBackIntent(Intent intent) {
    if (intent == null) {
      return false;
    }
    String action = intent.getAction();
    if (action == null) {
      return false;
    }
    // For example, createIntent(context, "GO_BACK") gives the action
    // com.squareup.action.VIEW_GO_BACK and the extra GO_BACK, so this method returns true.
    if (!action.startsWith(INTENT_ACTION_PREFIX)) {
      return false;
    } else if (GO_BACK_INTENT_EXTRA.equals(intent.getStringExtra(INTENT_SCREEN_EXTRA))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Falls back to a stored deferred deep link when the given intent has no action.
   */
  @Nullable
  @Override public HistoryFactory parseIntent(Intent intent) {
    // Read only when the incoming intent has no action, so a stored link is cleared only when used.
    if (intent == null || intent.getAction() == null) {
      Intent deferredDeepLinkIntent = getDeferredDeepLinkIntent();
      if (deferredDeepLinkIntent == null) {
        return DEFAULT_HISTORY_FACTORY;
      }
      intent = deferredDeepLinkIntent;
    }
    String action = intent.getAction();

    // Logging does not return early, so the intent still goes through the routing below.
    if (isWebActivationCallback(intent)) {
      analytics.logAction(RegisterActionName.ONBOARDING_WEB_ACTIVATION_COMPLETE);
      UserSettings userSettings = settings.getUserSettings();
      adAnalytics.recordActivation(Preconditions.nonNull(userSettings.getToken()),
          userSettings.getCountryCode(),
          userSettings.getMerchantToken());
    }

    Breadcrumb.drop("HANDLE_INTENT - " + action);

    // Checked first, so an action the API parser claims never reaches the deep-link or screen
    // branches.
    if (apiTransactionFactoryParser.applies(action)) {
      return apiTransactionFactoryParser.parseIntent(intent);
    } else if (Intent.ACTION_VIEW.equals(action)) {
      DeepLinkResult result = deepLinks.handleExternalDeepLink(intent.getData());
      if (result.hasTarget()) {
        return result.getFactory();
      }
      return DEFAULT_HISTORY_FACTORY;
    } else if (action.startsWith(INTENT_ACTION_PREFIX)) {
      String screen = intent.getStringExtra(INTENT_SCREEN_EXTRA);
      if (screen == null) return DEFAULT_HISTORY_FACTORY;
      // CLOCK_IN_OUT is tested before the applet map, so an applet registered under that extra is
      // never returned.
      if (screen.equals("CLOCK_IN_OUT")) {
        return timecardsLauncher.clockInOutHistoryFactory();
      } else {
        final HistoryFactoryApplet applet = appletsByIntentExtraName.get(screen);
        if (applet != null) {
          return applet;
        }
      }
    }

    return DEFAULT_HISTORY_FACTORY;
  }

  private Intent getDeferredDeepLinkIntent() {
    if (deferredDeepLinkPreference == null) {
      return null;
    }
    String deferredDeepLinkString = deferredDeepLinkPreference.get();
    // A blank value returns null without being deleted, so it stays stored.
    if (Strings.isBlank(deferredDeepLinkString)) {
      return null;
    }
    // Deleted before the Intent is built, so the link is used once even if routing it later finds
    // no target.
    deferredDeepLinkPreference.delete();

    Intent deferredDeepLinkIntent = new Intent();
    deferredDeepLinkIntent.setAction(Intent.ACTION_VIEW);
    deferredDeepLinkIntent.setData(Uri.parse(deferredDeepLinkString));

    return deferredDeepLinkIntent;
  }
}
