/*
 * Runs a single payment capture for a charge amount passed in the launching Intent and returns the
 * outcome to the caller as an Activity result. If the Intent carries a non-empty earlier charge
 * response, the screen only shows that response and closes. Otherwise every panel (payment options
 * with card-reader status, manual card entry, cash, check, confirmation, error, signature) is
 * built in code, hidden and later found by tag, and hideViews plus one setVisibility call switches
 * between them. Control runs initPayPal, setMerchant, merchantSuccess (fresh invoice, options
 * panel), a chosen panel, showVerifyPayment, processPayment, then paymentSucceeded, which either
 * asks for a signature or goes straight to paymentSuccess. The PayPal Here SDK callbacks and the
 * UI share _paymentType, _response and the transaction fields, which getJSONResponse turns into
 * the returned JSON.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.presenter.AppFunctions;
import com.evribex.presenter.AppLayout;
import com.evribex.presenter.AppUIStyles;
import com.evribex.presenter.CanvasField;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.ManualEntryCardData;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.domain.SDKSignatureScreenOptions;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SDK listener interfaces so the same instance gets reader connect/disconnect
 * events (registered in initPayPal) and card read events (registered in merchantSuccess and again
 * on every onResume, removed on onPause and stopPayPal).
 */
public class CapturePaymentActivity extends Activity implements CardReaderListener, CardReaderConnectionListener {

    /**
     * Intent extra keys shared with the caller: the amount is read as a double that defaults to 0,
     * the entry ID is echoed back unchanged in the result, and the response extra is both an input
     * (non-empty means show-only mode) and the key under which paymentSuccess returns the new
     * JSON.
     */
    public static final String BND_CHARGE_AMOUNT = "ChargeAmount";
    public static final String BND_CHARGE_ENTRY_ID = "ChargeEntryID";
    public static final String BND_CHARGE_RESPONSE = "ChargeResponse";
    public static final String BND_CHARGE_TOKEN = "ChargeToken";

    /**
     * JSON keys written by getJSONResponse and read back by parsePaymentInfo, so a response
     * returned by this screen can be passed in again and shown; renaming one side breaks the
     * other.
     */
    public static final String JSON_TRANS_AMT = "Trans Amount";
    public static final String JSON_TRANS_MEMO = "Trans Memo";
    public static final String JSON_TRANS_TIME = "Trans Time";
    public static final String JSON_TRANS_TYPE = "Trans Type";
    public static final String JSON_TRANS_TENDER_ID = "TenderId";
    public static final String JSON_PROCESSOR = "Processor";
    public static final String JSON_INVOICE = "Invoice";
    public static final String JSON_TRANSACTION_ID = "TransactionId";
    public static final String JSON_CORRELATION_ID = "CorrelationId";

    private static final String TAG = "CapturePaymentActivity";

    /**
     * NUMBER_INPUT gives a digits-only keypad for card, CVC and zip fields; DECIMAL_INPUT adds
     * sign and decimal point and is used only for the cash-collected field.
     */
    private static final int NUMBER_INPUT = InputType.TYPE_CLASS_NUMBER;
    private static final int DECIMAL_INPUT = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;

   /**
    * Fixed for the activity's life once onCreate reads it; drives the invoice total, the titles,
    * the default cash value and the change-due math.
    */
   private double _chargeAmount = 0;
   private String _entryID = "";
   /**
    * Null until a panel is chosen; showPaymentOptions sets CardReader once the merchant loads, and
    * the manual, cash and check views overwrite it. showPaymentType treats null as "nothing
    * selected" and cancels the screen.
    */
   private TransactionManager.PaymentType _paymentType = null;
    /**
     * Computed in onCreate as the shorter display side minus four spacings; every panel, title and
     * signature size derives from it, with _spacing as the padding unit in pixels.
     */
    private int _viewWidth = 0;
    private int _spacing = 20;
    /**
     * Filled from the transaction record in paymentSucceeded and copied into the result JSON by
     * getJSONResponse.
     */
    private String _invoiceNumber = "";
    private String _transID = "";
    private String _corrID = "";
    private String _memo = "";
    /**
     * Initial text is overwritten by paymentSucceeded, which always runs before paymentSuccess on
     * both the direct and the signature path.
     */
    private String _transTime = "Fri, 02 Jan 2015 21:42:32 Z";
    /**
     * At most one progress dialog is referenced at a time; showProgress always clears the previous
     * one first.
     */
    private ProgressDialog _progress = null;
    /**
     * Non-null only after processPayment succeeds; saveSignatureAndComplete needs it for
     * finalizePayment, and showPaymentType uses it to return to the signature panel instead of a
     * payment panel.
     */
    private TransactionManager.PaymentResponse _response = null;

    public static final String STATUS_TEXT_SEARCHING = "Looking for card reader, please wait...";

    /**
     * Codes passed to updateReaderStatus: FOUND and BAD_READ show the connected-reader image,
     * NOT_FOUND and LOOKING show the plain card image.
     */
    private static final int READER_STATUS_NOT_FOUND = 0;
    private static final int READER_STATUS_FOUND = 1;
    private static final int READER_STATUS_LOOKING = 2;
    private static final int READER_STATUS_BAD_READ = 3;

    private static final String READER_STATUS_TEXT_NOT_FOUND = "Please connect card reader...";
    private static final String READER_STATUS_TEXT_FOUND = "Card reader connected, please swipe...";
    private static final String READER_STATUS_TEXT_LOOKING = STATUS_TEXT_SEARCHING;
    private static final String READER_STATUS_TEXT_BAD_READ = "Card swipe failed, please try again...";

    // Tags used to find the dynamically created views
    public static final int VIEWID_PAYMENT_OPTIONS = View.generateViewId();
    /**
     * The ids come from View.generateViewId, so they never clash with other generated ids. They
     * are used mostly as tags: setTag boxes the int and findViewWithTag matches by equals.
     * VIEWID_STATUS_IMAGE and VIEWID_SIGNATURE_VIEW are also set as real view ids, and
     * VIEWID_PAYMENT_TYPE_BUTTONS tags several button bars, which works only because each lookup
     * starts from its own panel.
     */
    public static final int VIEWID_MANUAL_PAYMENT = View.generateViewId();
    public static final int VIEWID_CASH_PAYMENT = View.generateViewId();
    public static final int VIEWID_CHECK_PAYMENT = View.generateViewId();
    public static final int VIEWID_VERIFY_PAYMENT = View.generateViewId();
    public static final int VIEWID_CHANGE_DUE = View.generateViewId();
    public static final int VIEWID_CASH_COLLECTED = View.generateViewId();
    public static final int VIEWID_MEMO = View.generateViewId();
    public static final int VIEWID_CARD_NUMBER = View.generateViewId();
    public static final int VIEWID_EXP_DATE = View.generateViewId();
    public static final int VIEWID_CSC_NUMBER = View.generateViewId();
    public static final int VIEWID_ZIP_CODE = View.generateViewId();
    public static final int VIEWID_PAYMENT_TYPE_BUTTONS = View.generateViewId();
    public static final int VIEWID_PAYMENT_TYPE_NEXT = View.generateViewId();
    public static final int VIEWID_STATUS_TEXT = View.generateViewId();
    public static final int VIEWID_STATUS_IMAGE = View.generateViewId();
    public static final int VIEWID_STATUS_IMAGE_FOUND = View.generateViewId();
    public static final int VIEWID_STATUS_DETAILS = View.generateViewId();
    public static final int VIEWID_PAYMENT_DETAILS_MESSAGE = View.generateViewId();
    public static final int VIEWID_PAYMENT_DETAILS_AMOUNT = View.generateViewId();
    public static final int VIEWID_PAYMENT_DETAILS = View.generateViewId();
    public static final int VIEWID_PAYMENT_ERROR = View.generateViewId();
    public static final int VIEWID_PAYMENT_ERROR_MESSAGE = View.generateViewId();
    public static final int VIEWID_CAPTURE_SIGNATURE = View.generateViewId();
    public static final int VIEWID_SIGNATURE_VIEW = View.generateViewId();
    public static final int VIEWID_ERROR_OK = View.generateViewId();

    /**
     * Shared formatter for the expiry button label; month 0-based index 6 becomes "07", giving a
     * label such as "07/27", from which processPayment strips the slash to get the MMyy form
     * "0727".
     */
    private static final DateFormat MM_YY = new SimpleDateFormat("MM/yy", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);

        // All sizes below are fixed pixel values taken once from the current display, so the
        // orientation is locked before they are measured.
        AppFunctions.lockScreenOrientation(this);

        setTitle("");

        // Get the extras from the intent
        _chargeAmount = getIntent().getExtras().getDouble(BND_CHARGE_AMOUNT, 0);
        // getExtras() must be non-null, and the response extra must be present (even if empty)
        // because it is trimmed below without a null check.
        _entryID = getIntent().getExtras().getString(BND_CHARGE_ENTRY_ID);
        String chargeResponse = getIntent().getExtras().getString(BND_CHARGE_RESPONSE);

        // Set the sizes to make this screen look good
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses the shorter side so the layout fits either orientation: a 1080x1920 display gives
        // 1080, minus 4 x 20 = 1000 pixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        _viewWidth = displayMetrics.widthPixels;
        if (_viewWidth > displayMetrics.heightPixels) {
            _viewWidth = displayMetrics.heightPixels;
        }
        _viewWidth -= _spacing * 4;

        // The ScrollView root
        ScrollView scrollView = new ScrollView(this);
        // Centres the column: with width 1080 and view width 1000 the padding is (1080 - 1000) / 2
        // = 40 pixels on each side.
        int extraSpace = (displayMetrics.widthPixels - _viewWidth) / 2;
        scrollView.setPadding(extraSpace, _spacing, extraSpace, _spacing);
        scrollView.setFillViewport(true);
        // TableRow.LayoutParams serves here only as a plain width/height holder; width is the
        // computed column width.
        TableRow.LayoutParams svParms = new TableRow.LayoutParams();
        svParms.width = _viewWidth;
        svParms.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Create our one and only LinearLayout
        LinearLayout liln = new LinearLayout(this);
        liln.setOrientation(LinearLayout.VERTICAL);

        // Add the views to the LinearLayout
        if (chargeResponse.trim().length() > 0) {

            liln.addView(createPaymentInfo(chargeResponse));

        } else {

            // Panel order only fixes vertical position, since one panel is visible at a time; the
            // options panel starts visible and the rest start GONE. initPayPal runs only after all
            // panels exist, because its merchant callbacks look the panels up by tag.
            liln.addView(createPaymentOptions());
            liln.addView(createManualPayment());
            liln.addView(createCash());
            liln.addView(createCheck());
            liln.addView(createVerifyPayment());
            liln.addView(createPaymentError());
            liln.addView(createSignature());

            // Get the party started
            initPayPal();
        }

        // Finish the LinearLayout external padding
        liln.setPadding(0, 0, 0, 0);

        // The single column gets the fixed width computed above, inside the padded ScrollView.
        liln.setLayoutParams(svParms);
        scrollView.addView(liln);
        liln.setGravity(Gravity.CENTER);

        // Transparent background view
        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        // A transparent view the size of the whole display sits under the ScrollView in the
        // FrameLayout, making the frame fill the screen whatever the column height.
        layoutParms.width = displayMetrics.widthPixels;
        layoutParms.height = displayMetrics.heightPixels;
        View blackView = new View(this);
        blackView.setBackgroundColor(Color.TRANSPARENT);
        blackView.setLayoutParams(layoutParms);

        // Bundle everything into a FrameLayout
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(blackView);
        frameLayout.addView(scrollView);

        setContentView(frameLayout);
    }

    /**
     * Clears any dialog still referenced before showing the new one, so overlapping async steps
     * never leave an older dialog behind.
     */
    private void showProgress(final String message) {

        hideProgress();

        _progress = ProgressDialog.show(this, null, message, false);

    }

    /**
     * Hides and forgets the dialog; once the field is null, further calls do nothing, which is why
     * callbacks and handlers can call it freely.
     */
    private void hideProgress() {

        if (_progress != null) {
            _progress.hide();
            _progress = null;
        }

    }

    /**
     * Registers for reader connect/disconnect events and points the SDK at the environment
     * configured in AppEnvironment, then starts the async merchant login; card read events are
     * registered only after that login succeeds.
     */
    private void initPayPal() {

        Logger.logDebug("initPayPal", TAG);

        PayPalHereSDK.getCardReaderManager().registerCardReaderConnectionListener(CapturePaymentActivity.this);
        PayPalHereSDK.setServerName(AppEnvironment.getInstance().getPaymentIntegration().getEnvironment());

        setMerchant();

    }

    /**
     * Reverses initPayPal and merchantSuccess: both listeners are removed and audio-jack
     * monitoring ends. resetPayPal still runs afterwards, so a new empty-progress invoice is
     * started even while stopping.
     */
    private void stopPayPal() {

        Logger.logDebug("stopPayPal", TAG);

        PayPalHereSDK.getCardReaderManager().unregisterCardReaderListener(this);
        PayPalHereSDK.getCardReaderManager().unregisterCardReaderConnectionListener(this);
        PayPalHereSDK.getCardReaderManager().endAudioJackMonitoring();

        resetPayPal();

    }

    /**
     * Cancels whatever payment the SDK holds, then begins a new one for a one-line invoice: one
     * item of _chargeAmount with quantity 1. BigDecimal.valueOf uses the double's shortest decimal
     * text, so 12.5 becomes exactly 12.5 rather than a long binary expansion.
     */
    private void resetPayPal() {

        Logger.logDebug("resetPayPal", TAG);

        TransactionManager transactionManager = PayPalHereSDK.getTransactionManager();
        transactionManager.cancelPayment();

        Invoice invoice = DomainFactory.newEmptyInvoice();
        BigDecimal total = BigDecimal.valueOf(_chargeAmount);
        String code = "(via Canvas)";
        String item = "(via Canvas)";

        invoice.addItem(DomainFactory.newInvoiceItem(code, item, total), BigDecimal.valueOf(1.0));

        // Each query method of this controller returns null and each event method is empty, so the
        // SDK gets no tip, signature-screen, receipt or current-activity input from here.
        transactionManager.beginPayment(invoice, new TransactionController() {

            @Override
            public TipPromptOptions shouldPromptForTips() { return null; }

            @Override
            public void onTokenExpired(final Activity activity, final TokenExpirationHandler tokenExpirationHandler) { }

            @Override
            public TransactionControlAction onPreAuthorize(final Invoice invoice, final String authorizeUrl) { return null; }

            @Override
            public void onPostAuthorize(final boolean result) { }

            @Override
            public SDKSignatureScreenOptions getSignatureScreenOpts() { return null; }

            @Override
            public SDKReceiptScreenOptions getReceiptScreenOptions() { return null; }

            @Override
            public void onUserPaymentOptionSelected(final PaymentOption paymentOption) { }

            @Override
            public void onUserRefundOptionSelected(final PaymentOption cardReaderPaymentOption) { }

            @Override
            public Activity getCurrentActivity() { return null; }

            @Override
            public void onReaderDisplayUpdated(final PresentedReaderDisplay presentedReaderDisplay) { }

            @Override
            public void onContactlessReaderTimeout(final Activity activity, final ContactlessReaderTimeoutOptionsHandler contactlessReaderTimeoutOptionsHandler) { }

            @Override
            public void onReadyToCancelTransaction(final CancelTransactionReason cancelTransactionReason) { }

            @Override
            public void onPrintRequested(final Activity activity, final Invoice invoice) { }

            @Override
            public Bitmap provideSignatureBitmap() { return null; }
        });

    }

    /**
     * Shows a progress dialog, then hands the stored integration token to the SDK, which resolves
     * the merchant asynchronously; both outcomes hide the dialog before routing to merchantSuccess
     * or merchantFailed.
     */
    private void setMerchant() {

        Logger.logDebug("setMerchant", TAG);

        showProgress("Obtaining merchant information...");

        String token = AppEnvironment.getInstance().getPaymentIntegration().getToken();

        PayPalHereSDK.setCredentials(new OAuthCredentials(token, null, null),     // Credential to reuse for obtaining a valid merchant
                new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>() {

                    @Override
                    public void onSuccess(Merchant merchant) {

                        hideProgress();

                        merchantSuccess(merchant);
                    }

                    @Override
                    public void onError(PPError<MerchantManager.MerchantErrors> error) {

                        hideProgress();

                        merchantFailed(error);
                    }
                });

    }

    /**
     * Order matters: audio-jack monitoring and the card read listener are set up first, then
     * resetPayPal opens a payment for the charge, and only then is the options panel shown
     * (setting _paymentType to CardReader) so a swipe can be taken.
     */
    private void merchantSuccess(Merchant merchant) {

        Logger.logDebug("merchantSuccess", TAG);

        PayPalHereSDK.getCardReaderManager().startAudioJackMonitoring();   // Tells SDK to start support for magnetic reader
        PayPalHereSDK.getCardReaderManager().registerCardReaderListener(this);     // tells SDK to send back the response of read card

        resetPayPal();

        showPaymentOptions();

    }

    /**
     * Without a merchant no payment is possible, so the error panel's OK button is rewired from
     * cancelVerify to close the screen with RESULT_CANCELED before the error is shown.
     */
    private void merchantFailed(PPError error) {

        Logger.logAlways("merchantFailed", TAG);

        LinearLayout pe = (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_PAYMENT_ERROR);
        Button okButton = (Button)pe.findViewWithTag(VIEWID_ERROR_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                hideProgress();
                finish();
            }
        });

        showPaymentError(error);

    }

    /**
     * Routes by _paymentType: cash, cheque and any other type (the card-reader swipe) go through
     * processPayment with just the type, while manual entry builds card data from the form. The
     * shared handler hides the progress dialog before calling paymentSucceeded or paymentFailed.
     */
    private void processPayment() {

        Logger.logDebug("processPayment", TAG);

        showProgress("Processing payment...");

        TransactionManager transactionManager = PayPalHereSDK.getTransactionManager();
        MerchantManager merchantManager = PayPalHereSDK.getMerchantManager();
        merchantManager.getActiveMerchant();

        DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> responseHandler =
                new DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>() {

                    @Override
                    public void onSuccess(TransactionManager.PaymentResponse response) {

                        hideProgress();

                        paymentSucceeded(response);
                    }

                    @Override
                    public void onError(PPError<TransactionManager.PaymentErrors> error) {

                        hideProgress();

                        paymentFailed(error);
                    }
                };     // Anonymous object to handle the response

        if (_paymentType == TransactionManager.PaymentType.Cash) {

            transactionManager.processPayment(_paymentType, null, responseHandler);

        } else if (_paymentType == TransactionManager.PaymentType.Cheque) {

            // _memo is cleared before a cheque payment; getJSONResponse writes whatever _memo
            // holds at that point.
            _memo = "";
            transactionManager.processPayment(_paymentType, null, responseHandler);

        } else if (_paymentType == TransactionManager.PaymentType.UnencryptedCreditCard) {

            // The Tags we need
            LinearLayout ll =  (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_MANUAL_PAYMENT);
            // Field lookups are scoped to the manual panel, which is the only panel holding these
            // tags.
            EditText cardNum = (EditText)ll.findViewWithTag(VIEWID_CARD_NUMBER);
            EditText cscNum = (EditText)ll.findViewWithTag(VIEWID_CSC_NUMBER);
            EditText zipCode = (EditText)ll.findViewWithTag(VIEWID_ZIP_CODE);
            Button expDate = (Button)ll.findViewWithTag(VIEWID_EXP_DATE);

            // The exp date, with the "/" removed to get MMyy
            String ed = expDate.getText().toString();
            // getText returns the chosen label, not the MM/YY hint, so an expiry that was never
            // picked yields an empty string here; a picked "07/27" becomes "0727".
            ed = ed.replace("/","");

            // Set it up
            ManualEntryCardData cardData = DomainFactory.newManualEntryCardData(cardNum.getText().toString(), ed,
                    cscNum.getText().toString(), zipCode.getText().toString());
            // The zip code is passed to the factory and also set explicitly as the postal code on
            // the card data.
            cardData.setPostalCode(zipCode.getText().toString());

            transactionManager.processPayment(cardData, null, responseHandler);

        } else {

            transactionManager.processPayment(_paymentType, null, responseHandler);

        }

    }

    /**
     * Stores the response and copies the IDs, date and invoice ID into fields for the result JSON.
     * A signature is asked for only when the SDK requires one and the tender is a card; for
     * example a cash payment that the SDK flags as needing a signature still goes straight to
     * paymentSuccess.
     */
    private void paymentSucceeded(TransactionManager.PaymentResponse response) {

        Logger.logDebug("paymentSucceeded", TAG);

        _response = response;

        _transID = response.getTransactionRecord().getTransactionId();
        _corrID = response.getTransactionRecord().getCorrelationId();
        _transTime = response.getTransactionRecord().getTransactionDate().toString();
        _invoiceNumber = response.getTransactionRecord().getInvoice().getId();

        if (response.getIsSignatureRequiredToFinalize() && signatureNeeded(_paymentType)) {
            paymentFinalize();
        } else {
            paymentSuccess();
        }

    }

    /**
     * Only the two card tenders (reader swipe and manual entry) can be signed; cash, cheque and
     * null return false.
     */
    private boolean signatureNeeded(TransactionManager.PaymentType type) {

        Logger.logDebug("signatureNeeded", TAG);

        if (type == TransactionManager.PaymentType.CardReader ||
            type == TransactionManager.PaymentType.UnencryptedCreditCard) {

            return true;
        }

        return false;
    }

    /**
     * Clears the screen and, once a tender was chosen, opens a fresh payment so the user can retry
     * from the error panel, then shows the SDK error text.
     */
    private void paymentFailed(PPError error) {

        hideViews();

        if (_paymentType != null) {
            resetPayPal();
        }

        showPaymentError(error);

    }

    private void payNow() {

        Logger.logDebug("payNow", TAG);

        processPayment();

    }

    /**
     * Signature capture is the only finalisation step; completion continues from the signature
     * panel's OK button in saveSignatureAndComplete.
     */
    private void paymentFinalize() {

        Logger.logDebug("paymentFinalize", TAG);

        showSignature();

    }

    /**
     * Refuses to finalise until the drawing surface has been marked dirty and yields a bitmap; in
     * that case only a message box appears and no progress dialog or SDK call is made. Otherwise
     * the signature bitmap is sent with the stored transaction record, and success finishes the
     * screen while failure resets and shows the error.
     */
    private void saveSignatureAndComplete() {

        LinearLayout capSig = (LinearLayout)findViewById(android.R.id.content).findViewWithTag(VIEWID_CAPTURE_SIGNATURE);
        DrawableFieldView dfv = (DrawableFieldView)capSig.findViewWithTag(VIEWID_SIGNATURE_VIEW);
        Bitmap sigBit = dfv.getBitmap();

        if (!dfv.isSurfaceDirty() || sigBit == null) {

            String title = "Signature Required";
            String msg = "Signature is required to complete this transaction";
            String okButt = "OK";

            AppFunctions.showMessage(this, title, msg, okButt, null);

            return;
        }

        showProgress("Finalizing payment...");

        PayPalHereSDK.getTransactionManager().finalizePayment(_response.getTransactionRecord(), sigBit,
                new DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>() {

                    @Override
                    public void onSuccess(TransactionManager.PaymentResponse paymentResponse) {

                        hideProgress();

                        paymentSuccess();
                    }

                    @Override
                    public void onError(PPError<TransactionManager.PaymentErrors> ppError) {

                        hideProgress();

                        paymentFailed(ppError);
                    }
                }
        );

    }

    /**
     * Clearing also resets the dirty flag, so saveSignatureAndComplete demands a fresh signature
     * afterwards.
     */
    private void clearSignature() {

        LinearLayout capSig = (LinearLayout)findViewById(android.R.id.content).findViewWithTag(VIEWID_CAPTURE_SIGNATURE);
        DrawableFieldView dfv = (DrawableFieldView)capSig.findViewWithTag(VIEWID_SIGNATURE_VIEW);

        dfv.clearAndSetClean();

    }

    /**
     * Returns RESULT_OK with the entry ID and amount echoed back plus the JSON summary; the SDK is
     * stopped before finish so no listener outlives the screen.
     */
    private void paymentSuccess() {

        Logger.logDebug("paymentSuccess", TAG);

        Intent intResult = new Intent();
        intResult.putExtra(BND_CHARGE_ENTRY_ID, _entryID);
        intResult.putExtra(BND_CHARGE_AMOUNT, _chargeAmount);
        intResult.putExtra(BND_CHARGE_RESPONSE, getJSONResponse());
        setResult(RESULT_OK, intResult);
        stopPayPal();

        hideProgress();

        finish();

    }

    /**
     * Builds the show-only text from four keys; JSONObject.get throws for a missing key, so the
     * text stops at the first missing one. For example a response with Invoice but no Trans Amount
     * shows only the invoice block, and unparseable text shows nothing.
     */
    private String parsePaymentInfo(String responseStr) {

        Logger.logDebug("parsePaymentInfo", TAG);

        String payInfo = "";

        try {

            JSONObject response = new JSONObject(responseStr);

            // The Invoice Number
            payInfo = "\nPayPal Invoice:\n" + response.get(JSON_INVOICE);

            // The Amount
            payInfo += "\n\nAmount:\n" + response.get(JSON_TRANS_AMT);

            // Trans Time
            payInfo += "\n\nDate/Time:\n" + response.get(JSON_TRANS_TIME);

            // Trans Type
            payInfo += "\n\nType:\n" + response.get(JSON_TRANS_TYPE);

            payInfo += "\n";

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payInfo;
    }

    /**
     * Writes the processor, IDs, formatted amount, time, tender and memo. "#0.00" always gives two
     * decimals and at least one integer digit: 5 becomes "$5.00", 0.5 becomes "$0.50", and -3.456
     * becomes "$-3.46" because the minus sign follows the dollar sign. A JSONException returns an
     * empty string and skips the metrics event.
     */
    private String getJSONResponse() {

        Logger.logDebug("getJSONResponse", TAG);

        JSONObject j = new JSONObject();
        String typeString;
        try {
            j.put(JSON_PROCESSOR, "PayPal");
            j.put(JSON_INVOICE, _invoiceNumber);
            j.put(JSON_TRANSACTION_ID, _transID);
            j.put(JSON_CORRELATION_ID, _corrID);

            DecimalFormat nf = new DecimalFormat("#0.00");
            nf.setNegativePrefix("-");
            nf.setNegativeSuffix("");

            j.put(JSON_TRANS_AMT, "$" + nf.format(_chargeAmount));
            j.put(JSON_TRANS_TIME, _transTime);

            // Any tender other than cash or cheque, including the reader swipe, manual entry and
            // null, is reported as "Credit Card".
            typeString = "Credit Card";
            if (_paymentType == TransactionManager.PaymentType.Cash) {
                typeString = "Cash";
            } else if (_paymentType == TransactionManager.PaymentType.Cheque) {
                typeString = "Check";
            }

            j.put(JSON_TRANS_TYPE, typeString);
            j.put(JSON_TRANS_MEMO, _memo);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        HashMap<String, String> extraAttr = new HashMap<String, String>();
        extraAttr.put(JSON_PROCESSOR, "PayPal");
        extraAttr.put(JSON_TRANS_TYPE, typeString);
        // The metrics event fires on every call, carrying only the processor and tender type, not
        // amounts or IDs.
        CanvasMetrics.sendEventWithParameters("Payment_Captured", extraAttr);

        return j.toString();
    }

    /**
     * Hides all seven panels of the payment flow; the keyboard is dismissed both before and after
     * so a field losing focus during the hide cannot leave it open.
     */
    private void hideViews() {

        Logger.logDebug("hideViews", TAG);

        hideKeyboard();

        findViewById(android.R.id.content).findViewWithTag(VIEWID_MANUAL_PAYMENT).setVisibility(View.GONE);
        findViewById(android.R.id.content).findViewWithTag(VIEWID_CASH_PAYMENT).setVisibility(View.GONE);
        findViewById(android.R.id.content).findViewWithTag(VIEWID_CHECK_PAYMENT).setVisibility(View.GONE);
        findViewById(android.R.id.content).findViewWithTag(VIEWID_PAYMENT_OPTIONS).setVisibility(View.GONE);
        findViewById(android.R.id.content).findViewWithTag(VIEWID_VERIFY_PAYMENT).setVisibility(View.GONE);
        findViewById(android.R.id.content).findViewWithTag(VIEWID_PAYMENT_ERROR).setVisibility(View.GONE);
        findViewById(android.R.id.content).findViewWithTag(VIEWID_CAPTURE_SIGNATURE).setVisibility(View.GONE);

        hideKeyboard();

    }

    /**
     * The type is set before the switch so that showPaymentType, reached from later Back presses,
     * returns here; updateManual sets the Next button state for whatever the fields already hold.
     */
    private void showManualView() {

        Logger.logDebug("showManualView", TAG);

        _paymentType = TransactionManager.PaymentType.UnencryptedCreditCard;

        hideViews();

        updateManual();

        findViewById(android.R.id.content).findViewWithTag(VIEWID_MANUAL_PAYMENT).setVisibility(View.VISIBLE);

    }

    /**
     * Next is enabled only when the CVC has at least 3 characters, the zip has exactly 5, and the
     * card has more than 12 digits once non-digits are removed. For example 16 digits, CVC "123"
     * and zip "12345" enable it, while a 4-digit zip does not.
     */
    private void updateManual() {

        Logger.logDebug("updateManual", TAG);

        LinearLayout ll =  (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_MANUAL_PAYMENT);
        EditText cardNum = (EditText)ll.findViewWithTag(VIEWID_CARD_NUMBER);
        EditText cscNum = (EditText)ll.findViewWithTag(VIEWID_CSC_NUMBER);
        EditText zipCode = (EditText)ll.findViewWithTag(VIEWID_ZIP_CODE);

        String cardNumStr = cardNum.getText().toString().replaceAll("[^0-9]", "");
        boolean enabled = cscNum.getText().toString().length() > 2;
        enabled = enabled && zipCode.getText().toString().length() == 5;
        enabled = enabled && (cardNumStr.length() > 12);

        Button nextButton = getNextButton(ll);
        nextButton.setEnabled(enabled);

    }

    /**
     * Looks inside the given panel for its button bar and then for the Next button, since the bar
     * tag is reused on other panels.
     */
    private Button getNextButton(LinearLayout ll) {

        Logger.logDebug("getNextButton", TAG);

        RelativeLayout rl = (RelativeLayout)ll.findViewWithTag(VIEWID_PAYMENT_TYPE_BUTTONS);
        return (Button)rl.findViewWithTag(VIEWID_PAYMENT_TYPE_NEXT);
    }

    private void showCashView() {

        Logger.logDebug("showCashView", TAG);

        hideViews();

        _paymentType = TransactionManager.PaymentType.Cash;

        updateChangeDue();

        findViewById(android.R.id.content).findViewWithTag(VIEWID_CASH_PAYMENT).setVisibility(View.VISIBLE);

    }

    /**
     * Change due is collected cash minus the charge, floored at zero: a charge of 12.50 with 20
     * collected shows 7.50, and 10 collected shows 0. It runs after every edit through CashWatcher
     * and whenever the cash view opens.
     */
    private void updateChangeDue() {

        Logger.logDebug("updateChangeDue", TAG);

        LinearLayout ll =  (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_CASH_PAYMENT);
        EditText cashCollected = (EditText)ll.findViewWithTag(VIEWID_CASH_COLLECTED);
        TextView changeDue = (TextView)ll.findViewWithTag(VIEWID_CHANGE_DUE);

        double cashMinusTotal = getCashCollectedAmount(cashCollected) - _chargeAmount;
        if (cashMinusTotal < 0) {
           cashMinusTotal = 0;
        }

        changeDue.setText(CalculationUpdater.getCurrencyFormat().format(cashMinusTotal));

    }

    /**
     * Used as the "back" target from the confirmation and error panels. With no tender chosen it
     * cancels and finishes; once a payment has succeeded it returns to the signature panel;
     * otherwise it reopens the panel for the current tender, with CardReader mapping to the
     * options panel.
     */
    private void showPaymentType() {

        Logger.logDebug("showPaymentType", TAG);

        if (_paymentType == null) {

            // If there was no payment type then resign from the payment capture
            setResult(RESULT_CANCELED);
            hideProgress();
            finish();
            return;
        }

        hideViews();

        if (_response != null) {

            showSignature();

        } else {

            if (_paymentType == TransactionManager.PaymentType.Cash) {

                showCashView();

            } else if (_paymentType == TransactionManager.PaymentType.Cheque) {

                showCheckView();

            } else if (_paymentType == TransactionManager.PaymentType.CardReader) {

                showPaymentOptions();

            } else if (_paymentType == TransactionManager.PaymentType.UnencryptedCreditCard) {

                showManualView();

            }

        }
    }

    /**
     * Sets the cheque tender so confirmation and processing treat the next payment as a cheque.
     */
    private void showCheckView() {

        Logger.logDebug("private void showCheckView() {\n", TAG);

        hideViews();

        _paymentType = TransactionManager.PaymentType.Cheque;

        findViewById(android.R.id.content).findViewWithTag(VIEWID_CHECK_PAYMENT).setVisibility(View.VISIBLE);

    }

    // Show payment type
    private void showPaymentOptions() {

        // The options panel doubles as the swipe-waiting screen, so opening it resets the tender
        // to CardReader; the Back arrows on the manual, cash and check panels also land here.
        Logger.logDebug("showPaymentOptions", TAG);

        hideViews();

        _paymentType = TransactionManager.PaymentType.CardReader;

        findViewById(android.R.id.content).findViewWithTag(VIEWID_PAYMENT_OPTIONS).setVisibility(View.VISIBLE);

    }

    // Verify info and expedite payment
    private void showVerifyPayment() {

        Logger.logDebug("showVerifyPayment", TAG);

        LinearLayout llVerify = (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_VERIFY_PAYMENT);

        String tenderType = "credit card";

        if (_paymentType == TransactionManager.PaymentType.Cash) {

            tenderType = "cash";
            LinearLayout llCash = (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_CASH_PAYMENT);
            EditText cashCollected = (EditText)llCash.findViewWithTag(VIEWID_CASH_COLLECTED);
            double cash = getCashCollectedAmount(cashCollected);

            if (cash < _chargeAmount) {

                String title = "Insufficient Funds";
                String message = "You need to collect the full amount to process a cash payment";
                AppFunctions.showMessage(this, title, message, "OK", null);

                return;
            }

        } else if (_paymentType == TransactionManager.PaymentType.Cheque) {

            tenderType = "check";

        } else if (_paymentType == TransactionManager.PaymentType.UnencryptedCreditCard) {

            if (!verifyCardNumber()) {

                String title = "Invalid Card Number";
                String message = "The credit card number entered is invalid, please re-enter and try again";
                AppFunctions.showMessage(this, title, message, "OK", null);

                return;
            }
        }

        String paymentMessage = "You are about to process a " + tenderType + " payment in the amount of:";

        TextView tv;
        tv = (TextView)llVerify.findViewWithTag(VIEWID_PAYMENT_DETAILS_MESSAGE);
        tv.setText(paymentMessage);

        // Passing false leaves out the "Total: " prefix, so the label shows just the formatted
        // amount.
        String amountMessage = getTotalString(false);
        tv = (TextView)llVerify.findViewWithTag(VIEWID_PAYMENT_DETAILS_AMOUNT);
        tv.setText(amountMessage);

        String payMessage = "If you wish to process the payment now please tap \"Pay Now\"";
        tv = (TextView)llVerify.findViewWithTag(VIEWID_PAYMENT_DETAILS);
        tv.setText(payMessage);

        hideViews();

        llVerify.setVisibility(View.VISIBLE);

    }

    /**
     * Converts the field text through CanvasField.getCurrencyDouble, so both the formatted and the
     * plain-number forms set by the focus listener can be read.
     */
    private double getCashCollectedAmount (EditText cashField) {

        final String collectedStr = cashField.getText().toString();

        return CanvasField.getCurrencyDouble(collectedStr);
    }

    private void showSignature() {

        // Any leftover progress dialog is removed before the signature panel appears.
        hideProgress();

        hideViews();

        findViewById(android.R.id.content).findViewWithTag(VIEWID_CAPTURE_SIGNATURE).setVisibility(View.VISIBLE);

    }

    /**
     * Logs every error detail, then shows the user only the detailed message with the detail code
     * in parentheses, for example "Declined (X)". A null detailed message stays null and becomes
     * the generic text in the String overload.
     */
    private void showPaymentError(PPError error) {

        String developerError = "PayPal Error:\n";

        developerError += error.getDetailedMessage() + "\n";
        developerError += error.getDetailErrorCode() + "\n";
        developerError += error.getDeveloperErrorMessage() + "\n";
        developerError += error.getErrorCode() + "";

        Logger.logAlways(developerError, TAG);

        String detMes = error.getDetailedMessage();
        if (detMes != null) {
            detMes = error.getDetailedMessage() + " (" + error.getDetailErrorCode() + ")";
        }

        showPaymentError(detMes);

    }

    /**
     * A null or blank message is replaced by a generic retry text so the error panel never shows
     * its placeholder.
     */
    private void showPaymentError(String message) {

        Logger.logDebug("showPaymentError", TAG);

        hideProgress();

        hideViews();

        LinearLayout ll;
        ll = (LinearLayout)findViewById(android.R.id.content).findViewWithTag(VIEWID_PAYMENT_ERROR);

        if (message == null ||
            message.trim().length() == 0) {

            message = "Unknown payment error, please try again.";
        }

        TextView tv;
        tv = (TextView)ll.findViewWithTag(VIEWID_PAYMENT_ERROR_MESSAGE);
        tv.setText(message);

        ll.setVisibility(View.VISIBLE);

    }

    /**
     * Passes the raw field text; CreditCardValidation strips non-digits itself.
     */
    private boolean verifyCardNumber() {

        Logger.logDebug("verifyCardNumber", TAG);

        LinearLayout llManual = (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_MANUAL_PAYMENT);
        EditText cardNumberEdit = (EditText)llManual.findViewWithTag(VIEWID_CARD_NUMBER);
        final String cardNumStr = cardNumberEdit.getText().toString();

        return CreditCardValidation.isValid(cardNumStr);
    }


    /**
     * monthOfYear is 0-based as DatePicker delivers it; the day is set to 1, so the label depends
     * only on month and year.
     */
    private void setExpDate(int monthOfYear, int year) {

        // Create a calendar object and set year and month
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.YEAR, year);
        mycal.set(Calendar.MONTH, monthOfYear);
        mycal.set(Calendar.DAY_OF_MONTH, 1);

        // Get the date from our calendar
        java.util.Date date = mycal.getTime();

        // Go get the LinearLayout
        LinearLayout ll =  (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_MANUAL_PAYMENT);
        // Now find the button
        Button expDateButton = (Button)ll.findViewWithTag(VIEWID_EXP_DATE);

        // Finally update the label of the button
        expDateButton.setText(formatExpDate(date));

    }


    /**
     * Each payment option button opens its own entry panel and sets the matching tender.
     */
    private OnClickListener showManual = new OnClickListener() {

        @Override
        public void onClick(View view) {

            showManualView();
        }
    };

    private OnClickListener showCash = new OnClickListener() {

        @Override
        public void onClick(View view) {

            showCashView();
        }
    };

    private OnClickListener showCheck = new OnClickListener() {

        @Override
        public void onClick(View view) {

            showCheckView();
        }
    };

    /**
     * Back arrow on the options panel: cancels the whole capture, stopping the SDK before finish.
     */
    private OnClickListener cancelPaymentCapture = new OnClickListener() {

        @Override
        public void onClick(View view) {

            setResult(Activity.RESULT_CANCELED);

            stopPayPal();

            hideProgress();

            finish();
        }
    };

    /**
     * Back arrow on the manual, cash and check panels; returns to the swipe/options screen with
     * the tender reset to CardReader.
     */
    private OnClickListener cancelPaymentType = new OnClickListener() {

        @Override
        public void onClick(View view) {

            showPaymentOptions();
        }
    };

    private OnClickListener showVerifyPayment = new OnClickListener() {

        @Override
        public void onClick(View view) {

            showVerifyPayment();
        }
    };

    /**
     * Shared by the confirmation Back arrow and the error panel's arrow and OK. showPaymentType
     * runs first and finishes the screen if no tender was chosen; the statements after it still
     * run. The SDK is then restarted, and after a successful merchant reload merchantSuccess opens
     * a new payment and switches to the options panel.
     */
    private OnClickListener cancelVerify = new OnClickListener() {

        @Override
        public void onClick(View view) {

            showPaymentType();

            updateReaderStatus(READER_STATUS_LOOKING);

            stopPayPal();

            initPayPal();
        }
    };

    private OnClickListener pressPayNow = new OnClickListener() {

        @Override
        public void onClick(View view) {

            payNow();
        }
    };

    /**
     * Closes the show-only screen; no SDK was started in that mode, so there is nothing to stop.
     */
    private OnClickListener closePaymentInfo = new OnClickListener() {

        @Override
        public void onClick(View view) {

            setResult(Activity.RESULT_CANCELED);

            hideProgress();

            finish();
        }
    };

    private OnClickListener pressSaveSignature = new OnClickListener() {

        @Override
        public void onClick(View view) {

            saveSignatureAndComplete();
        }
    };

    private OnClickListener pressClearSignature = new OnClickListener() {

        @Override
        public void onClick(View view) {

            clearSignature();
        }
    };

    private OnClickListener pressExpDate = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // DatePicker months are 0-based, which is what setExpDate expects.
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    setExpDate(month, year);
                }
            };

            Button btn = (Button) view;
            String current = btn.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.US);
            Calendar c = Calendar.getInstance();

            // Seeds the picker from the current "MM/yy" label; with no date chosen yet the parse
            // fails, the error is logged and the picker opens on today. SimpleDateFormat reads a
            // two-digit year as the nearest matching year within the usual
            // 80-years-back/20-years-ahead window.
            try {

                c.setTime(sdf.parse(current));

            } catch (ParseException e) {
                Log.e(TAG, "Unable to parse the date: " + e.getMessage());
            }

            // Calendar.YEAR already holds the full year
            DatePickerDialog mDatePicker = new DatePickerDialog(view.getContext(), listener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            mDatePicker.show();
        }
    };

    /********  Create

     ******/

    private LinearLayout createPaymentInfo (String chargeResponse) {

        // The show-only panel reuses the options-panel tag, so tag lookups for that panel find it
        // in this mode. Both the title arrow and the OK button close the screen with
        // RESULT_CANCELED.
        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_PAYMENT_OPTIONS);

        // Add the title at the top
        View title = createTitleLabel("Payment Information", false, closePaymentInfo);
        linearLayout.addView(title);

        // The actual payment info
        TextView paymentInfo = AppUIStyles.createStyledTextView(this, parsePaymentInfo(chargeResponse));
        paymentInfo.setTag(VIEWID_STATUS_TEXT);
        paymentInfo.setPadding(_spacing, _spacing, 0, _spacing * 2);
        linearLayout.addView(paymentInfo);

        // Add the close button
        linearLayout.addView(createCloseButton());

        return linearLayout;
    }

    /**
     * A white bar holding one centred OK button that closes the show-only screen.
     */
    private RelativeLayout createCloseButton() {

        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The RelativeLayout
        RelativeLayout buttonsLayout = new RelativeLayout(this);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        buttonsLayout.setTag(VIEWID_PAYMENT_TYPE_BUTTONS);
        buttonsLayout.setLayoutParams(layoutParms);

        // The Params for the buttons
        RelativeLayout.LayoutParams rlParms = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlParms.setMargins(0, _spacing, 0, _spacing);

        // The OK button
        Button okButton = createButton("OK");
        okButton.setOnClickListener(closePaymentInfo);
        okButton.setLayoutParams(rlParms);
        buttonsLayout.addView(okButton);

        return buttonsLayout;
    }

    /**
     * Starts visible, unlike the other panels. The header carries the logo image instead of text
     * and an arrow that cancels the capture. Below it, two status images and a status label are
     * swapped by updateReaderStatus, followed by the three manual tender buttons.
     */
    private LinearLayout createPaymentOptions() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setTag(VIEWID_PAYMENT_OPTIONS);

        // Add the title at the top
        String title = "PayPal Here";
        View titleLabel = createTitleLabel(title, true, cancelPaymentCapture);
        linearLayout.addView(titleLabel);

        // Add the reader status images and labels
        LinearLayout liln = new LinearLayout(this);
        liln.setLayoutParams(layoutParms);
        liln.setOrientation(LinearLayout.VERTICAL);
        liln.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        liln.setTag(VIEWID_STATUS_DETAILS);

        // Get the card/reader image
        final int READER_HEIGHT = _viewWidth / 4;
        ImageView readerImage = new ImageView(this);
        readerImage.setTag(VIEWID_STATUS_IMAGE);
        Bitmap printImgBM = BitmapFactory.decodeResource(getResources(), R.drawable.ic_credit_card_black_24dp);
        int accessoryWidth = Math.round((float) READER_HEIGHT / printImgBM.getHeight() * printImgBM.getWidth());
        int accessoryHeight = READER_HEIGHT;
        Bitmap image = Bitmap.createScaledBitmap(printImgBM, accessoryWidth, accessoryHeight, true);
        readerImage.setImageBitmap(image);
        readerImage.setVisibility(View.VISIBLE);
        readerImage.setPadding(0, _spacing * 4, 0, _spacing);
        liln.addView(readerImage);

        // The reader found image
        ImageView foundReaderImage = new ImageView(this);
        foundReaderImage.setTag(VIEWID_STATUS_IMAGE_FOUND);
        printImgBM = BitmapFactory.decodeResource(getResources(), R.drawable.cardreader_present);
        accessoryWidth = Math.round((float) READER_HEIGHT / printImgBM.getHeight() * printImgBM.getWidth());
        accessoryHeight = READER_HEIGHT;
        image = Bitmap.createScaledBitmap(printImgBM, accessoryWidth, accessoryHeight, true);
        foundReaderImage.setImageBitmap(image);
        foundReaderImage.setVisibility(View.GONE);
        foundReaderImage.setPadding(0, _spacing * 2, 0, _spacing);
        liln.addView(foundReaderImage);

        // The Status
        TextView statusLabel = AppUIStyles.createStyledTextView(this, STATUS_TEXT_SEARCHING);
        statusLabel.setTag(VIEWID_STATUS_TEXT);
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.setPadding(0, _spacing, 0, _spacing * 2);
        liln.addView(statusLabel);

        // The empty Textview at the bottom
        TextView bottomLabel = new TextView(this);
        liln.addView(bottomLabel);

        linearLayout.addView(liln);

        // These params reuse accessoryWidth and accessoryHeight, which at this point hold the size
        // computed for the found-reader image.
        TableRow.LayoutParams layoutParms2 = new TableRow.LayoutParams();
        layoutParms2.gravity = Gravity.CENTER;
        layoutParms2.width = accessoryWidth;
        layoutParms2.height = accessoryHeight;
        readerImage.setLayoutParams(layoutParms2);

        // The Buttons
        Button manualButton = createPaymentOptionButton("Card Number");
        manualButton.setOnClickListener(showManual);
        linearLayout.addView(manualButton);

        Button cashButton = createPaymentOptionButton("Cash");
        cashButton.setOnClickListener(showCash);
        linearLayout.addView(cashButton);

        Button checkButton = createPaymentOptionButton("Check");
        checkButton.setOnClickListener(showCheck);
        linearLayout.addView(checkButton);

        return linearLayout;
    }

    /**
     * Default TableRow.LayoutParams give MATCH_PARENT width, so only the height is set. Every
     * field change runs updateManual, and the panel starts hidden.
     */
    private LinearLayout createManualPayment() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_MANUAL_PAYMENT);

        // Add the title at the top
        String totalString = getTotalString(true);

        // The total text is fixed at creation, which matches the amount since _chargeAmount never
        // changes.
        View titleLabel = createTitleLabel(totalString, false, cancelPaymentType);

        linearLayout.addView(titleLabel);

        // The empty TextView for padding
        TextView junkLabel = new TextView(this);
        linearLayout.addView(junkLabel);

        int fieldWidth = _viewWidth - _spacing * 2;

        TableRow.LayoutParams fieldParms = new TableRow.LayoutParams(fieldWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldParms.setMargins(_spacing, 0, 0, _spacing);

        // Get the inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Card Number EditText
        View cardView = inflater.inflate(R.layout.edittext_fieldv2, null, false);
        TextView cardText = (TextView)cardView.findViewById(R.id.label);
        cardText.setText("Card Number");
        EditText cardEdit = (EditText)cardView.findViewById(R.id.field);
        cardEdit.setTag(VIEWID_CARD_NUMBER);
        // Masks typed digits on screen; the real digits stay in the field text that processPayment
        // and verifyCardNumber read.
        cardEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        cardEdit.setHint("Input card number");

        // Allows up to 20 characters. The input type is set again after styleEditText so the
        // password variation, which keeps the keypad numeric, is the one that stays in effect.
        final int MAX_LENGTH = 20;
        AppUIStyles.styleEditText("", MAX_LENGTH, NUMBER_INPUT, cardEdit);
        cardEdit.setInputType(NUMBER_INPUT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cardEdit.addTextChangedListener(new ManualWatcher());
        linearLayout.addView(cardView);

        // Exp Date Button
        View expView = inflater.inflate(R.layout.button_field, null, false);
        TextView expText = (TextView)expView.findViewById(R.id.label);
        expText.setText("Exp Date");
        Button expButton = (Button)expView.findViewById(R.id.field);
        expButton.setOnClickListener(pressExpDate);
        expButton.setTag(VIEWID_EXP_DATE);
        expButton.setHint("MM/YY");
        linearLayout.addView(expView);

        // CVC EditText
        View cscView = inflater.inflate(R.layout.edittext_fieldv2, null, false);
        TextView cscText = (TextView)cscView.findViewById(R.id.label);
        cscText.setText("CVC");
        EditText cscEdit = (EditText)cscView.findViewById(R.id.field);
        cscEdit.setTag(VIEWID_CSC_NUMBER);
        cscEdit.setInputType(NUMBER_INPUT);
        cscEdit.setHint("Input CVC");

        // CVC accepts at most 4 characters; updateManual needs at least 3.
        AppUIStyles.styleEditText("", 4, NUMBER_INPUT, cscEdit);
        cscEdit.addTextChangedListener(new ManualWatcher());
        linearLayout.addView(cscView);

        // Zip Code EditText
        View zipView = inflater.inflate(R.layout.edittext_fieldv2, null, false);
        TextView zipText = (TextView)zipView.findViewById(R.id.label);
        zipText.setText("Zip Code");
        EditText zipEdit = (EditText)zipView.findViewById(R.id.field);
        zipEdit.setTag(VIEWID_ZIP_CODE);
        zipEdit.setInputType(NUMBER_INPUT);
        zipEdit.setHint("Input zip code");

        // Zip accepts at most 5 characters, and updateManual enables Next only at exactly 5.
        AppUIStyles.styleEditText("", 5, NUMBER_INPUT, zipEdit);
        zipEdit.addTextChangedListener(new ManualWatcher());
        linearLayout.addView(zipView);

        // Add the bottom buttons
        linearLayout.addView(createPaymentTypeButtons());

        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    private String formatExpDate(Date aDate) {

        return MM_YY.format(aDate);
    }

    /**
     * Builds the cash panel. The collected field starts at the charge amount, so the change due
     * starts at 0 and confirmation passes without edits. The change field is read-only output
     * written by updateChangeDue.
     */
    private LinearLayout createCash() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_CASH_PAYMENT);

        // Add the title at the top
        String totalString = getTotalString(true);
        View titleLabel = createTitleLabel(totalString, false, cancelPaymentType);
        linearLayout.addView(titleLabel);

        // The empty TextView for padding
        TextView junkLabel = new TextView(this);
        linearLayout.addView(junkLabel);

        // Get the inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Cash Collected
        View cashView = inflater.inflate(R.layout.edittext_fieldv2, null, false);

        TextView cashLabel = (TextView)cashView.findViewById(R.id.label);
        cashLabel.setText("Cash Collected");
        EditText cashEdit = (EditText)cashView.findViewById(R.id.field);
        cashEdit.setTag(VIEWID_CASH_COLLECTED);
        // Switches the field between a currency display when unfocused and a plain editable number
        // when focused: a value of 1234.5 is shown without grouping, as "1234.5" rather than
        // "1,234.5". Each setText fires CashWatcher, which recomputes change due.
        cashEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                EditText field = (EditText) view;

                if (!hasFocus) {

                    // Get the string from the field
                    String test = field.getText().toString();
                    if (!TextUtils.isEmpty(test)) {

                        double number = CanvasField.getCurrencyDouble(test);
                        NumberFormat formatter = CalculationUpdater.getCurrencyFormat();
                        test = formatter.format(number);
                    }

                    // Runs even for an empty field, so the empty value is written back unchanged.
                    field.setText(test);
                } else {

                    String test = field.getText().toString();
                    if (test.trim().length() > 0) {

                        // Plain number without grouping while editing
                        double number = CanvasField.getCurrencyDouble(test);
                        NumberFormat formatter = NumberFormat.getInstance();
                        formatter.setGroupingUsed(false);
                        test = formatter.format(number);
                        field.setText(test);
                    }
                }
            }
        });

        String defaultString = CalculationUpdater.getCurrencyFormat().format(_chargeAmount);
        // Allows up to 7 characters with the signed decimal keypad.
        AppUIStyles.styleEditText(defaultString, 7, DECIMAL_INPUT, cashEdit);
        cashEdit.addTextChangedListener(new CashWatcher());
        linearLayout.addView(cashView);

        // Change Due
        View changeView = inflater.inflate(R.layout.edittext_fieldv2, null, false);
        TextView changeLabel = (TextView)changeView.findViewById(R.id.label);
        changeLabel.setText("Change Due");
        EditText changeEdit = (EditText)changeView.findViewById(R.id.field);
        changeEdit.setTag(VIEWID_CHANGE_DUE);

        // Disable the field and style it correctly
        changeEdit.setEnabled(false);
        changeEdit.setBackground(null);
        changeEdit.setTextColor(Color.DKGRAY);

        linearLayout.addView(changeView);

        // Add the bottom buttons
        linearLayout.addView(createPaymentTypeButtons());

        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    /**
     * Builds the cheque panel with a single free-text memo of up to 50 characters, using sentence
     * capitalisation; the panel starts hidden.
     */
    private LinearLayout createCheck() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_CHECK_PAYMENT);

        // Add the title at the top
        String totalString = getTotalString(true);
        View titleLabel = createTitleLabel(totalString, false, cancelPaymentType);

        linearLayout.addView(titleLabel);

        // The empty TextView for padding
        TextView junkLabel = new TextView(this);
        linearLayout.addView(junkLabel);

        // Get the inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final String MEMO_LABEL = "Memo";

        // Memo
        View memoView = inflater.inflate(R.layout.edittext_fieldv2, null, false);
        TextView memoLabel = (TextView)memoView.findViewById(R.id.label);
        memoLabel.setText(MEMO_LABEL);
        EditText memoEdit = (EditText)memoView.findViewById(R.id.field);
        memoEdit.setTag(VIEWID_MEMO);

        final int MAX_LENGTH = 50;
        AppUIStyles.styleEditText("", MAX_LENGTH, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, memoEdit);
        linearLayout.addView(memoView);

        // Add the bottom buttons
        linearLayout.addView(createPaymentTypeButtons());

        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    /**
     * The three labels start as "N/A" and are filled by showVerifyPayment each time, identified by
     * tag. The Back arrow runs cancelVerify.
     */
    private LinearLayout createVerifyPayment() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_VERIFY_PAYMENT);

        // Add the title at the top
        String title = "Confirm Payment";
        View titleLabel = createTitleLabel(title, false, cancelVerify);
        linearLayout.addView(titleLabel);

        // The empty TextView for padding
        TextView junkLabel = new TextView(this);
        linearLayout.addView(junkLabel);

        TextView tv;

        // The message text
        String locMessage = "N/A";

        tv = AppUIStyles.createStyledTextView(this, locMessage);
        tv.setPadding(_spacing, _spacing, _spacing, _spacing * 2);
        tv.setTag(VIEWID_PAYMENT_DETAILS_MESSAGE);
        linearLayout.addView(tv);

        // The amount of the charge
        locMessage = "N/A";

        tv = AppUIStyles.createStyledTextView(this, locMessage);
        tv.setPadding(_spacing, _spacing, _spacing, _spacing * 2);
        tv.setTag(VIEWID_PAYMENT_DETAILS_AMOUNT);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        linearLayout.addView(tv);

        // Payment details
        locMessage = "N/A";

        tv = AppUIStyles.createStyledTextView(this, locMessage);
        tv.setTextSize(14);
        tv.setTextColor(Color.rgb(0x77, 0x77, 0x77));
        tv.setPadding(_spacing, _spacing, _spacing, _spacing * 2);
        tv.setTag(VIEWID_PAYMENT_DETAILS);
        linearLayout.addView(tv);

        // The empty TextView for padding
        TextView junkLabel2 = new TextView(this);
        linearLayout.addView(junkLabel2);

        // Add the bottom buttons
        linearLayout.addView(createPayNowButtons());

        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    /**
     * Both the title arrow and OK run cancelVerify by default; merchantFailed replaces only the OK
     * button's listener. The image is half the header height and the message label is found by tag
     * in showPaymentError.
     */
    private LinearLayout createPaymentError() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_PAYMENT_ERROR);

        // Add the title at the top
        String title = "Payment Error";
        View titleLabel = createTitleLabel(title, false, cancelVerify);
        linearLayout.addView(titleLabel);

        final int ERROR_HEIGHT = AppLayout.headerHeight / 2;

        // Get the error image
        ImageView errorImage = new ImageView(this);
        // Marked with a real id rather than a tag, so the tag-based status lookups never reach it.
        errorImage.setId(VIEWID_STATUS_IMAGE);
        Bitmap printImgBM = BitmapFactory.decodeResource(getResources(), R.drawable.response_failed);
        int accessoryWidth = Math.round((float) ERROR_HEIGHT / printImgBM.getHeight() * printImgBM.getWidth());
        int accessoryHeight = ERROR_HEIGHT;
        Bitmap image = Bitmap.createScaledBitmap(printImgBM, accessoryWidth, accessoryHeight, true);
        errorImage.setImageBitmap(image);
        errorImage.setVisibility(View.VISIBLE);
        errorImage.setPadding(0, _spacing * 2, 0, _spacing);

        linearLayout.addView(errorImage);

        TextView tv;

        // The message
        String locMessage = "N/A";

        tv = AppUIStyles.createStyledTextView(this, locMessage);
        tv.setPadding(_spacing, _spacing, _spacing, _spacing * 2);
        tv.setTag(VIEWID_PAYMENT_ERROR_MESSAGE);
        tv.setGravity(Gravity.CENTER);
        linearLayout.addView(tv);

        // The empty TextView for padding
        TextView junkLabel = new TextView(this);
        linearLayout.addView(junkLabel);

        RelativeLayout.LayoutParams rlParmsO = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The RelativeLayout holding the OK button
        RelativeLayout buttonsLayout = new RelativeLayout(this);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        buttonsLayout.setTag(VIEWID_PAYMENT_TYPE_BUTTONS);
        buttonsLayout.setLayoutParams(rlParmsO);

        // The Params for the buttons
        RelativeLayout.LayoutParams rlParms = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlParms.setMargins(0, _spacing, 0, _spacing);

        // The Close Button
        Button paymentTypeButton = createButton("OK");
        paymentTypeButton.setOnClickListener(cancelVerify);
        paymentTypeButton.setLayoutParams(rlParms);
        paymentTypeButton.setTag(VIEWID_ERROR_OK);
        buttonsLayout.addView(paymentTypeButton);
        linearLayout.addView(buttonsLayout);

        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    /**
     * The title has no listener, so its Back arrow is invisible and the panel can be left only by
     * saving. The drawing view gets a real id because the signature-line image is positioned with
     * an ALIGN_BOTTOM rule, which needs one. Dividers are a sixth of the column tall and the
     * drawing area a third.
     */
    private LinearLayout createSignature() {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams();
        layoutParms.width = LayoutParams.MATCH_PARENT;
        layoutParms.height = LayoutParams.WRAP_CONTENT;

        // The LinearLayout to return
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParms);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.GreyOfficial));
        linearLayout.setTag(VIEWID_CAPTURE_SIGNATURE);

        // Add the title at the top
        String title = "Please Sign";
        View titleLabel = createTitleLabel(title, false, null);
        linearLayout.addView(titleLabel);

        // Add a divider
        View dividerView = new View(this);
        int dividerColor = Color.rgb(0x53, 0x53, 0x53);
        dividerView.setBackgroundColor(dividerColor);
        TableRow.LayoutParams dividerLayout = new TableRow.LayoutParams();
        dividerLayout.width = _viewWidth;
        dividerLayout.height = _viewWidth / 6;

        dividerView.setLayoutParams(dividerLayout);
        linearLayout.addView(dividerView);

        // View in a RelativeLayout
        TableRow.LayoutParams tlParms = new TableRow.LayoutParams();
        tlParms.width = _viewWidth;
        tlParms.height = _viewWidth / 3;

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(tlParms);

        DrawableFieldView dfv = new DrawableFieldView(this, 0);
        dfv.setLayoutParams(tlParms);
        dfv.setTag(VIEWID_SIGNATURE_VIEW);
        dfv.setId(VIEWID_SIGNATURE_VIEW);

        Bitmap sigLineBM = BitmapFactory.decodeResource(getResources(), R.drawable.signature_line);
        // The line image spans the column minus two spacings and keeps its aspect ratio: with a
        // 1000 column the width is 960, so a 600x30 bitmap becomes 960x48.
        int accessoryWidth = _viewWidth - (_spacing * 2);
        int accessoryHeight = Math.round((float) accessoryWidth / sigLineBM.getWidth() * sigLineBM.getHeight());
        Bitmap image = Bitmap.createScaledBitmap(sigLineBM, accessoryWidth, accessoryHeight, true);

        ImageView sigLine = new ImageView(this);
        sigLine.setImageBitmap(image);
        sigLine.setPadding(_spacing, _spacing, _spacing, _spacing * 2);

        RelativeLayout.LayoutParams layoutParms2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParms2.addRule(RelativeLayout.ALIGN_BOTTOM, VIEWID_SIGNATURE_VIEW);
        layoutParms2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sigLine.setLayoutParams(layoutParms2);

        rl.addView(dfv);
        rl.addView(sigLine);

        linearLayout.addView(rl);

        // Add a divider
        View dividerView2 = new View(this);
        dividerView2.setBackgroundColor(dividerColor);
        // Both dividers share one params object and so get the same size.
        dividerView2.setLayoutParams(dividerLayout);
        linearLayout.addView(dividerView2);

        // Add the bottom buttons
        linearLayout.addView(createSignatureButtons());

        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    /**
     * true prefixes "Total: " for panel titles; false gives only the formatted amount, used on the
     * confirmation screen.
     */
    private String getTotalString (boolean showTotalString) {
        String totalString = "";
        if (showTotalString) {

            totalString = "Total: ";
        }
        totalString = totalString + CalculationUpdater.getCurrencyFormat().format(_chargeAmount);
        return totalString;
    }

    /**
     * Builds a three-part header: a Back arrow, a centre part with weight 1, and an invisible copy
     * of the arrow that takes equal space on the right so the centre stays centred. A null
     * listener makes the arrow INVISIBLE, which keeps its space. followSpec selects the logo image
     * over a text label.
     */
    private View createTitleLabel(String title, boolean followSpec, View.OnClickListener onClickListener) {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams(_viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lineParms = null;

        final int ENDPOINT = 2;
        final int CORNER = 0;
        // Icon height is the header height minus four spacings; with a 160-pixel header and
        // spacing 20 that is 80 pixels.
        final int PADDING = AppLayout.headerHeight - _spacing * ENDPOINT - (_spacing * ENDPOINT);

        // Using a LinearLayout instead of a formal header
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        ImageView closeHeader = new ImageView(this);
        closeHeader.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        closeHeader.setId(VIEWID_STATUS_IMAGE);
        Bitmap printImgBM;
        printImgBM = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp);
        int accessoryWidth = Math.round((float) PADDING / printImgBM.getHeight() * printImgBM.getWidth());
        int accessoryHeight = PADDING;
        Bitmap image = Bitmap.createScaledBitmap(printImgBM, accessoryWidth, accessoryHeight, true);

        closeHeader.setImageBitmap(image);
        if (onClickListener == null) {
            closeHeader.setVisibility(View.INVISIBLE);
        } else {
            closeHeader.setVisibility(View.VISIBLE);
        }
        closeHeader.setPadding(_spacing, _spacing, _spacing, _spacing);
        closeHeader.setOnClickListener(onClickListener);

        lineParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParms.gravity = Gravity.CENTER;
        closeHeader.setLayoutParams(lineParms);

        headerLayout.addView(closeHeader);

        if (!followSpec) {

            TextView titleLabel = AppUIStyles.createStyledTextView(this, title);
            titleLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            titleLabel.setTextColor(Color.WHITE);
            titleLabel.setLayoutParams(layoutParms);
            titleLabel.setGravity(Gravity.CENTER);
            titleLabel.setPadding(CORNER, _spacing * ENDPOINT, CORNER, _spacing * ENDPOINT);

            // Replaces the fixed-width params set a few lines up; the weight of 1 lets the title
            // fill the space between the two arrows.
            lineParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineParms.weight = 1;
            titleLabel.setLayoutParams(lineParms);

            headerLayout.addView(titleLabel);

        } else {

            lineParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineParms.weight = 1;
            lineParms.gravity = Gravity.CENTER;

            // Add our PayPal header logo
            ImageView headerLogo = new ImageView(this);
            headerLogo.setId(VIEWID_STATUS_IMAGE);
            printImgBM = BitmapFactory.decodeResource(getResources(), R.drawable.paypal_header);
            accessoryWidth = Math.round((float) PADDING / printImgBM.getHeight() * printImgBM.getWidth());
            accessoryHeight = PADDING;
            Bitmap logoImage = Bitmap.createScaledBitmap(printImgBM, accessoryWidth, accessoryHeight, true);

            headerLogo.setImageBitmap(logoImage);
            headerLogo.setVisibility(View.VISIBLE);
            headerLogo.setPadding(0, _spacing * ENDPOINT, 0, _spacing * ENDPOINT);

            headerLogo.setLayoutParams(lineParms);
            headerLayout.addView(headerLogo);

        }

        // This ImageView is a fake to auto-size the TextView
        ImageView dummy = new ImageView(this);
        dummy.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        dummy.setImageBitmap(image);
        dummy.setVisibility(View.INVISIBLE);
        dummy.setPadding(_spacing, _spacing, _spacing, _spacing);

        headerLayout.addView(dummy);

        return headerLayout;
    }

    /**
     * A styled label with white text on a blue background.
     */
    private TextView createTextView (final String text) {

        TextView statusLabel = AppUIStyles.createStyledTextView(this, text);
        statusLabel.setBackgroundColor(Color.BLUE);
        statusLabel.setTextColor(Color.WHITE);
        return statusLabel;
    }

    /**
     * A full-column-width white button with a 1-pixel black border; the GradientDrawable
     * background replaces the plain colour set just above.
     */
    private Button createPaymentOptionButton(final String buttonText) {

        TableRow.LayoutParams layoutParms = new TableRow.LayoutParams(_viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button paymentTypeButton = AppUIStyles.createStyledButton(this, buttonText);
        paymentTypeButton.setBackgroundColor(getResources().getColor(R.color.white));

        GradientDrawable buttonGradient = new GradientDrawable();
        buttonGradient.setColor(Color.WHITE);
        buttonGradient.setCornerRadius(0);
        buttonGradient.setStroke(1, Color.BLACK);

        paymentTypeButton.setBackground(buttonGradient);

        paymentTypeButton.setLayoutParams(layoutParms);
        paymentTypeButton.setPadding(0, _spacing, 0, _spacing);

        return paymentTypeButton;
    }

    /**
     * Shared primary-colour button with white text, used for Next, Pay Now, OK and Clear.
     */
    private Button createButton(String buttonText) {

        Button paymentTypeButton = AppUIStyles.createStyledButton(this, buttonText);
        paymentTypeButton.setTextColor(Color.WHITE);
        paymentTypeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        paymentTypeButton.setPadding(0, _spacing, 0, _spacing);

        return paymentTypeButton;

    }

    /**
     * The Next button is tagged so getNextButton can find it for enabling; its click opens
     * confirmation through showVerifyPayment.
     */
    private RelativeLayout createPaymentTypeButtons() {

        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The RelativeLayout to return
        RelativeLayout buttonsLayout = new RelativeLayout(this);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        buttonsLayout.setTag(VIEWID_PAYMENT_TYPE_BUTTONS);
        buttonsLayout.setLayoutParams(layoutParms);

        // The Params for the buttons
        RelativeLayout.LayoutParams rlParms = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlParms.setMargins(0, _spacing, 0, _spacing);

        // The Next button
        Button nextButton = createButton("Next");
        nextButton.setOnClickListener(showVerifyPayment);
        nextButton.setTag(VIEWID_PAYMENT_TYPE_NEXT);
        nextButton.setLayoutParams(rlParms);
        buttonsLayout.addView(nextButton);

        return buttonsLayout;
    }

    /**
     * The only route into processPayment is this button, through payNow.
     */
    private RelativeLayout createPayNowButtons() {

        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The RelativeLayout to return
        RelativeLayout buttonsLayout = new RelativeLayout(this);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        buttonsLayout.setTag(VIEWID_PAYMENT_TYPE_BUTTONS);
        buttonsLayout.setLayoutParams(layoutParms);

        // The Params for the buttons
        RelativeLayout.LayoutParams rlParms = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlParms.setMargins(0, _spacing, 0, _spacing);

        // The Pay Now button
        Button payNowButton = createButton("Pay Now");
        payNowButton.setOnClickListener(pressPayNow);
        payNowButton.setLayoutParams(rlParms);
        buttonsLayout.addView(payNowButton);

        return buttonsLayout;
    }

    // Add a Custom Listener for the manual entry screen
    private class ManualWatcher implements TextWatcher {

        /**
         * Rechecks the Next button after every change to the card, CVC or zip field.
         */
        public void afterTextChanged(Editable s) {

            updateManual();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    // Add a Custom Listener for the cash payment screen
    private class CashWatcher implements TextWatcher {

        /**
         * Recomputes change due after every change to the cash-collected field, including the
         * setText calls from its focus listener.
         */
        public void afterTextChanged(Editable s) {

            updateChangeDue();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Clear and OK sit side by side, centred in a white bar. For each button the LinearLayout
     * params set last are the ones kept, giving spacing margins on all sides.
     */
    private RelativeLayout createSignatureButtons() {

        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The RelativeLayout to return
        RelativeLayout buttonsLayout = new RelativeLayout(this);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        buttonsLayout.setTag(VIEWID_PAYMENT_TYPE_BUTTONS);
        buttonsLayout.setLayoutParams(layoutParms);

        // The Params for the buttons
        RelativeLayout.LayoutParams rlParms = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout.LayoutParams llParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llParms.setMargins(_spacing, _spacing, _spacing, _spacing);

        // The toolbar
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        TableRow.LayoutParams buttonsLayout2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The Clear button
        Button clearButton = createButton("Clear");
        clearButton.setOnClickListener(pressClearSignature);
        clearButton.setLayoutParams(buttonsLayout2);
        clearButton.setLayoutParams(llParms);
        linearLayout.addView(clearButton);

        // The OK button
        Button saveButton = createButton("OK");
        saveButton.setOnClickListener(pressSaveSignature);
        saveButton.setLayoutParams(buttonsLayout2);
        saveButton.setLayoutParams(llParms);
        linearLayout.addView(saveButton);

        linearLayout.setLayoutParams(rlParms);

        buttonsLayout.addView(linearLayout);

        return buttonsLayout;
    }

    /**
     * getCurrentFocus can be null when nothing has focus; the exception this causes is swallowed,
     * so the call then does nothing.
     */
    private void hideKeyboard() {

        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) { }

    }

    /**
     * Finds the status parts under the options panel. A connected reader or a bad read shows the
     * found image; a missing reader or a search in progress shows the plain card image. The label
     * text then follows the exact status.
     */
    private void updateReaderStatus(int readerStatus) {

        Logger.logDebug("updateReaderStatus", TAG);

        final LinearLayout pv = (LinearLayout) findViewById(android.R.id.content).findViewWithTag(VIEWID_PAYMENT_OPTIONS);
        final LinearLayout stra = (LinearLayout) pv.findViewWithTag(VIEWID_STATUS_DETAILS);
        final ImageView statImage = (ImageView) stra.findViewWithTag(VIEWID_STATUS_IMAGE);
        final ImageView statImageFound = (ImageView) stra.findViewWithTag(VIEWID_STATUS_IMAGE_FOUND);
        final TextView statText = (TextView) stra.findViewWithTag(VIEWID_STATUS_TEXT);

        if (readerStatus == READER_STATUS_FOUND ||
            readerStatus == READER_STATUS_BAD_READ) {

            statImage.setVisibility(View.GONE);
            statImageFound.setVisibility(View.VISIBLE);

            String theText = READER_STATUS_TEXT_FOUND;
            if (readerStatus == READER_STATUS_BAD_READ) {
                theText = READER_STATUS_TEXT_BAD_READ;
            }

            statText.setText(theText);

        } else {

            statImageFound.setVisibility(View.GONE);
            statImage.setVisibility(View.VISIBLE);

            String theText = READER_STATUS_TEXT_NOT_FOUND;
            if (readerStatus == READER_STATUS_LOOKING) {
                theText = READER_STATUS_TEXT_LOOKING;
            }

            statText.setText(theText);

        }

    }

    /**
     * Connect and disconnect only update the status panel; they do not change the tender or the
     * visible panel.
     */
    @Override
    public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerTypes, CardReaderListener.ReaderConnectionTypes readerConnectionTypes) {

        updateReaderStatus(READER_STATUS_FOUND);

    }

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerTypes) {

        updateReaderStatus(READER_STATUS_NOT_FOUND);

    }

    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean needsUpdate) {}

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {}

    /**
     * The swipe keeps the CardReader tender and goes to confirmation. The card data is not stored
     * here; processPayment passes only the tender type for this case.
     */
    @Override
    public void onCardReadSuccess(SecureCreditCard secureCreditCard) {

        updateReaderStatus(READER_STATUS_FOUND);

        showVerifyPayment();

    }

    /**
     * A failed read goes to the error panel, whose OK returns through cancelVerify to the options
     * screen and restarts the SDK.
     */
    @Override
    public void onCardReadFailed(PPError<CardReaderListener.CardErrors> cardErrorsppError) {

        showPaymentError(cardErrorsppError);

    }

    /**
     * Any reader event is treated as an error, with the callback name as the user-facing message.
     */
    @Override
    public void onCardReaderEvent(PPError<CardReaderListener.CardReaderEvents> cardReaderEventsppError) {

        showPaymentError("onCardReaderEvent");

    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerTypes) {}

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readerTypes) {}

    @Override
    public void onIdleResponseReceived() {}

    /**
     * Chip-and-PIN decisions are not handled; the callback name is shown on the error panel
     * instead.
     */
    @Override
    public void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> chipAndPinDecisionEvents) {

        showPaymentError("onSelectPaymentDecision");

    }

    @Override
    public void onInvalidListeningPort() {

        showPaymentError("onInvalidListeningPort");

    }

    /**
     * Without a call to super, the system Back key does nothing, so only the panels' own arrows
     * and buttons can leave the screen.
     */
    @Override
    public void onBackPressed() {
        // The back button is disabled
    }

    /**
     * Registers the card-read listener on every resume, show-only mode included. The drawing view
     * is resumed only if the signature panel exists.
     */
    @Override
    public void onResume() {

        super.onResume();

        PayPalHereSDK.getCardReaderManager().registerCardReaderListener(this);

        DrawableFieldView dfv = getSigView();
        if (dfv != null) {
            dfv.onResume();
        }

    }

    /**
     * Hiding the progress dialog here makes a later hideProgress from a pending SDK callback do
     * nothing.
     */
    @Override
    public void onPause() {

        super.onPause();

        PayPalHereSDK.getCardReaderManager().unregisterCardReaderListener(this);

        hideProgress();

        DrawableFieldView dfv = getSigView();
        if (dfv != null) {
            dfv.onPause();
        }

    }

    /**
     * Returns null in show-only mode, where no signature panel is built, which is why the
     * lifecycle methods check before use.
     */
    private DrawableFieldView getSigView() {

        View v = findViewById(android.R.id.content);
        LinearLayout ll = (LinearLayout)v.findViewWithTag(VIEWID_CAPTURE_SIGNATURE);
        if (ll == null) {
            return null;
        }
        DrawableFieldView dfv = (DrawableFieldView) ll.findViewWithTag(VIEWID_SIGNATURE_VIEW);

        return dfv;
    }

/******
 *
 * Support class
 *
 ******/

    // Credit Card Validation (Luhn check)
    public static class CreditCardValidation {

        /**
         * Luhn check after removing non-digits: from the right, odd positions are added as-is and
         * even positions are doubled, with 9 taken off results above 9. "79927398713" reversed
         * gives 3+7+9+7+9+7 = 42 plus 2+7+6+4+9 = 28, total 70, so it is valid. An empty or
         * digit-free input totals 0 and also returns true.
         */
        public static boolean isValid(String creditCardNumber) {

            String noSpaces = creditCardNumber.replaceAll("[^0-9]", "");
            String reversed = new StringBuffer(noSpaces).reverse().toString();
            int len = reversed.length();
            int doubledSecondDigitSum = 0;
            int total = 0;
            for (int i = 0, t; i < len; i++) {
                t = Character.digit(reversed.charAt(i), 10);
                if (i % 2 == 0) {
                    total += t;
                } else {
                    doubledSecondDigitSum += t * 2;
                    // A doubled digit of 5 or more is at least 10, and taking off 9 equals adding
                    // its two digits: 8 doubles to 16, and 1+6 = 16-9 = 7.
                    if (t >= 5) {
                        doubledSecondDigitSum -= 9;
                    }
                }
            }
            total += doubledSecondDigitSum;

            return total % 10 == 0;
        }
    }
}
