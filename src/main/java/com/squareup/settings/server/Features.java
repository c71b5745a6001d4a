/*
 * Defines how code reads server-controlled feature flags, and the Feature enum that serves as the
 * key for every query. A flag can be read directly as a boolean, through an Observable that
 * follows changes, or through a Single that answers once. Each Feature constant fixes four things
 * when the enum loads: a display name, a description, the device class it targets and an array of
 * prerequisite features. The constructor overloads decide which string argument becomes the name
 * and which becomes the description. getRecursivePrereqs follows the prerequisite arrays
 * transitively, and DeviceType.applies lets a caller filter features by whether the device is a
 * tablet.
 */
package com.squareup.settings.server;

import com.squareup.util.Strings;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashSet;
import java.util.Set;

/**
 * Allows Register components to review server-controlled features.
 */
public interface Features {

  /**
   * Returns true if {@code feature} has been marked as enabled in the
   * current settings data.
   */
  boolean isEnabled(Feature feature);

  /**
   * Returns an Rx observable that reflects whether or not {@code feature} is
   * enabled, and will emit a new value every time that feature state changes.
   */
  Observable<Boolean> featureEnabled(Feature feature);

  /**
   * Returns a single that emits whether or not {@code feature} is enabled.
   */
  Single<Boolean> enabled(final Feature feature);

  /**
   * Java picks a constructor from the shape of each constant's arguments. One string (optionally
   * followed by prerequisites) becomes the description, and the name is built from the identifier.
   * Two strings become name then description. A string followed by a DeviceType becomes the
   * description, and the name is built from the identifier. Two strings followed by a DeviceType
   * are passed straight to the full constructor. A constant that names a prerequisite by simple
   * name must be declared above it, because Java rejects a forward reference to a later enum
   * constant here.
   */
  enum Feature {
    /**
     * One-string form: this text is stored in description, not in the name. getName() returns the
     * identifier with underscores turned into spaces, passed through Strings.forceTitleCase.
     */
    APPOINTMENTS_FORCE_SYNC("Display the Sync Button on APOS"),
    /**
     * The argument is split across lines but is still a single string, so the one-string rule
     * applies: the text is the description and the name is derived from the identifier.
     */
    APPOINTMENTS_APPOINTMENT_LOCATION_EDIT(
        "Enables Sellers to edit the Location of an Appointment on the Android platform."),
    APPOINTMENTS_SUPPORT_COMMS_CONTENT_MODAL(
        "Support showing the Comms Platform Content Modal."),
    APPOINTMENTS_CONFIRMATIONS("Enables Sellers to utilize the Appointment Confirmations feature on the Android platform."),
    APPOINTMENTS_CONFIRMATIONS_API(
        "Per-merchant feature flag for the Confirmations feature via the Appointments API."),
    APPOINTMENTS_CONFIRMATIONS_SQUARE_ASSISTANT_EDU_MODAL(
        "Enable the Confirmation & Square Assistant Educational Modal."),
    APPOINTMENTS_ANDROID_RESOURCE_BOOKING(
        "Enables Resource Booking for Sellers enabling them to create, manage, and utilize Resources."),
    APPOINTMENTS_USE_SHORT_IDS(
        "Use short ids when creating appt objects"),
    APPOINTMENTS_USE_PAGINATED_SYNCING(
        "Should we paginate the initial sync"),
    DISMISS_REFERRAL_BADGE(
        "Dismiss badge for referrals. Used by appointments."),
    DISMISS_TUTORIAL_BADGES(
        "Dismiss badges for tutorials. Used by appointments."),
    /**
     * The whole sentence, including the parenthetical, is one literal. It is stored as the
     * description, and getName() is derived from ENABLE_RATE_BASED_SERVICES.
     */
    ENABLE_RATE_BASED_SERVICES("Enable rate-based services (services with fractional quantities) to be created and added to a cart"),
    ENABLE_SERVICES_CATALOG_INTEGRATION("Enable services catalog integration for all verticals"),
    FIXED_PRICE_SERVICE_PRICE_EDITING("Allows for editing a fixed price service variation price during cart building."),
    SHOW_WEEKVIEW("Show Weekview on Android Appointments Point of Sale (APoS)."),
    SHOW_LOCATION_FORM("Show Customer's Location and address input form for the Locations feature."),
    ENABLE_VIDEO_CALL_APPOINTMENTS("Show UI related to Video Call Appointments"),
    APPOINTMENTS_ANDROID_ONLINE_BOOKING_GOOGLE(
        "Enable Google in the Online Booking applet."
    ),
    APPOINTMENTS_ANDROID_ONLINE_BOOKING_INSTAGRAM(
        "Enable Instagram in the Online Booking applet."
    ),
    APPOINTMENTS_ANDROID_ASSIGN_STAFF_ENABLED("Enable the seller to change which staff member is assigned to an appointment"),
    ACCEPT_THIRD_PARTY_GIFT_CARDS("Allow specified merchants to accept gift cards that were not issued by Square."),
    ACCOUNT_FREEZE("Display account freeze status via badge and in deposits applet. (Master Switch)"),
    ACCOUNT_FREEZE_BANNER("Display account freeze status via banner and alert in order entry applet."),
    ACCOUNT_FREEZE_NOTIFICATIONS("Display account freeze status via Android notifications."),
    ADJUST_INVENTORY_AFTER_ORDER_CANCELATION("Perform manual inventory adjustment after line items are canceled in Order Hub."),
    ALLOW_EXIT_JAIL_SCREEN_ON_ERROR("Add a discard button on the JailScreen when there is an error to allow exiting the sign-in flow."),
    ALLOW_SIGN_ON_RECEIPT_FOR_CONTACTLESS("Allows contactless payments to be signed for on receipt instead of overriding to on device."),
    ALWAYS_SHOW_ITEMIZED_CART("Always show the itemized cart screen during buyer checkout, regardless of the number of items in the cart."),
    SQUARE_ASSISTANT_CONVERSATIONS(
        "Enable the Square Assistant Conversations Settings on Android."),
    ATTEMPT_DEVICE_ID_UPDATE("Should we attempt Multipass device id associations updates"),
    AUTO_CAPTURE("Automatically capture abandoned card payments."),
    BIZBANK_BALANCE_APPLET("Kill switch for the Balance applet."),
    BIZBANK_CAN_MANAGE_SQUARE_CARD("Used to disable Square card management."),
    BIZBANK_STORED_BALANCE("Merchant's balance is stored with Square."),
    BIZBANK_CARD_FREEZE_TOGGLE("Allow to freeze/unfreeze their Square Card."),
    BIZBANK_GOOGLE_PAY("Allow to add Square Card to Google Pay."),
    BIZBANK_ACTIVATION_BILLING("Display Billing Address during Activation."),
    BIZBANK_STAMPS_CUSTOMIZATION("Allow Stamps Customization."),
    BIZBANK_SQUARE_CARD_UPSELL_IN_BALANCE_APPLET("Whether we upsell Square Card on the Balance applet home page."),
    BIZBANK_SQUARE_CARD_UPSELL_IN_DEPOSITS("Allow showing upsell in deposits for Square Card."),
    BIZBANK_SQUARE_CARD_UPSELL_IN_INSTANT_DEPOSITS("Allow showing upsell in instant deposits for Square Card."),
    BIZBANK_SQUARE_CARD_SHOW_RESET_PIN("Whether to show the Reset Pin menu option in dashboard."),
    BIZBANK_SHOW_NOTIFICATION_PREFERENCES("Whether to show Notification Preferences screen."),
    BIZBANK_COLLECT_MOBILE_PHONE("Flag will enable or disable collecting phone number after Square Card order flow for SMS notification settings."),
    BIZBANK_SHOW_UNIFIED_ACTIVITY("Whether to show the new unified activity designs in place of Square Card spend and transfer report, else the old ones will be shown"),
    BIZBANK_SHOW_SQUARE_CARD_PAN("Whether we should be displaying the Show Pan option on the Manager Square Card section."),
    BIZBANK_ALLOW_DIGITAL_ISSUANCE_EXPERIMENT("This flag will enable Square Card Ordering Instant Digital Issuance experiment."),
    BIZBANK_SHOW_BILLING_ADDRESS("Flag weather we should show or hide the Billing Address in the Square Card Management flow."),
    BANK_ACCOUNT("Allow Bank Account to be viewed"),
    BANK_LINK_POST_SIGNUP("Enable bank linking after account activation."),
    /**
     * The two literals are joined with + into one constant string, so this still resolves to the
     * one-string constructor rather than the two-string one.
     */
    BANK_LINK_IN_APP("Enable native bank linking in onboarding flow. When it's set to off, "
        + "bank linking can only be done via web."),
    BARCODE_SCANNERS("Enable barcode scanners to be used."),
    BRAN_CART_SCROLL_LOGGING("Enables logging to event stream when customers scroll the cart on Bran, with direction/duration."),
    BRAN_DISPLAY_API("Enable the Bran Display API on X2."),
    /**
     * One string plus a Feature argument resolves to the (String, Feature...) constructor. The
     * text becomes the description and BRAN_DISPLAY_API becomes the only entry in prereqs. That
     * compiles only because BRAN_DISPLAY_API is declared just above.
     */
    BRAN_DISPLAY_CART_MONITOR_WORKFLOW(
        "Allows using the Seller Cart Monitor Workflow with the Bran Display API.",
        BRAN_DISPLAY_API),
    BRAN_MULTIPLE_IMAGES("Allow bran to display multiple merchant images."),
    USE_BRAN_PAYMENT_PROMPT_VARIATIONS_EXPERIMENT(
            "When enabled, the payment prompt variations experiment from ABViz is applied."
                    + " Else, it is ignored and the classic payment prompt is used."),
    BUYER_CHECKOUT("Enable buyer checkout flow on top of CTO"),
    BUYER_CHECKOUT_DISPLAY_TRANSACTION_TYPE(
        "Enable displaying the transaction type in the buyer checkout payment prompt screen."),
    /**
     * Two strings select the (String, String, Feature...) constructor. The first string is the
     * name getName() returns, the second is the description, the device type defaults to BOTH and
     * prereqs is an empty array.
     */
    CAN_ALLOW_SWIPE_FOR_CHIP_CARDS("Allow chip cards to be swiped",
            "Allow chip cards to be swiped—even if your R12 is connected"),
    CAN_ALWAYS_SKIP_SIGNATURE("Enable device setting to always skipping signatures"),
    CAN_CHANGE_EMPLOYEE_DEFAULTS_RST("Whether we can change the default employee lock permissions for Restaurant subscribers"),
    CAN_CHANGE_OT_DEFAULTS_RST("Whether we can change the default open ticket settings for Restaurant subscribers"),
    CAN_CREATE_ORDERS("Indicates whether or not the user can present the create order flow"),
    CAN_USE_INCLUDE_ITEMIZATION_ON_AUTH_SLIP_SETTING("Whether we can use the setting of 'include itemization on auth slip'"),
    CAN_ENABLE_TIPPING("Enable buyer to tip"),
    CAN_PAUSE_NIGHTLY_DEPOSIT("Allow sellers to pause nightly settlement."),
    CAN_SHOW_ORDER_READER_MENU("Show Order Reader menu in app"),
    /**
     * CAN_SHOW_ORDER_READER_MENU is the only prerequisite. getRecursivePrereqs on this constant
     * returns a one-element set, because that menu feature lists no prerequisites of its own.
     */
    CAN_ORDER_R12("Shows R12 reader in Order Reader menu in app", CAN_SHOW_ORDER_READER_MENU),
    /**
     * Besides its own prerequisite, this constant is itself named as a prerequisite by both
     * REORDER_READER_IN_APP constants further down, so its chain is part of their transitive sets.
     */
    CAN_ORDER_R4("Shows R4 reader in Order Reader menu in app", CAN_SHOW_ORDER_READER_MENU),
    /**
     * Two strings, so "Allows printing compact kitchen tickets" is the display name and the longer
     * sentence is the description.
     */
    CAN_PRINT_COMPACT_TICKETS("Allows printing compact kitchen tickets",
            "Enables a printer station setting for trimming vertical space on printed kitchen tickets to save paper as well as make stickers smaller."),
    CAN_PRINT_SINGLE_TICKET_PER_ITEM("When enabled for a printer station, order tickets will print a separate ticket for each item."),
    CAN_SPLIT_EMONEY("Enable emoney payments for split transactions."),
    CAN_USE_ANDROID_ECR("Whether or not the ECR feature is enabled"),
    CAN_USE_BUYER_LANGUAGE_SELECTION("Allow the buyer to specify the language for the buyer facing screens"),
    CAN_USE_CASH_MANAGEMENT("Whether we can show cash management features or not."),
    CAN_USE_CASH_QR_CODES("Allow for payments via a cash app QR code."),
    CAN_USE_EMONEY_WITH_POS_API("Enable emoney payments for POS API requests"),
    CAN_USE_TAB_NAVIGATION("Use bottom tab navigation instead of applets drawer"),
    /**
     * Two strings: the short phrase becomes the name, and the long explanation after the comma
     * becomes the description.
     */
    CAN_USE_TENDER_IN_EDIT_REFACTOR("Use TenderInEdit refactor.", "Used to determine if the Android POS client can use refactored TenderInEdit code within the payment flow.  Created due to the sensitive nature of making large changes to how the payment flow works."),
    CAN_USE_SCALES("Allows scales to be discovered."),
    /**
     * The dependency on CAN_USE_SCALES exists only in the description text. No Feature argument is
     * passed, so prereqs is empty and getRecursivePrereqs returns an empty set for this constant.
     */
    CAN_USE_BLE_SCALES("Allows scales to be discovered over BLE. Only works if CAN_USE_SCALES is enabled."),
    CAN_USE_SIGNATURE_SETTINGS_V2("Enables new signature settings screen in the settingsapplet for Sellers."),
    CAN_SEE_COVER_COUNTS("Whether merchants can see cover counts in sales reports."),
    CAN_SEE_SEATING("Whether merchants can see seating information that has synced from RST POS"),
    CAN_SEE_PAYROLL_UPSELL("Can see Payroll Upsell screen", "Allow displaying the screen inside Employee Management settings."),
    CAN_SHOW_SMS_MARKETING("Can show an SMS marketing opt-in screen for sellers without loyalty enabled after an SMS receipt was requested"),
    CAN_SHOW_SMS_MARKETING_V2("Can show v2 extension of sms marketing opt-in screen for sellers without loyalty enabled after any selection on noho receipt selection screen"),
    CAPITAL_CAN_MANAGE_FLEX_OFFER("Can manage Capital flex offer in Deposits Applet"),
    CAPITAL_CAN_MANAGE_FLEX_PLAN("Can manage Capital flex plan in Deposits Applet"),
    CARD_NOT_PRESENT_SIGN("Card not present sign", "Collect signature for card not present transactions."),
    CARD_ON_FILE_DIP_CRM("Can dip card for Card On File CRM flow", "Allow dipping a card to add it as a Card On File through the customer management flow"),
    CARD_ON_FILE_DIP_CRM_X2("Can dip card for X2 Card On File CRM flow", "Allow dipping a card to add it as a Card On File via the X2 customer management flow"),
    CARD_ON_FILE_DIP_POST_PAYMENT("Can dip card for post-payment Card On File flow", "Allow dipping a card to add it as a Card On File after the payment flow"),
    CARD_ON_FILE_SIGN("Card on file sign", "Collect signature for card on file transactions."),
    CARD_PRESENT_REFUND_WORKFLOW("Card Present Refund Workflow", "Use the workflow-based card-present refund flow."),
    CHECKOUT_APPLET_V2("Checkout Applet v2"),
    CLOCK_SKEW_LOCKOUT("Clock Skew Lockout", "Prevent the merchant from using POS if their device time differs from server time by more than an hour."),
    COLLECT_CNP_POSTAL_CODE("Collect postal code in CNP flow"),
    COLLECT_COF_POSTAL_CODE("Collect postal code in COF flow"),
    /**
     * The arguments are a name and a description. The condition on the "required" variant is prose
     * only; nothing in this enum links the two tip constants.
     */
    COLLECT_TIP_BEFORE_AUTH_PREFERRED(
        "Pre-auth tipping preferred",
        "Collect tip before auth where it doesn't change client flows. Only applies if \"pre-auth required\" is false."),
    /**
     * Name and description strings with no prerequisites, so the device type is BOTH and the
     * prerequisite set is empty.
     */
    COLLECT_TIP_BEFORE_AUTH_REQUIRED(
        "Pre-auth tipping required",
        "Always collect tip amount before auth."),
    COMPONENT_INVENTORY_R1_CONVERSIONS_SELL_BY(
            "Ability to sell by multiple measurement units from a single shared stock unit"
    ),
    COMPONENT_INVENTORY_R1_POS_SYNC(
            "Ability to sync down composition/components as well as un-stockable variations on POS"
    ),
    COMPONENT_INVENTORY_R1_READ_ONLY(
            "Ability to show the read only mode on Retail's items applet. "
                    + "Mainly for Eng use."
    ),
    CONDITIONAL_TAXES("Conditionally apply taxes to items based on dynamic item attributes."),
    COUNTRY_PREFERS_CONTACTLESS_CARDS("Country prefers contactless cards", "Prefer contactless payments + cards in R12 first run tour."),
    COUNTRY_PREFERS_NO_CONTACTLESS_CARDS("Country prefers no contactless cards", "Prefer no contactless cards. Skip contactless payments in R12 first run tour."),
    COUNTRY_PREFERS_EMV("Country prefers EMV", "Tweaks the UI in markets with high EMV penetration by replacing magstripe images and customizing R4 prompts."),
    CPM_STATUS_BAR("Use CPM Status Bar for connected hardware status"),
    /**
     * Name plus a description built from two concatenated literals. This constant is the
     * prerequisite of CRM_GROUPS_AND_FILTERS below, so it must stay above that constant.
     */
    CRM_ADHOC_FILTERS("CRM Adhoc Filters",
        "Enables navigation from customer list to the Filters screen, selecting "
            + "and applying filters."),
    CRM_ALLOWS_COUPONS_IN_DIRECT_MESSAGE("CRM Allows Coupons in Direct Message", "Enables merchants to attach coupons to a direct message"),
    CRM_BUYER_EMAIL_COLLECTION("Collect buyer emails in the checkout flow."),
    CRM_CAN_ADD_CUSTOMER_BY_REFERENCE_ID("Allow adding customer to sale by scanning a barcode"),
    CRM_DISABLE_BUYER_PROFILE("Causes buyer profiles to appear blank"),
    CRM_DELETE_GROUPS("CRM Delete Groups",
        "Enables group deletion, while keeping its customers."),
    /**
     * Two strings followed by a Feature resolve to the (String, String, Feature...) constructor.
     * The prereqs array holds CRM_ADHOC_FILTERS and the device type defaults to BOTH.
     */
    CRM_GROUPS_AND_FILTERS("CRM Groups & Filters",
        "Enable new features and UI from the Customer Directory groups and "
            + "filtering project.",
        CRM_ADHOC_FILTERS
    ),
    CRM_LOCATION_FILTER("CRM Location Filter", "Enables the Visited Location filter."),
    CRM_MANAGE_LOYALTY_IN_DIRECTORY("Loyalty and Directory Integration", "Allows the merchant to manage loyalty data in directory"),
    CRM_MANUAL_GROUP_FILTER("CRM Manual Group Filter", "Enables the Manual Group filter."),
    CRM_MERGE_CONTACTS("CRM Merge Contacts"),
    CRM_MESSAGING("CRM Messaging"),
    CRM_NOTES("CRM Notes"),
    /**
     * Passing DeviceType.BOTH explicitly calls the four-argument constructor directly. The result
     * is the same as the two-string form, which would supply BOTH itself.
     */
    CRM_CAN_COLLECT_CUSTOM_CONTACT_INFO_AFTER_SALE("Customer Sign-up",
        "Can collect customer information as part of the checkout flow after the sale",
        Feature.DeviceType.BOTH),
    CRM_REMINDERS("CRM Reminders"),
    CRM_VISIT_FREQUENCY_FILTER("CRM Visit Frequency Filter", "Enables the Visit Frequency filter."),
    /**
     * One concatenated string, so it is the description. This constant is the prerequisite of
     * CRM_CAN_CONFIGURE_PROFILES_ANDROID just below.
     */
    CRM_REORDER_DEFAULT_PROFILE_FIELDS("Customer profile section uses the ordering defined in "
        + "the Merchant Attribute Schema for all fields, including default fields."),
    /**
     * The name and description are given, and the third argument is a prerequisite.
     * getRecursivePrereqs returns exactly {CRM_REORDER_DEFAULT_PROFILE_FIELDS}, since that
     * constant lists none.
     */
    CRM_CAN_CONFIGURE_PROFILES_ANDROID("Can Configure Profiles",
        "Allow sellers to configure customer profiles in Android SPOS",
        CRM_REORDER_DEFAULT_PROFILE_FIELDS),
    /**
     * The full four-argument form with an empty description and no prerequisites. This constant
     * and its tablet twin have the same display name, so getName() does not identify a constant
     * uniquely; use name() or the constant itself as a key.
     */
    CUSTOMER_MANAGEMENT_MOBILE ("Customer Management", "", Feature.DeviceType.MOBILE_ONLY),
    /**
     * Tablet twin of the constant above. DeviceType.TABLET_ONLY.applies returns true only when the
     * caller passes isTablet = true.
     */
    CUSTOMER_MANAGEMENT_TABLET("Customer Management", "", Feature.DeviceType.TABLET_ONLY),
    CUSTOMERS_ACTIVITY_LIST("Display activity list in customer view"),
    /**
     * Name, description, device type and one prerequisite. The prerequisite is the matching mobile
     * management constant, so a mobile-only applet depends on a mobile-only feature.
     */
    CUSTOMERS_APPLET_MOBILE("Customers Applet", "", Feature.DeviceType.MOBILE_ONLY, CUSTOMER_MANAGEMENT_MOBILE),
    /**
     * Like the mobile applet but tablet-only, and it depends on CUSTOMER_MANAGEMENT_TABLET.
     */
    CUSTOMERS_APPLET_TABLET("Customers Applet", "", Feature.DeviceType.TABLET_ONLY, CUSTOMER_MANAGEMENT_TABLET),
    CUSTOMER_INVOICE_LINKING("Show customer specific invoice information"),
    DEPOSIT_SETTINGS("Enable viewing Settings applet > Deposits."),
    DEPOSITS_ALLOW_ADD_MONEY("Allow to add money from Deposits applet."),
    DEPOSITS_REPORT("Allow Deposits Report to be viewed"),
    DEPOSITS_REPORT_DETAIL("Allow Deposits Report Detail to be viewed"),
    DEPOSITS_REPORT_CARD_PAYMENTS("Allow Card Payments in Deposits Report Detail to be viewed"),
    DEVICE_SETTINGS("Use Device Settings when logged in with device code"),
    DO_NOT_USE_TASK_QUEUE_FOR_PAYMENTS("Do not use the task queue for payments"),
    DIAGNOSTIC_DATA_REPORTER_2_FINGER_BUG_REPORTS("Use Diagnostic Data Reporter for 2 finger bug reports."),
    DINING_OPTIONS("Allow Dining Options to be set and viewed"),
    DISABLE_ITEM_EDITING("Disable item editing in legacy Register clients"),
    DISABLE_MAGSTRIPE_PROCESSING("Disable processing magsstripe payments for SPOC compliance"),
    DISALLOW_ITEMSFE_INVENTORY_API("Disallow the use of itemsfe inventory API"),
    DISCOUNT_APPLY_MULTIPLE_COUPONS("Allow stacking coupons of the same discount."),
    DISPLAY_LEARN_MORE_R4("Enables R4 row in Learn More section of Card Readers Settings"),
    DISPUTES("Merchant can see disputes in Reports applet"),
    DUPLICATE_SKU_ON_ITEMS_APPLET("Show all the matching variations when sellers scan a duplicate SKU on all items screen"),
    EDIT_CHECKOUT_TITLE("The flag controls whether users can see the input to edit checkout title in Online Checkout General Settings."),
    ELIGIBLE_FOR_SQUARE_CARD_PROCESSING("Square Processing", "Eligible to process swipes and CNP transactions."),
    ELIGIBLE_FOR_THIRD_PARTY_CARD_PROCESSING("Third Party Card", "Eligible to record third party card transactions."),
    ENABLE_BUY_LINKS_SILENT_AUTH("Used to enable silent onboarding for Online Checkout buy links checkout flow."),
    ENABLE_EPSON_PRINTERS("Enable epson usb/wifi printers."),
    ENABLE_FELICA_CERTIFICATION_ENVIRONMENT("Enable felica cert environment by attaching a custom header to felica proxy network calls"),
    ENABLE_ONLINE_CHECKOUT_SETTINGS_DONATIONS("This feature enables sellers to create, view and edit donation links from Online Checkout settings."),
    ENABLE_ONLINE_CHECKOUT_SETTINGS_ITEM_LINKS("Enable ability to view, create and edit item links from SOC Home."),
    ENABLE_PAY_LINKS_ON_CHECKOUT("Used to enable Online Checkout for pay links."),
    MANAGE_DTC_SETTINGS("Gates the Shipping & taxes screen within the Online Checkout settings in SPOS"),
    SHOW_DTC_SETTINGS_SALES_TAX("Gate the SOC Home Shipping and Taxes screen sales tax toggle."),
    ENABLE_PUSH_ACKNOWLEDGEMENTS("Enables push notification acknowledgements in the client. "
        + "Used to track successful sends on the service and received acknowledgements to "
        + "allow initial metrics gathering around push reliability."),
    /**
     * A name plus a description joined from two literals with +, so the two-string constructor is
     * used.
     */
    ENABLE_TAX_BASIS("Enable Tax Basis", "Enables a toggle button in Discounts " +
      "that allows a merchant to apply a discount before or after tax has been applied."),
    ENABLE_PAY_WITH_SQUARE_CASH("Enable pay with square cash", "Enables the option for " +
        "adding Square Cash as a tender type. "),
    ENABLE_TAX_ENGINE("Enable the Tax Engine", "Enables the Tax Engine to automatically apply taxes based on Tax Rules."),
    ENABLE_WHOLE_PURCHASE_DISCOUNTS("Enable whole purchase discounts", "Enables the application of whole purchase discounts via pricing engine"),
    ENHANCED_TRANSACTION_SEARCH("Enable enhanced transaction search for Merchant."),
    EMAIL_SUPPORT_LEDGER("Email support ledger", "Enable emailing support ledger"),
    EMONEY("Enable E-Money for Merchant."),
    EMONEY_SPEED_TEST("Enable E-Money Speed Test For Merchant."),
    EMPLOYEE_MANAGEMENT("Allow employees to access Register with a passcode and for actions to be attributed to employees."),
    ENFORCE_LOCATION_FIX("Won't let you use Register until we have a location fix"),
    EPSON_DEBUGGING("Enable verbose debugging and bugsnag thread dumps for epson printers"),
    ESTIMATE_DEFAULTS_MOBILE("Enables Estimate defaults"),
    FAST_CHECKOUT("Allow merchants to skip receipt screen for fast checkout."),
    FEATURE_TOUR_X2("Tutorial to demonstrate new features on X2"),
    FEE_TRANSPARENCY("Show fee information overall feature"),
    /**
     * One string plus FEE_TRANSPARENCY resolves to the (String, Feature...) constructor. The text
     * is the description and the name is derived from FEE_TRANSPARENCY_CNP.
     */
    FEE_TRANSPARENCY_CNP("Show fee information on CNP screen", FEE_TRANSPARENCY),
    /**
     * Same shape as FEE_TRANSPARENCY_CNP, with the same single prerequisite.
     */
    FEE_TRANSPARENCY_TUTORIAL("Show fee information in tutorial", FEE_TRANSPARENCY),
    FIRMWARE_UPDATE_JAIL_T2("Hold T2 in the Jail screen until it is known a firmware update is not needed or a firmware update is completed."),
    FIRST_PARTY_TERMINAL_API("Support SPOS integration with Terminal API."),
    FIRST_PAYMENT_TUTORIAL_V2("Replaces first card payment tutorial with one implemented upon"
        + "the v2 tutorial framework."),
    FORCED_OFFLINE_MODE("Enable checking a server endpoint to determine if the client should be forced into offline mode."),
    GIFT_CARDS_REFUNDS("Refund a purchase paid for by a gift card to any gift card."),
    GIFT_CARDS_SHOW_HISTORY("Display history of gift card along with the gift card balance."),
    GIFT_CARDS_SHOW_PLASTIC_GIFT_CARDS("Shows dashboard pages and POS text specific to plastic gift cards"),
    GIFT_CARDS_THIRD_PARTY_REFACTOR("Safety switch for the refactor of PanEditor and CardEditor to specialized gift card versions where applicable."),
    EGIFT_CARD_IN_POS("Allows merchants to access the eGiftCard Activation flow."),
    EGIFT_CARD_SETTINGS_IN_POS("Allows merchants to access the eGiftCard settings page."),
    HARDWARE_SECURE_TOUCH("Enable hardware secure touch for PIN entry on squid devices."),
    HARDWARE_SECURE_TOUCH_ACCESSIBILITY_MODE("Offer accessibility mode during hardware secure touch for PIN entry on Squid devices."),
    HARDWARE_SECURE_TOUCH_HIGH_CONTRAST_MODE("Offer high-contrast mode during hardware secure touch for PIN entry on Squid devices."),
    HAS_BAZAAR_ONLINE_STORE("Indicates whether the seller has a legacy Bazaar online store."),
    HELP_APPLET_JEDI("Enable Jedi in the Master Detail Help Applet"),
    HELP_APPLET_JEDI_T2("Enable Jedi in the T2 Help Applet"),
    HELP_APPLET_JEDI_WORKFLOW("Enables Jedi Workflow in the Help section of Support applet"),
    HELP_APPLET_JEDI_X2("Enable Jedi in the X2 Help Applet"),
    HELP_APPLET_SUPPORT_MESSAGING("Enable Support Messaging in Help Applet for phone"),
    HELP_APPLET_SUPPORT_MESSAGING_TABLET("Enable Support Messaging in Help Applet for tablet"),
    HIDE_ANNOUNCEMENTS_SECTION("Hide announcements section in the help applet"),
    HIDE_MODIFIERS_ON_RECEIPTS("Hide modifiers on receipts",
            "Allows merchants to hide Dashboard-specified modifiers on customer receipts."),
    HIDE_TIPS("Hide tips on reports."),
    IGNORE_SYSTEM_PERMISSIONS("Disable system permissions UI on Android M+"),
    IGNORE_ACCESSIBILITY_SCRUBBER("Disable the scrubbing of accessibility events of PII on non-x2"
        + " devices"),
    INSTANT_DEPOSITS("Enables instant deposits for this user."),
    INTERCEPT_MAGSWIPE_EVENTS_DURING_PRINTING_T2("Intercept MagSwipe events when printing on T2."),
    INVENTORY_AVAILABILITY("Supports marking items as available and unavailable for sale."),
    INVENTORY_PLUS("Allows users to access Inventory Plus features"),
    INVERT_MAIN_ACTIVITY("When enabled, runs MainActivity with "
        + "MortarAndFlowWorkflow instead of ContainerPresenter"),
    INVOICE_APP_BANNER("Shows a banner to prompt users to download the Invoices App."),
    INVOICES_ALLOW_COF_WITH_PAYMENT_SCHEDULE("Allow Card On File as a payment method when creating or editing invoices"),
    INVOICES_ALLOW_PDF_ATTACHMENTS("Allows adding PDFs as an attachment to Invoices."),
    INVOICES_ANALYTICS("Invoice mobile analytics"),
    INVOICES_APP_ONBOARDING_FLOW("Onboarding flow specific to the Invoices vertical."),
    INVOICES_APPLET("Invoices Applet"),
    INVOICES_APPLET_PAYMENT("Allow invoices to be taken payment for in Register"),
    INVOICES_ARCHIVE("Allow merchant to view Archived invoices"),
    INVOICES_AUTOMATIC_PAYMENTS("Allow customer to add a card on file and be charged automatically for a recurring invoice."),
    INVOICES_AUTOMATIC_REMINDERS("Allow merchant to schedule automatic reminders on invoices"),
    INVOICES_CREATION_FLOW_V2_WIDGETS_ESTIMATE(
        "Use the new widgets for the v2 Estimate Creation flow (aka Edit Estimate V3)"),
    INVOICES_COF("Allow merchants to charge CoF when sending an invoice."),
    INVOICES_CUSTOM_REMINDER_MESSAGE("Allow merchants to send a custom reminder message."),
    INVOICES_DOWNLOAD_INVOICE("Allows merchants to download a PDF version of an invoice."),
    INVOICES_EDIT_ESTIMATE_FLOW_V2("Multi-step Estimate Creation flow"),
    INVOICES_EDIT_FLOW_V2("Edit invoice flow v2"),
    INVOICES_EDIT_FLOW_V2_WIDGETS("Edit invoice flow v2 widgets"),
    INVOICES_ESTIMATES_FILE_ATTACHMENTS("Allow file attachments for estimates."),
    INVOICES_ESTIMATES_PACKAGES_EDITING("Supports creating and editing packages."),
    INVOICES_ESTIMATES_PACKAGES_READONLY_SUPPORT("Supports displaying the details of an estimate with multiple packages."),
    INVOICES_EVENT_TIMELINE("Show a timeline of events for invoices"),
    INVOICES_FILE_ATTACHMENTS("Attaching files for invoices"),
    INVOICES_PAYMENT_REQUEST_EDITING("Invoice Payment Requests Creation", "Allows adding and editing of an invoice's payment request schedule."),
    INVOICES_PAYMENT_SCHEDULE("Invoice Payment Schedule", "Allows making > 2 payment requests."),
    INVOICES_PARTIALLY_PAY("Allows merchants to partially pay for an invoice with any tender."),
    INVOICES_PREVIEW("Allow the merchant to view an invoice preview when creating an invoice."),
    INVOICES_RATING_PROMPT("Enables the rating prompt for IPOS, prompting users to " +
      "leave a rating in the devices app store or through our internal feedback mechanism."),
    INVOICES_RECORD_PAYMENT("Allows partial payments to be recorded on an invoice."),
    INVOICES_RECURRING("Allows merchants to view and edit Recurring Invoice Series"),
    INVOICES_RECURRING_CANCEL_NEXT("merchants will have the ability to cancel the next "
            + "recurring invoice of a series."),
    INVOICES_REMOVE_EMAIL_REQUIREMENT("Remove email requirement for invoices."),
    INVOICES_SUPPORT_PENDING_PAYMENT_STATE("Support for invoices with pending state"),
    INVOICES_TIMELINE_CTA_LINKING("Links estimates and invoices applet via timeline CTA"),
    INVOICES_VISIBLE_PUSH("IPOS Visible Notifications and Settings."),
    INVOICES_WITH_DISCOUNTS("Can send an invoice with discounts in the cart."),
    INVOICES_WITH_MODIFIERS("Can send an invoice with modifiers in the cart."),
    IPOS_NO_IDV_EXPERIMENT_ROLLOUT(
        "Enables the `ipos_skip_onboarding` ABViz experiment."
    ),
    INVOICES_SHOW_PAYMENT_SCHEDULE_REMINDERS("Support for editing reminders in the Payment Schedule v2 flow"),
    INVOICES_EDIT_V1_DEPRECATION_CHECKOUT("Removes V1 Invoices flow from checkout."),
    ITEM_OPTION_GLOBAL_EDIT("Can create, edit and delete Item Options globally."),
    ITEM_OPTION_LOCAL_EDIT("Can manage Item Options in Items."),
    ITEM_OPTION_EDIT_MASTER("Can edit item options and items with item options."),
    JAIL_USE_WORKFLOW("Gates if the jail screen is backed by workflow."),
    JUMBOTRON_SERVICE_KEY_T2("Use T2 Jumbotron service key instead of the Spos one on T2"),
    /**
     * The exclusion with LANDING_WORLD is described only in text. Neither constant names the other
     * as a prerequisite, and nothing in this enum enforces the relationship.
     */
    LANDING_PAYMENT("Always show payment landing screen (will disable LANDING_WORLD)"),
    LANDING_WORLD("Always show world landing screen (will disable LANDING_PAYMENT)"),
    LIBRARY_LIST_SHOW_SERVICES("Services on library list", "Show 'All Services' on the library list."),
    LIMIT_VARIATIONS_PER_ITEM("Limit the number of variations per item",
            "Determines if there will be a limit imposed on the number of variations each item is allowed to have."),
    LOYALTY_ADJUST_POINTS_SMS("Loyalty sends sms messages to buyers to notify them about points."),
    LOYALTY_ALPHANUMERIC_COUPONS("Allow input of alphanumeric coupon codes."),
    LOYALTY_CAN_ADJUST_POINTS_NEGATIVE("When set to true, allow certain types of events " +
            "(e.g. exchange, refund, manual adjustment) to result in a negative point balance."),
    LOYALTY_CASH_INTEGRATION("Allow merchant to send texts inviting loyalty buyers to download cash app"),
    LOYALTY_CHECKOUT_X2("Enable X2 Loyalty seller workflow"),
    LOYALTY_DELETE_WILL_SEND_SMS("Signals to clients that deleting a contact or a contact's loyalty " +
            "account will trigger an SMS to buyers. This only occurs in certain locales where it is required by law."),
    LOYALTY_ENROLLMENT_WORKFLOW("Gates if the post-transaction loyalty " +
            "enrollment flow is backed by a workflow. Android/T2 and X2 will have different infrastructure " +
            "around the same shared workflow."),
    LOYALTY_EXPIRE_POINTS("Merchants can set up expiration policy in their loyalty program to expire "
        + "points after certain period."),
    LOYALTY_HANDLE_RETURN_ITEMS("For retail transactions that involve returned items, the server should handle the potential " +
        "subtraction in loyalty balance and the client should not show the loyalty flow."),
    LOYALTY_ITEM_SELECTION("Gates whether the POS shows an item selection flow when redeeming an item-based coupon"),
    LOYALTY_TUTORIALS_ENROLLMENT("Gates the ability for merchants to view the Loyalty Enrollment tutorial."),
    LOYALTY_X2_FRONT_OF_TRANSACTION_CHECKIN("Display Check In button to Bran Idle/Cart screens for loyalty merchants that " +
        "allows the buyer to check in and redeem rewards using just Bran."),
    LOYALTY_X2_FRONT_OF_TRANSACTION_CHECKIN_SELLER_OVERRIDE("Allow the seller to override Check in on Bran by " +
        "pressing the Charge button."),
    LOYALTY_X2_POST_TRANSACTION_DARK_THEME("Feature flags if X2 Post Transaction Check In flow " +
            "uses the older dark + blue star background theming instead of the white + boxes theming."),
    MANDATORY_BREAK_COMPLETION("When enabled, team members should be able to end breaks early only within configured threshold or with manager approval."),
    MANUAL_TAXES("Enables the seller to set up rules-based taxes that apply during checkout."),
    MULTIPLE_WAGES("Enable support for multiple wages for employees"),
    MULTIPLE_WAGES_BETA("Enable multiple wages Beta features e.g. switching jobs, clock out summary"),
    NOTIFICATION_CENTER("Notification Center", "Show Notification Center Applet"),
    O1_DEPRECATION_WARNING_JP("If O1 in use, show reminder of deprecation (JP) once daily at most."),
    ONBOARDING_ALLOW_SCREENSHOT("Allow screenshots during Onboarding."),
    ONBOARDING_ASK_INTENT("Ask merchants where and how they'll take payments during onboarding."),
    ONBOARDING_BANK("Offer bank linking during onboarding."),
    ONBOARDING_CDP("Enable the use of CDP for tracking onboarding events"),
    ONBOARDING_CHOOSE_DEFAULT_DEPOSIT_METHOD("Show flow for selecting and setting up a default deposit method (next business day or same day) during onboarding."),
    ONBOARDING_FREE_READER("Offer a free reader during onboarding."),
    ONBOARDING_QUOTA("Ask the quota service whether there's a free reader during onboarding."),
    ONBOARDING_REFERRAL("Offer referral during onboarding."),
    ONBOARDING_SERVER_DRIVEN_FLOW("Server-Driven Onboarding",
      "Complete payment activation and onboarding via the server-driven flow."),
    ONBOARDING_SUPPRESS_AUTO_FPT("If true, disable automatically showing the first payment tutorial"),
    ONBOARDING_X2_VERTICAL_SELECTION("Show the vertical POS selection flow during onboarding on X2."),
    ONLINE_CHECKOUT_CHECKOUT_FLOW_V2("Shows the updated flow within SPOS checkout flow for Online Checkout."),
    OPEN_TICKETS_BULK_DELETE("Open Tickets Bulk Delete", "Allow users to bulk delete tickets."),
    OPEN_TICKETS_DIP_TAP_TO_CREATE("Create an open ticket by dipping or tapping "
            + "in the tickets modal. X2 implementation only for now."),
    OPEN_TICKETS_EMPLOYEE_FILTERING("Filter tickets list by employees."),
    OPEN_TICKETS_MERGE("Merge Open Tickets."),
    /**
     * One string plus a DeviceType resolves to the (String, DeviceType, Feature...) constructor.
     * The text becomes the description, the name is derived from OPEN_TICKETS_MOBILE, and
     * applies(true) returns false.
     */
    OPEN_TICKETS_MOBILE("Open Tickets on mobile devices. Seperate feature from "
            + "OPEN_TICKETS_TABLET for rollout. ", DeviceType.MOBILE_ONLY),
    /**
     * The same one-string-plus-DeviceType form, tablet-only. Two later constants name it as a
     * prerequisite.
     */
    OPEN_TICKETS_TABLET("*Manage* multiple carts simultaneously. ", DeviceType.TABLET_ONLY),
    /**
     * A description, a device type and a prerequisite. getRecursivePrereqs returns
     * {OPEN_TICKETS_TABLET}, and both constants are tablet-only.
     */
    OPEN_TICKETS_SHOW_BETA_OPT_IN("Show the Opt In Beta Warning when toggling Open Tickets.", DeviceType.TABLET_ONLY, OPEN_TICKETS_TABLET),
    OPEN_TICKETS_SWIPE_TO_CREATE("Create an open ticket by swiping in the tickets modal."),
    OPEN_TICKETS_TRANSFER("Open Tickets Transfer", "Allow employees to transfer open tickets."),
    OPT_IN_TO_STORE_AND_FORWARD_PAYMENTS("Opt in to store and forwarding payments"),
    ORDERHUB_ALLOW_BAZAAR_ORDERS("The orders applet should request to show Bazaar online store orders."),
    ORDERHUB_ALLOW_CURBSIDE_PICKUP_DETAILS("Enables curbside instructions and other details to be displayed in the Orders applet."),
    ORDERHUB_APPLET_ROLLOUT("Allows the merchant to see the orderhub applet"),
    ORDERHUB_CAN_SEARCH_ORDERS("Allows merchant to search orders via a search term in order manager"),
    ORDERHUB_CAN_SHOW_BUYER_ARRIVAL_ALERTS("Indicates that curbside pickup buyer arrival alerts/notifications are supported."),
    ORDERHUB_CHECK_EMPLOYEE_PERMISSIONS("The Orders Applet should check employee permissions."),
    ORDERHUB_SHOW_ALL_ALERTS_ON_ORDER_MANAGER("Indicates all alerts can be shown in the Order Manager, e.g. new order alerts."),
    ORDERHUB_SHOW_QUICK_ACTIONS_SETTING("Determines whether or not a client can show the setting that enables quick actions in Order Hub."),
    ORDERHUB_SUPPORTS_ECOM_DELIVERY_ORDERS("The Orders Applet can display ECOM Delivery orders."),
    ORDERHUB_SUPPORTS_UPCOMING_ORDERS("The Orders Applet differentiates between active and upcoming orders"),
    ORDERHUB_THROTTLE_SEARCH("When enabled, use a throttled search range to search orders."),
    ORDER_ENTRY_LIBRARY_CREATE_NEW_ITEM("Shows a Create New item button at the bottom of the "
            + "Order Entry Library list."),
    ORDER_ENTRY_LIBRARY_ITEM_SUGGESTIONS("When enabled, we show item suggestions in the "
            + "library list if the merchant has no items yet."),
    ORDER_ENTRY_LIBRARY_HIDE_GIFTCARDS_REWARDS_IF_NO_ITEMS("Order Entry - Hide GiftCards/Rewards If No Items",
        "When enabled, we hide Gift Cards and Rewards in the library list if there are no items."),
    ORDERS_INTEGRATION_DEVELOPMENT("Process tender via orders", "Enable processing payments with the orders and payment v2 endpoints"),
    ORDERS_INTEGRATION_FALLBACK("If an Orders payment fails (due to a network error) fallback to Bills for 1 day to limit potential server overload."),
    ORDERS_INTEGRATION_PROCESS_CNP_VIA_ORDERS("Process CNP via orders", "Enable processing CNP payments with the orders and payment v2 endpoints"),
    PAYMENT_FLOW_USE_PAYMENT_CONFIG("Use the payment config for the amount to collect if it's available."),
    /**
     * Name, description and prerequisite are split across lines. The argument shape is still
     * (String, String, Feature), and prereqs holds EMPLOYEE_MANAGEMENT.
     */
    PAPER_SIGNATURE_EMPLOYEE_FILTERING(
        "Paper Signature Employee Filtering",
        "Filter and sort tenders awaiting tip by the employee that created them.",
        EMPLOYEE_MANAGEMENT),
    PERFORM_CATALOG_SYNC_AFTER_TRANSACTION_ON_X2("Perform a catalog background sync after "
            + "each transaction on X2"),
    PERSISTENT_BUNDLE(
        "Use Persistent Bundle",
        "Use persistent Bundle to avoid TransactionTooLargeException when saving Bundle."),
    PIN_PAD_WORKFLOW("Pin Pad Workflow", "Use the workflow-based Software PIN pad instead of the legacy ContainerTreeKey."),
    PLAY_PAYMENT_APPROVED_SOUND_X2("Play sound when payment success on Hodor RA-22193"),
    /**
     * Two strings followed by a DeviceType match the four-argument constructor exactly. The T2
     * constant below has the same description but no device type, so it defaults to BOTH.
     */
    PREDEFINED_TICKETS_TABLET("Predefined Tickets on tablet", "Configure and use ticket templates. First step to table management.", DeviceType.TABLET_ONLY),
    PREDEFINED_TICKETS_T2("Predefined Tickets on T2", "Configure and use ticket templates. First step to table management."),
    PRINT_MERCHANT_LOGO_ON_RECEIPTS("Print Merchant Logo On Receipts"),
    PRINT_ITEMIZED_DISCOUNTS("Show each discount individually on printed receipts"),
    PRINTER_DEBUGGING("Enable extended debug information for printer scouting and printing"),
    PRINTER_DITHERING_T2("Enable dithering for T2 internal printer"),
    PRINTING_DEBUG_RECEIPTS("Adds random background colors to each block in a receipt, to show its structure"),
    PROTECT_EDIT_TAX("Require employee permission to edit taxes during a sale"),
    R12_EARLY_K400_POWERUP("Send a powerup hint to the R12's K400 when the cart is first changed"),
    READER_FW_209030_QUICKCHIP("Enable quickchip on R12 for FW versions at or above 209030"),
    READER_FW_ACCOUNT_TYPE_SELECTION("Enable interac account selection"),
    READER_FW_COMMON_DEBIT_SUPPORT("Enable common debit support for LCR firmware."),
    READER_FW_COMMON_DEBIT_VISA("Enable Visa debit support for LCR firmware."),
    READER_FW_COMMON_DEBIT_MASTERCARD("Enable Mastercard debit support for LCR firmware."),
    READER_FW_COMMON_DEBIT_DISCOVER("Enable Discover debit support for LCR firmware."),
    READER_FW_ENABLE_TRANSACTION_RESPONSE_V2("Enable transaction response v2 for SPE"),
    READER_FW_FELICA_NOTIFICATION("Enable felica notification in reader firmware."),
    READER_FW_LEAST_COST_ROUTING_BINLIST("Enable least cost routing BIN list"),
    READER_FW_PINBLOCK_V2("Enable pinblock format v2"),
    READER_FW_SHUTDOWN_TIMER_ADD_2_HR("Adds 2 hours to LPS timer"),
    READER_FW_SHUTDOWN_TIMER_ADD_4_HR("Adds 4 hours to LPS timer"),
    READER_FW_SHUTDOWN_TIMER_EXTEND_DISCONNECT("Apply extended LPS timer when disconnected"),
    READER_FW_SPOC_PRNG_SEED("Enable sending PRNG seed"),
    READER_FW_SONIC_BRANDING("Enable sonic branding a.k.a. audio visual request support,"),
    READER_ORDER_HISTORY("Shows a list of reader orders from solidshop."),
    RECEIPTS_JP_FORMAL_PRINTED_RECEIPTS("Enables the printing of Japanese formal receipts."),
    RECEIPTS_PRINT_DISPOSITION("Enables printing the approved disposition on receipts."),
    REPORTS_SEE_MEASUREMENT_UNIT("Shows measurement units on reports."),
    REQUEST_BUSINESS_ADDRESS("Request business address in onboarding."),
    REQUEST_BUSINESS_ADDRESS_BADGE("Show a badge for merchants with no business address on file."),
    REQUEST_BUSINESS_ADDRESS_POBOX_VALIDATION("Enables PO Box checking for business address."),
    RESILIENT_BUS("Enables resilient bus between Hodor and Bran"),
    RETAIN_PRINTER_CONNECTION("Don't disconnect printers for consecutive PrintJobs"),
    REVIEW_PROMPT("Enable showing a prompt to review SPOS in the Play Store"),
    PORTRAIT_SIGNATURE("Forces signature screen to be in portrait orientation."),
    PREFER_SQLITE_TASKS_QUEUE("Prefer SQLite tasks queue to Tape",
        "Treat the SQLite tasks queue as the source of truth for local payments and other " +
            "background tasks."),
    PRINT_TAX_PERCENTAGE("Print the tax percentage on the receipt."),
    QUICK_AMOUNTS("Make quick amounts available to this merchant."),
    REDUCE_PRINTING_WASTE("Reduces receipt size by coalescing like items on receipts"),
    REFERRAL("Enable referral (free processing) in help applet"),
    REFUND_TO_GIFT_CARD("Adds the ability to issue refunds to non-source-tender gift cards."),
    REMOTELY_CLOSE_OPEN_CASH_DRAWERS("Allows viewing and closing open cash drawers remotely"),
    /**
     * One string plus two Features, so prereqs has length 2. CAN_SHOW_ORDER_READER_MENU is listed
     * even though CAN_ORDER_R4 already depends on it. The set built by getRecursivePrereqs still
     * holds it only once.
     */
    REORDER_READER_IN_APP("Swap out the dashboard link for an app page to reorder",
            CAN_ORDER_R4, CAN_SHOW_ORDER_READER_MENU),
    /**
     * Transitive trace: REORDER_READER_IN_APP is added first, and recursing adds CAN_ORDER_R4,
     * whose recursion adds CAN_SHOW_ORDER_READER_MENU. The two remaining direct entries are
     * already present, so the result has three elements.
     */
    REORDER_READER_IN_APP_EMAIL_CONFIRM("Show a message that we'll confirm reorder by email",
            REORDER_READER_IN_APP, CAN_ORDER_R4, CAN_SHOW_ORDER_READER_MENU),
    /**
     * Four-argument form: "Reports Applet" is the name, "Sales Summary" is the description, and
     * the feature is mobile-only.
     */
    REPORTS_APPLET_MOBILE("Reports Applet", "Sales Summary", Feature.DeviceType.MOBILE_ONLY),
    REQUIRES_TRACK_2_IF_NOT_AMEX("Require track 2 info if not Amex"),
    /**
     * One concatenated string plus EMPLOYEE_MANAGEMENT resolves to the (String, Feature...)
     * constructor. The text is the description, not the name.
     */
    REQUIRE_EMPLOYEE_PASSCODE_TO_CANCEL_TRANSACTION("Allow permissions to define if a passcode is necessary "
        + "to cancel a transaction in passcode employee management mode.", EMPLOYEE_MANAGEMENT),
    REQUIRE_SECURE_SESSION_FOR_R6_SWIPE("Require Secure Session for R6 swipes"),
    RESTART_APP_AFTER_CRASH("Automatically restart the app after a Crash or a Force Close Error"),
    RETAIL_INVENTORY_APPLET("Show inventory applet in Retail POS navigation."),
    REWARDS("Allows sellers to redeem rewards from the category list, or for buyers to claim"
        + "rewards after swiping"),
    RST_SUBSCRIPTION_DOWNGRADE_PROMPT("RST Pro Subscription Downgrade Prompt", "Prompts merchants when they downgrade from a RST pro subscription"),
    S2_HODOR("Be Hodor", "Expect to have an X2 buyer screen."),
    SAMPLE_APPLET("Sample Applet", "Adds a sample applet to the drawer."),
    SALES_LIMITS("Controls whether merchants can set sales limits on items."),
    SALES_REPORT_V2_FEATURE_CAROUSEL(
        "Sales Report V2 Feature Carousel",
        "Shows a feature carousel page as part of onboarding for the new refreshed version"
        + " of sales report (RA-34929)"),
    SANITIZE_EVENTSTREAM_COORDINATES("Sanitize Location", "Reduce the accuracy of the GPS location for analytics"),
    SEND_ACK_APPOINTMENTS_PUSH_NOTIFICATION(
        "Enable sending push acknowledgement for AppointmentsPushNotification"),
    SEND_ACK_APPOINTMENTS_SYNC_PUSH_MESSAGE(
        "Enable sending push acknowledgement for AppointmentsSyncPushMessage"),
    SEND_ACK_CHECKOUT_CREATED("Enable sending push acknowledgement for CheckoutCreated PushMessage type"),
    SEND_ACK_CHECKOUT_UPDATED("Enable sending push acknowledgement for CheckoutUpdated PushMessage type"),
    SEND_ACK_REFUND_CREATED("Enable sending push acknowledgement for RefundCreated PushMessage type"),
    SEND_ACK_COGS_SYNC_PUSH_MESSAGE("Enable sending push acknowledgement for CogsSyncPushMessage"),
    SEND_ACK_ESTIMATE_DEFAULTS_SYNC("Enable sending push acknowledgement for EstimateDefaultsSync PushMessage type"),
    SEND_ACK_INVOICES_METRICS_SYNC("Enable sending push acknowledgement for InvoicesMetricsSync PushMessage type"),
    SEND_ACK_INVOICES_UNIT_SETTINGS_SYNC("Enable sending push acknowledgement for InvoicesUnitSettingsSync PushMessage type"),
    SEND_ACK_INVENTORY_AVAILABILITY_UPDATED("Enable sending push acknowledgement for InventoryAvailabilityUpdated PushMessage type"),
    SEND_ACK_MESSAGES_SYNC("Enable sending push acknowledgement for MessagesSync PushMessage type."),
    SEND_ACK_ORDERS_UPDATED("Enable sending push acknowledgement for OrdersUpdated PushMessage type"),
    SEND_ACK_PUSH_NOTIFICATION("Enable sending push acknowledgement for PushNotification type without deep-link URLs"),
    SEND_ACK_PUSH_NOTIFICATION_WITH_LINK("Enable sending push acknowledgement for PushNotifications with deep-links"),
    SEND_ACK_SUPPORT_MESSAGING_NOTIFICATION(
        "Enable sending push acknowledgement for SupportMessagingNotification"),
    SEND_ACK_TICKETS_SYNC(
        "Enable sending push acknowledgement for TicketsSyncPushMessage"),
    SEND_ACK_UPLOAD_CLIENT_LEDGER("Enable sending push acknowledgement for UploadClientLedger PushMessage type"),
    SEPARATED_PRINTOUTS("Separated printouts for T2."),
    SETTINGS_V2("Show Settings v2 Applet."),
    SETUP_GUIDE("Show post-onboarding Setup Guide."),
    SHOW_ACCIDENTAL_CASH_MODAL("Show accidental cash modal"),
    SHOW_BUY_BUTTON("Allow sellers to use Direct To Checkout feature. WCOM-2045"),
    SHOW_CHECKOUT_LINKS_SETTINGS(
        "This flag controls whether Checkout Links are shown in the Settings applet."),
    SHOW_CP_PRICING_CHANGE("Show pricing change for card-present transactions."),
    SHOW_FEE_BREAKDOWN_TABLE("Show fee breakdown table on the receipt"),
    /**
     * Two strings, so the first is the display name and the description is empty. Without the
     * second argument the phrase would have become the description instead.
     */
    SHOW_INCLUSIVE_TAXES_IN_CART("Show Inclusive Taxes in Cart", ""),
    /**
     * Name, description and DeviceType.MOBILE_ONLY match the four-argument constructor, with an
     * empty prerequisite array.
     */
    SHOW_ITEMS_LIBRARY_AFTER_LOGIN("Show Library first (mobile)",
            "Upon login, show the items Library panel, not the Keypad panel, first",
            DeviceType.MOBILE_ONLY),
    SHOW_LOYALTY("Show Loyalty", "Permanent feature flag to enable or disable the entire "
      + "Loyalty product on Dashboard and POS. This allows the feature editor to control for "
      + "international rollouts, etc."),
    SHOW_LOYALTY_VALUE_METRICS("Toggles value of loyalty page in reports applet"),
    SHOW_PAY_ONLINE_TENDER_OPTION("Allow sellers to use Direct To Checkout feature as a tender type."),
    SHOW_SOCIAL_DISTANCING_STEPS(
        "Educate users about social distancing steps during onboarding flow"),
    SHOW_SPOC_VERSION_NUMBER("Show the SPoC version number."),
    SHOW_TRANSACTION_FEE_TRANSPARENCY("Show the transaction specific fees and help text in Transactions applet."),
    SHOW_WEEKEND_BALANCE_TOGGLE("Enable viewing the weekend balance toggle on Friday deposit schedule."),
    SKIP_MODIFIER_DETAIL_SCREEN("Skip modifier detail screen",
            "Allows employees to skip the modifier detail screen when adding an item to the cart."),
    SKIP_SIGNATURES_FOR_SMALL_PAYMENTS("Skip Signature",
            "Allow user to skip signatures when payment amount is under certain value."),
    SKYHOOK_X2_USE_24_HOUR_CACHE_LIFESPAN(
        "On X2, use a 24 hour cache lifespan for Skyhook instead of 12."),
    SKYHOOK_T2_USE_3_HOUR_CHECK_INTERVAL(
        "On T2, use a 6 hour check interval for Skyhook instead of 12."),
    SKYHOOK_T2_USE_6_HOUR_CACHE_LIFESPAN(
        "On T2, use a 3 hour cache lifespan for Skyhook instead of 12."),
    SKYHOOK_V2_ONLY_USE_IP_LOCATION_WITH_NO_WPS(
        "Enables only using IP location if WPS is totally unavailable."
    ),
    SMS("Allow buyers to receive SMS receipts"),
    SPE_FWUP_CRQ("Enable SPE to FWUP Cirque."),
    SPE_FWUP_WITHOUT_MATCHING_TMS("Allow SPE to skip updating TMS if there is no matching TMS asset."),
    SPE_TMS_LOGIN_CHECK("Enables a check for TMS immediately upon login."),
    /**
     * One string, a DeviceType and a prerequisite resolve to the (String, DeviceType, Feature...)
     * constructor. The result is tablet-only with {OPEN_TICKETS_TABLET} as its prerequisite set.
     */
    SPLIT_TICKET("Enable Split Ticket feature for Open Tickets", DeviceType.TABLET_ONLY, OPEN_TICKETS_TABLET),
    SPM_SQUID("Enable SPM (Square Push Messaging) on a Squid device."),
    SQUID_PTS_COMPLIANCE("Enable the PTS Compliance checks upon login to Squid."),
    STATUS_BAR_FULLSCREEN_T2("Allow the StatusBar to transition to Fullscreen mode on T2 more smoothly."),
    SWIPE_INSTANT_DEPOSIT_CARD("Allow linking a swiped card for Instant Deposits"),
    USE_API_URL_LIST("Use multiple API urls"),
    USE_BREAK_TRACKING("Break Tracking", "Use Break Tracking Feature"),
    USE_FILE_SIZE_ANALYTICS("Enable file size analytics to report abnormaly big file and " +
        "package sizes - on X2 and T2"),
    USE_KDS("Whether or not POS can use KDS features"),
    /**
     * One string plus a DeviceType, so the text is the description, the name comes from
     * USE_IN_APP_TIMECARDS and the feature is tablet-only.
     */
    USE_IN_APP_TIMECARDS("Allowing viewing of the time clock canvas", DeviceType.TABLET_ONLY),
    /**
     * The concatenated text is the description and BUYER_CHECKOUT is the single prerequisite. The
     * device type is BOTH even though the text mentions one device.
     */
    T2_BUYER_CHECKOUT_DEFAULTS_TO_US_ENGLISH("When enabled in the United States, the Buyer Checkout "
        + "flow on T2 will default to US english regardless of the device locale.", BUYER_CHECKOUT),
    TEAM_APPLET("Show Team Applet"),
    TERMINAL_API("Allow payments originating from other point of sale systems."),
    TERMINAL_API_REFUNDS("Allow refunds on Terminal API."),
    TERMINAL_API_SPM("Allow Terminal API to use SPM (Square Push Messaging)."),
    TERMINAL_API_WAITING_SCREEN_V2("Use the new Terminal API Waiting Screen UI between Terminal API Payments."),
    TIME_TRACKING_DEVICE_LEVEL("Deprecation of merchant-level permission for time tracking"),
    TIMECARDS_RECEIPT_SUMMARY("Allow team members to print shift summaries to the receipt printer"),
    TIMECARDS_RESTRICT_EARLY_CLOCKIN("Team members should be able to clock in early to a shift only within the configured threshold or with correct permission / override."),
    TIMECARDS_TEAM_MEMBER_NOTES("Allow team members to add and edit notes for their timecards."),
    TIMECARDS_WORKFLOW("Use Workflows for Timecards."),
    TMN_RECORD_TIMINGS("Log timing data for TMN transactions, and send summary to eventstream."),
    /**
     * Despite the reference to TMN_RECORD_TIMINGS in the text, no prerequisite is passed, so the
     * prerequisite set is empty.
     */
    TMN_VERBOSE_TIMINGS(
        "Additional to TMN_RECORD_TIMINGS: log verbose timing events to logcat and eventstream."),
    UPLOAD_LEDGER_AND_DIAGNOSTICS_X2("Enable ledger upload and send diagnostics report on X2."),
    UPLOAD_LEDGER_AND_DIAGNOSTICS("Enable ledger upload and send diagnostics report."),
    UPLOAD_SUPPORT_LEDGER("Upload support ledger", "Enable uploading support ledger"),
    UPLOAD_SUPPORT_LEDGER_STREAM("Stream support ledger upload",
        "Enable the streams-based support ledger upload"),
    UPLOAD_X2_WIFI_EVENTS("Upload X2 Wifi Events", "Enable uploading of Wifi-related logcat events from Hodor to EventStream"),
    USE_ACCESSIBLE_PIN_TUTORIAL("Display the accessible PIN tutorial in the secure touch flow."),
    USE_ALTERNATE_SALES_SUMMARY("Uses the alternate sales summary layout for reports"),
    USE_AUTH_WORKFLOW("This will control using the authorize screen workflow instead of the old presenter."),
    USE_AUTOMATIC_GRATUITY("Whether the merchant can apply automatic gratuity to a check in RST."),
    USE_CARD_ON_FILE("Can use Card on File", "Allow storing cards and charging stored cards."),
    /**
     * One string, a DeviceType and a prerequisite. The text is the description, applies(false)
     * returns true, and getRecursivePrereqs returns {USE_CARD_ON_FILE}.
     */
    USE_CARD_ON_FILE_ON_MOBILE("Can use Card on File on mobile", Feature.DeviceType.MOBILE_ONLY, USE_CARD_ON_FILE),
    USE_CASH_OUT_REASON("In AU, 'Cash Out' is not a valid reason for clearing a gift card balance. If this feature flag is OFF, the POS should not show the reason."),
    USE_CUSTOMER_DIRECTORY_WITH_INVOICES("Use Customer Directory with Invoices."),
    USE_DEPOSIT_SETTINGS_CARD_LINKING("Enable viewing the card linking section in the Settings applet > Deposits. This section has been feature flagged starting in 4.83b."),
    USE_DEPOSIT_SETTINGS_DEPOSIT_SCHEDULE("Enable viewing the deposit schedule section in the Settings applet > Deposits. This section has been feature flagged starting in 4.83b."),
    USE_GIFT_CARDS_V2("Allow merchants to use v2 Square gift cards, which are physical gift cards"),
    USE_INVOICE_DEFAULTS_MOBILE("Sync Invoice Defaults with server."),
    USE_ITEM_OPTIONS("Sync Item Options and Values with server."),
    USE_ITEMIZED_PAYMENTS_TUTORIAL("Enable showing the Itemized Payments Tutorial."),
    USE_ITEMS_SEARCH_RST("Enable using item search from RST"),
    USE_ITEMS_TUTORIAL("Enable showing / access to Items Tutorial."),
    USE_LOCAL_PAPER_SIGNATURE_SETTING("Enable sign on printed receipt setting to be at the device level"),
    USE_MAGSTRIPE_ONLY_READERS("Allow magstripe-only reader", ""),
    USE_V2_BLE_STATE_MACHINE("Use new (2/19) BLE connection state machine"),
    USE_V2_CARDREADERS("Use new (Q4 '19) cardreader connection code"),
    USE_V2_PAIRING_SCREEN("Use new workflow driven R12 pairing screen"),
    /**
     * One string plus MOBILE_ONLY, so the text is the description, including the parenthetical.
     */
    USE_ORDER_ENTRY_SCREEN_V2_ANDROID("Use tabs with icons at bottom of order entry screen (RA-36357)", DeviceType.MOBILE_ONLY),
    USE_POS_INTENT_PAYMENTS_TUTORIAL("Enable starting the Payments Tutorial on Library or Favorites for sellers with 'POS' Best Available Product Intent."),
    /**
     * The text is the description and the single prerequisite is BRAN_DISPLAY_API, the same
     * prerequisite that BRAN_DISPLAY_CART_MONITOR_WORKFLOW uses.
     */
    USE_PIN_ON_BRAN("Enable Pin on Bran for markets that support it.", BRAN_DISPLAY_API),
    USE_POWER_BAR_V2("Use Power Bar V2 in RST POS"),
    USE_PRICING_ENGINE("Use Pricing Engine", "Use the Pricing Engine to show and search for discounts based on pricing rules"),
    /**
     * Two strings: "R6" is the name getName() returns and the description is empty.
     */
    USE_R6("R6", ""),
    USE_R12("R12", ""),
    USE_REPORTS_GRANULAR_PERMISSIONS("Use granular permissions for viewing reports."),
    USE_SAFETYNET("Enable SafetyNet", "SafetyNet is a Google Play services for app and device integrity and security."),
    USE_SAME_DAY_DEPOSIT("Whether sellers are able to use same day (scheduled instant) deposit. Currently used for controlling whether they see the 'Same-Day Deposit' help paragraph in the Deposits Report Help page on mobile."),
    USE_SETTINGS_GRANULAR_PERMISSIONS("Use granular permissions for changing settings."),
    USE_SPLIT_TENDER("Use split tender"),
    USE_SEPARATE_QUEUE_FOR_LOCAL_PAYMENTS("Use a unique queue for local payments"),
    USE_TABLE_MANAGEMENT("Enable table management for RST merchants"),
    USE_UPDATED_GUEST_ACCESS("Enable Updated Guest Access", "Hides employee passcode login prompt when in guest mode."),
    USE_BUYER_DISPLAY_SETTINGS_V2_X2("Use V2 of the Buyer Display settings screen on X2. V2 includes a big revamp to the UI, along with support for multiple Bran images."),
    USE_V3_CATALOG("Merchant is migrated to the catalog V3 datastore and can use the V3 API"),
    USE_X2_PAYMENT_WORKFLOWS(
        "Enable the X2 payment workflows, intended to replace most of the logic in X2 monitors."),
    USE_CONFIGURED_BUSINESS_HOURS("Whether end of day can be determined by configured business hours."),
    USE_VIEW_DETAILED_SALES_REPORTS_PERMISSION("Use View Detailed Sales Reports permissions", "Add Basic Sales Report and a new permission for detailed reports"),
    VERIFY_ADDRESS("Validate addresses before requesting a reader"),
    VALIDATE_SESSION_ON_START("Validate multipass session is still valid at app start"),
    VOID_COMP("Void Comp", "Allow sellers to void and comp items"),
    WAIT_FOR_BRAN_X2("Enable Hodor to block the UI and wait for Bran when switching monitor"),
    X2_MONITOR_EMULATOR("Run X2 in the monitor emulator mode."),
    ZERO_ARQC_TEST("Zero ARQC Test", "Start contactless payments for $0"),
    /**
     * Last constant. New constants go before the lone semicolon below, and a comma must be added
     * after this one.
     */
    ZERO_TENDER("Zero Tender", "Use Zero Amount tender in place of $0 cash tender")
    ;

    /**
     * Display name returned by getName(). It is separate from Enum.name(), which always returns
     * the declared identifier and is what valueOf matches.
     */
    private final String name;
    /**
     * Free-text description. Depending on the constructor, it holds the first or the second string
     * argument.
     */
    public final String description;
    /**
     * Device class this feature targets. Every constructor path ends with a non-null value here,
     * because the shorter overloads supply BOTH.
     */
    private final DeviceType deviceType;
    /**
     * The array is stored exactly as received from the varargs call, so it is empty when no
     * prerequisites are listed. Only the recursive walk reads it.
     */
    private final Feature[] prereqs;

    /**
     * Matches constants written as one string plus optional prerequisites.
     */
    Feature(String prettyName, Feature... prereqs) {
      // The single string is passed in the description slot and null in the name slot, which makes
      // the full constructor derive the name from the identifier.
      this(null, prettyName, DeviceType.BOTH, prereqs);
    }

    /**
     * Matches constants that give both a display name and a description.
     */
    Feature(String prettyName, String description, Feature... prereqs) {
      // Forwards both strings unchanged and supplies BOTH as the device type.
      this(prettyName, description, DeviceType.BOTH, prereqs);
    }

    /**
     * Matches constants that give one string and a DeviceType, with optional prerequisites.
     */
    Feature(String prettyName, DeviceType type, Feature... prereqs) {
      // As with the one-string form, the string becomes the description and a null name triggers
      // name derivation.
      this(null, prettyName, type, prereqs);
    }

    /**
     * Every other constructor delegates here. A null prettyName is the signal to build the name
     * from the identifier.
     */
    Feature(String prettyName, String description, DeviceType deviceType,
        Feature... prereqs) {
      this.description = description;
      this.deviceType = deviceType;
      this.prereqs = prereqs;
      // buildPrettyName reads Enum.name(), which the Enum superclass constructor has already set
      // when this body runs. The derived name is therefore available during construction.
      this.name = prettyName == null ? buildPrettyName() : prettyName;
    }

    /**
     * Returns the display name chosen or derived at construction, for example "Reports Applet" for
     * REPORTS_APPLET_MOBILE.
     */
    public String getName() {
      return name;
    }

    /**
     * Used only from the constructor, when no display name is supplied.
     */
    private String buildPrettyName() {
      // Example: DEPOSITS_REPORT becomes "DEPOSITS REPORT" after the replace, and that text is
      // then passed to Strings.forceTitleCase to produce the stored name.
      return Strings.forceTitleCase(this.name().replace('_', ' '));
    }

    /**
     * Returns the stored DeviceType. Callers pass their own isTablet flag to its applies method.
     */
    public DeviceType deviceType() {
      return this.deviceType;
    }

    /**
     * Returns every direct and indirect prerequisite of this feature. Whether any of them is
     * enabled is not checked. A new HashSet is built on each call, so the result is unordered and
     * the caller may modify it.
     */
    public Set<Feature> getRecursivePrereqs() {
      Set<Feature> unfulfilledPrereqs = new HashSet<>();
      // Starts the walk from this feature, with an empty set as the accumulator.
      getRecursivePrereqs(unfulfilledPrereqs, this);
      // The feature itself is never in the result. Prerequisites can only name constants declared
      // earlier, so no chain leads back to it.
      return unfulfilledPrereqs;
    }

    /**
     * Depth-first walk that adds each prerequisite to the shared set before descending into that
     * prerequisite's own array.
     */
    private void getRecursivePrereqs(Set<Feature> recursivePrereqs, Feature feature) {
      // Guards against a null array. With no prerequisites the varargs array is simply empty and
      // the loop does not run.
      if (feature.prereqs != null) {
        for (Feature prereq : feature.prereqs) {
          // Skipping members already collected keeps each feature once and avoids walking a shared
          // branch twice, as happens with CAN_SHOW_ORDER_READER_MENU under
          // REORDER_READER_IN_APP_EMAIL_CONFIRM.
          if (!recursivePrereqs.contains(prereq)) {
            recursivePrereqs.add(prereq);
            // Recursion depth is bounded by the longest prerequisite chain, which is three levels
            // in the current list.
            getRecursivePrereqs(recursivePrereqs, prereq);
          }
        }
      }
    }

    /**
     * Maps a feature to the devices it applies to. Callers supply whether the current device is a
     * tablet, and each constant answers that with applies.
     */
    public enum DeviceType {
      /**
       * Overrides applies to return the isTablet flag unchanged.
       */
      TABLET_ONLY {
        @Override public boolean applies(boolean isTablet) {
          return isTablet;
        }
      },
      /**
       * Overrides applies to return the negation, so it is true only on non-tablet devices.
       */
      MOBILE_ONLY {
        @Override public boolean applies(boolean isTablet) {
          return !isTablet;
        }
      },
      /**
       * Has no body, so it inherits the default applies below.
       */
      BOTH;

      /**
       * Default used by BOTH: returns true whatever isTablet is. TABLET_ONLY and MOBILE_ONLY
       * override it.
       */
      public boolean applies(boolean isTablet) {
        return true;
      }
    }
  }
}
