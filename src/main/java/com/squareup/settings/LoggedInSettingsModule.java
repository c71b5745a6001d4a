/*
 * Supplies Dagger bindings for settings that belong to a logged-in session. Most methods wrap one
 * key of the @LoggedInSettings RxSharedPreferences in a Preference with a fixed default.
 * Structured values go through Preferences.getGsonScalar or getGsonGeneric with Gson, and two
 * values are kept as their own files under the @UserDirectory via RealAtomicSyncedValue. The
 * open-tickets defaults are computed when the binding is provided, from a feature flag and the
 * account's subscriptions, and an analytics action is logged when they apply. Bindings marked
 * @SingleIn(LoggedInScope.class) are shared for the session; the others are rebuilt on each
 * injection but read the same stored keys.
 */
package com.squareup.settings;

import androidx.annotation.VisibleForTesting;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.O1Reminder;
import com.squareup.analytics.Analytics;
import com.squareup.analytics.RegisterActionName;
import com.squareup.cashmanagement.AutoEmailReportEnabled;
import com.squareup.cashmanagement.AutoPrintReportEnabled;
import com.squareup.cashmanagement.CashManagementEnabled;
import com.squareup.cashmanagement.CashReportEmailRecipient;
import com.squareup.cashmanagement.DefaultStartingCash;
import com.squareup.cashmanagement.HasCashDrawerData;
import com.squareup.crm.CustomerManagementAfterCheckoutEnabled;
import com.squareup.crm.CustomerManagementBeforeCheckoutEnabled;
import com.squareup.crm.CustomerManagementSaveCardEnabled;
import com.squareup.crm.CustomerManagementSaveCardPostTransactionEnabled;
import com.squareup.crm.EmailCollectionEnabled;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.invoices.InvoicesRxPreferencesModule;
import com.squareup.librarylist.CheckoutLibraryListState;
import com.squareup.librarylist.LastLibraryFilter;
import com.squareup.loyalty.LoyaltyScreenTimeout;
import com.squareup.loyalty.LoyaltyScreensEnabled;
import com.squareup.loyalty.ShowNonQualifyingLoyaltyEvents;
import com.squareup.loyalty.impl.wiring.LoyaltyPreferencesModule;
import com.squareup.papersignature.TenderStatusCache;
import com.squareup.papersignature.TenderTipCache;
import com.squareup.payment.RealDanglingAuth;
import com.squareup.persistent.AtomicSyncedValue;
import com.squareup.persistent.RealAtomicSyncedValue;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.server.messages.Message;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.tickets.DefaultTicketTemplateCount;
import com.squareup.tickets.MaxTicketGroupCount;
import com.squareup.tickets.MaxTicketTemplatesPerGroup;
import com.squareup.tickets.OpenTicketsAsHomeScreenEnabled;
import com.squareup.tickets.OpenTicketsEnabled;
import com.squareup.tickets.PredefinedTicketsEnabled;
import com.squareup.tickets.TicketAutoNumberingEnabled;
import com.squareup.ui.help.HasViewedReferral;
import com.squareup.ui.settings.signatureAndReceipt.SkipReceiptScreen;
import com.squareup.user.DismissedNotifications;
import com.squareup.user.UserDirectory;
import com.squareup.util.Device;

import dagger.Provides;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import shadow.com.google.gson.Gson;
import shadow.com.google.gson.reflect.TypeToken;

/**
 * Pulls in three further preference modules, so a component installing this one also gets their
 * bindings; a binding declared twice across them would make Dagger fail to build the graph.
 */
@dagger.Module(includes = {
    LoggedInSettingsPreferenceModule.class,
    InvoicesRxPreferencesModule.class,
    LoyaltyPreferencesModule.class
}) public class LoggedInSettingsModule {

  // Preference keys under which these settings persist. Renaming one leaves the value written
  // under the old key unread, so users would drop back to the default.
  private static final String MAX_TICKET_GROUP_COUNT_KEY = "max-ticket-group-count";
  private static final String MAX_TICKET_TEMPLATES_PER_GROUP_KEY =
      "max-ticket-templates-per-group";
  private static final String DEFAULT_TICKET_TEMPLATE_COUNT_KEY =
      "default-ticket-template-count";
  private static final String OPEN_TICKETS_AS_HOME_SCREEN_ENABLED =
      "open-tickets-as-home-screen-enabled";
  private static final String OPEN_TICKETS_ENABLED = "open-tickets-enabled";
  private static final String PREDEFINED_TICKETS_ENABLED = "predefined-tickets-enabled";
  private static final String LAST_LIBRARY_MODE = "last-library-mode";
  private static final String SKIP_RECEIPT_SCREEN = "skip-receipt-screen";
  private static final String EMAIL_COLLECTION_ENABLED = "email-collection-enabled";
  private static final String LOYALTY_SCREENS_ENABLED = "loyalty-screens-enabled";
  private static final String SHOW_NON_QUALIFYING_LOYALTY_EVENTS =
      "show-non-qualifying-loyalty-events";
  private static final String LOYALTY_SCREEN_TIMEOUT = "loyalty-screen-timeout";
  // Defaults used when the ticket count keys have never been written; once a value is stored under
  // the key, the stored value is returned instead.
  private static final int DEFAULT_TICKET_TEMPLATE_COUNT = 10;
  private static final int MAX_TICKET_GROUP_COUNT = 100;
  // Names a file in the user directory, read by provideAtomicBoolean, rather than a
  // shared-preferences key.
  private static final String IN_MIYRO = "in-miryo";
  private static final int MAX_TICKET_TEMPLATES_PER_GROUP_COUNT = 100;

  // Key for the flag behind @CompletedCapture, which reads false until a value is stored.
  private static final String COMPLETED_PAYMENT = "completed-payment";

  // The first two are preference keys; LAST_AUTHORIZATION_UNIQUE_KEY is instead used as a file
  // name under the user directory by provideAtomicLastAuth.
  private static final String LAST_LOCAL_PAYMENT_ID = "last-local-payment-id";
  private static final String LAST_CAPTURE_PAYMENT_ID = "last-capture-payment-id";
  private static final String LAST_AUTHORIZATION_UNIQUE_KEY = "last-authorization-unique-key";
  // Keeps the last authorization as Gson JSON in its own file under the user directory, outside
  // shared preferences. Because of the LoggedInScope scoping, every consumer in one session shares
  // the same instance over that file.
  @Provides @SingleIn(LoggedInScope.class) static AtomicSyncedValue<RealDanglingAuth.AuthorizationInfo>
      provideAtomicLastAuth(Gson gson, @UserDirectory File userDirectory) {
    final File lastAuthFile = new File(userDirectory, LAST_AUTHORIZATION_UNIQUE_KEY);
    return new RealAtomicSyncedValue<>(lastAuthFile, gson, RealDanglingAuth.AuthorizationInfo.class);
  }

  // Bound without a qualifier, so adding another unqualified AtomicSyncedValue<Boolean> binding
  // would make Dagger report a duplicate. The value lives in the IN_MIYRO file under the user
  // directory.
  @Provides @SingleIn(LoggedInScope.class) static AtomicSyncedValue<Boolean> provideAtomicBoolean(
      Gson gson, @UserDirectory File userDirectory) {
    final File miryoFile = new File(userDirectory, IN_MIYRO);
    return new RealAtomicSyncedValue<>(miryoFile, gson, Boolean.class);
  }

  // Unscoped: each injection gets a new Preference object, but all of them read and write the same
  // key, so a value set through one is seen through the others.
  @Provides @LastCapturePaymentId static Preference<String> provideLastCaptureId(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getString(LAST_CAPTURE_PAYMENT_ID);
  }

  // Stores the list as JSON under the key messages.json. The anonymous TypeToken subclass keeps
  // the List<Message> element type at runtime, so Gson can rebuild Message objects rather than
  // generic maps. An unset key yields an empty list.
  @Provides @SingleIn(LoggedInScope.class) @MessageCenterMessages static Preference<List<Message>>
  provideMessageCenterMessages(@LoggedInSettings RxSharedPreferences preferences, Gson gson) {
    return Preferences.getGsonGeneric(preferences,
        "messages.json",
        gson,
        Collections.emptyList(),
        new TypeToken<List<Message>>() {
        });
  }

  @Provides @LastLocalPaymentServerId static Preference<String> provideLastLocalPaymentServerId(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getString(LAST_LOCAL_PAYMENT_ID);
  }

  // Uses AddTendersRequestServerIds.NULL as the default, so that object is what an unset key hands
  // back.
  @Provides static Preference<AddTendersRequestServerIds>
  provideAddTendersRequestServerIsForLocalBillTask(
      @LoggedInSettings RxSharedPreferences preferences,
      Gson gson) {
    return Preferences.getGsonScalar(preferences,
        "addtendersrequest-serverid-localbilltask-cache.json",
        gson,
        AddTendersRequestServerIds.NULL);
  }

  // The default comes from the Device, so different device types can start from different library
  // filters. Since the binding is scoped, that default is computed once per session.
  @Provides @SingleIn(LoggedInScope.class) @LastLibraryFilter static Preference<CheckoutLibraryListState> provideLastLibraryFilter(
      Device device,
      @LoggedInSettings RxSharedPreferences preferences,
      Gson gson) {
    return Preferences.getGsonScalar(preferences,
        LAST_LIBRARY_MODE,
        gson,
        CheckoutLibraryListState.getDefaultHolder(device));
  }

  @Provides @CompletedCapture
  static Preference<Boolean> provideCompletedPayment(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(COMPLETED_PAYMENT, false);
  }

  @Provides @LastTaskRequiresRetry
  static Preference<Boolean> provideLastTaskRequiresRetry(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("last-task-requires-retry", false);
  }

  @Provides @PaymentNotificationRequired
  static Preference<Boolean> providePaymentNotificationRequired(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("payment-notification-required", false);
  }

  // The default for an unset key is true only when
  // canChangeOpenTicketSettingsDefaultsForRSTSubscriber holds. For example, with the flag on and a
  // restaurant subscription the default is true; if either is missing it is false. A stored value
  // overrides the default either way. Because the binding is unscoped, the analytics action is
  // logged on every injection where the condition holds, whether or not a value is already stored.
  @Provides @OpenTicketsEnabled
  static Preference<Boolean> provideOpenTicketsEnabled(
      @LoggedInSettings RxSharedPreferences preferences, Features features,
      AccountStatusSettings accountSettings, Analytics analytics) {
    boolean canChangeSettingsRSTDefaults = canChangeOpenTicketSettingsDefaultsForRSTSubscriber(
        features, accountSettings);
    if (canChangeSettingsRSTDefaults) {
      analytics.logAction(RegisterActionName.RST_T2_DEFAULT_SETTING_OPEN_TICKETS);
    }
    return preferences.getBoolean(OPEN_TICKETS_ENABLED, canChangeSettingsRSTDefaults);
  }

  // Same default rule and logging as provideOpenTicketsEnabled, under its own key and analytics
  // action.
  @Provides @OpenTicketsAsHomeScreenEnabled
  static Preference<Boolean> provideOpenTicketsAsHomeScreenEnabled(
      @LoggedInSettings RxSharedPreferences preferences, Features features,
      AccountStatusSettings accountSettings, Analytics analytics) {
    boolean canChangeSettingsRSTDefaults = canChangeOpenTicketSettingsDefaultsForRSTSubscriber(
        features, accountSettings);
    if (canChangeSettingsRSTDefaults) {
      analytics.logAction(RegisterActionName.RST_T2_DEFAULT_SETTING_OPEN_TICKETS_AS_HOME);
    }
    return preferences.getBoolean(OPEN_TICKETS_AS_HOME_SCREEN_ENABLED, canChangeSettingsRSTDefaults);
  }

  // Same default rule and logging again, for predefined tickets.
  @Provides @PredefinedTicketsEnabled
  static Preference<Boolean> providePredefinedTicketsEnabled(
      @LoggedInSettings RxSharedPreferences preferences, Features features,
      AccountStatusSettings accountSettings, Analytics analytics) {
    boolean canChangeSettingsRSTDefaults = canChangeOpenTicketSettingsDefaultsForRSTSubscriber(
        features, accountSettings);
    if (canChangeSettingsRSTDefaults) {
      analytics.logAction(RegisterActionName.RST_T2_DEFAULT_SETTING_PREDEFINED_TICKETS);
    }
    return preferences.getBoolean(PREDEFINED_TICKETS_ENABLED, canChangeSettingsRSTDefaults);
  }

  // Needs both the feature flag and a restaurant subscription. Because && short-circuits, the
  // subscriptions are not read when the flag is off.
  private static boolean canChangeOpenTicketSettingsDefaultsForRSTSubscriber(Features features,
      AccountStatusSettings accountSettings) {
    return features.isEnabled(Features.Feature.CAN_CHANGE_OT_DEFAULTS_RST) && accountSettings.getSubscriptions()
        .hasRestaurantSubscription();
  }

  // An unset key yields 10; the two providers below default to 100 each.
  @Provides @DefaultTicketTemplateCount
  static Preference<Integer> provideDefaultTicketTemplateCount(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getInteger(DEFAULT_TICKET_TEMPLATE_COUNT_KEY, DEFAULT_TICKET_TEMPLATE_COUNT);
  }

  @Provides @MaxTicketGroupCount
  static Preference<Integer> provideMaxTicketGroupCount(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getInteger(MAX_TICKET_GROUP_COUNT_KEY, MAX_TICKET_GROUP_COUNT);
  }

  @Provides @MaxTicketTemplatesPerGroup
  static Preference<Integer> provideMaxTicketTemplatesPerGroup(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getInteger(MAX_TICKET_TEMPLATES_PER_GROUP_KEY,
        MAX_TICKET_TEMPLATES_PER_GROUP_COUNT);
  }

  // This flag and the cash and customer-management flags below default to false, so each feature
  // stays off until a value is stored.
  @Provides @CashManagementEnabled
  static Preference<Boolean> provideCashManagementEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("cash-management-enabled", false);
  }

  @Provides @CustomerManagementBeforeCheckoutEnabled
  static Preference<Boolean> provideCustomerManagementInCartEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("customer-management-in-cart-enabled", false);
  }

  @Provides @CustomerManagementAfterCheckoutEnabled
  static Preference<Boolean> provideCustomerManagementPostTransactionEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("customer-management-post-transaction-enabled", false);
  }

  @Provides @CustomerManagementSaveCardEnabled
  static Preference<Boolean> provideCustomerManagementSaveCardEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("customer-management-save-card-enabled", false);
  }

  @Provides @CustomerManagementSaveCardPostTransactionEnabled
  static Preference<Boolean> provideCustomerManagementSaveCardPostTransactionEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("customer-management-save-card-post-transaction-enabled", false);
  }

  @Provides @AutoEmailReportEnabled
  static Preference<Boolean> provideAutoEmailReportEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("auto-email-report-enabled", false);
  }

  @Provides @AutoPrintReportEnabled
  static Preference<Boolean> provideAutoPrintReportEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("auto-print-report-enabled", false);
  }

  // Uses the overload without a default, so an unset key reads as the library's built-in long
  // default rather than a value chosen here.
  @Provides @DefaultStartingCash
  static Preference<Long> provideDefaultStartingCash(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getLong("default-starting-cash");
  }

  @Provides @CashReportEmailRecipient
  static Preference<String> provideCashReportEmailRecipient(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getString("cash-report-email-recipient");
  }

  @Provides @HasViewedReferral
  static Preference<Boolean> provideHasViewedReferral(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("has-tapped-referral", false);
  }

  @Provides @HasCashDrawerData
  static Preference<Boolean> provideHasCashDrawerData(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("has-cash-drawer-data", false);
  }

  @Provides @TicketAutoNumberingEnabled
  static Preference<Boolean> provideTicketAutoNumberingEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("ticket-auto-numbering-enabled", false);
  }

  // Stored as a long under o1-reminder-recent; like provideDefaultStartingCash, it relies on the
  // library default when unset.
  @Provides @O1Reminder
  static Preference<Long> provideO1ReminderDay(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getLong("o1-reminder-recent");
  }

  @Provides @SkipReceiptScreen
  static Preference<Boolean> provideSkipReceiptScreen(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(SKIP_RECEIPT_SCREEN, false);
  }

  // Not a preference: the currency is read from the account's user settings each time it is
  // injected, because the binding is unscoped.
  @Provides static CurrencyCode provideCurrency(AccountStatusSettings accountStatusSettings) {
    return accountStatusSettings.getUserSettings().getCurrency();
  }

  // Scoped, unlike the other plain string settings here, so one Preference object is shared for
  // the whole session.
  @Provides @SingleIn(LoggedInScope.class) @SalesSummaryEmail static Preference<String>
  provideSalesSummaryEmail(@LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getString("sales-summary-email");
  }

  @Provides @EmailCollectionEnabled
  static Preference<Boolean> provideEmailCollectionEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(EMAIL_COLLECTION_ENABLED, false);
  }

  @Provides @LoyaltyScreensEnabled
  static Preference<Boolean> provideLoyaltyScreensEnabled(
      @LoggedInSettings RxSharedPreferences preferences) {
    // Defaults to true, unlike the neighbouring flags, so loyalty screens show until they are
    // turned off.
    return preferences.getBoolean(LOYALTY_SCREENS_ENABLED, true);
  }

  @Provides @ShowNonQualifyingLoyaltyEvents
  static Preference<Boolean> provideShowNonQualifyingLoyaltyEvents(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(SHOW_NON_QUALIFYING_LOYALTY_EVENTS, false);
  }

  @Provides @LoyaltyScreenTimeout
  static Preference<Long> provideLoyaltyScreenTimeout(
      @LoggedInSettings RxSharedPreferences preferences) {
    // An unset timeout reads as 60.
    return preferences.getLong(LOYALTY_SCREEN_TIMEOUT, 60L);
  }

  // Preference key for the tender tip cache map provided below.
  private static final String TIP_CACHE = "tip-cache";

  // Public and marked @VisibleForTesting, so tests can call it directly. The value is a JSON map
  // from String to CacheEntry; the TypeToken captures both type arguments so entries come back as
  // CacheEntry objects. An unset key yields an empty map.
  @VisibleForTesting @Provides @TenderTipCache
  public static Preference<Map<String, TenderStatusCache.CacheEntry>> provideTenderTipCacheSetting(
      @LoggedInSettings RxSharedPreferences preferences, Gson gson) {
    return Preferences.getGsonGeneric(
        preferences, TIP_CACHE, gson,
        Collections.emptyMap(), new TypeToken<Map<String, TenderStatusCache.CacheEntry>>() {
        }
    );
  }

  // Scoped so all consumers share one Preference. An unset key yields a newly constructed
  // DismissedNotifications.
  @Provides @SingleIn(LoggedInScope.class) static Preference<DismissedNotifications> provideNotificationsDismissed(
      @LoggedInSettings RxSharedPreferences preferences, Gson gson) {
    return Preferences.getGsonScalar(
        preferences, "dismissed-notifications", gson, new DismissedNotifications());
  }
}
