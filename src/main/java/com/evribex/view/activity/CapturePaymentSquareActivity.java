package com.evribex.view.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.squareup.sdk.reader.ReaderSdk;
import com.squareup.sdk.reader.authorization.AuthorizeCallback;
import com.squareup.sdk.reader.authorization.AuthorizeErrorCode;
import com.squareup.sdk.reader.authorization.Location;
import com.squareup.sdk.reader.checkout.AdditionalPaymentType;
import com.squareup.sdk.reader.checkout.CheckoutActivityCallback;
import com.squareup.sdk.reader.checkout.CheckoutErrorCode;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.checkout.CheckoutParameters;
import com.squareup.sdk.reader.checkout.CheckoutResult;
import com.squareup.sdk.reader.checkout.CurrencyCode;
import com.squareup.sdk.reader.checkout.Money;
import com.squareup.sdk.reader.checkout.Tender;
import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;
import com.squareup.sdk.reader.hardware.ReaderSettingsActivityCallback;
import com.squareup.sdk.reader.hardware.ReaderSettingsErrorCode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures a card or cash payment through the Square Reader SDK, or shows a stored payment
 * read-only when BND_CHARGE_RESPONSE is passed. On success it returns RESULT_OK with the entry ID,
 * amount and JSON response. Home and failed authorization return RESULT_CANCELED.
 */
public class CapturePaymentSquareActivity extends AppCompatActivity {

    // Parameters names
    public static final String BND_CHARGE_TOKEN = "ChargeToken";
    /**
     * Amount is a double in whole currency units; startCheckout converts it to cents.
     */
    public static final String BND_CHARGE_AMOUNT = "ChargeAmount";
    public static final String BND_CHARGE_ENTRY_ID = "ChargeEntryID";
    public static final String BND_CHARGE_RESPONSE = "ChargeResponse";


    /**
     * An empty string means no token was passed, which keeps the authorization field visible.
     */
    private String authorizationCode = "";
    private String entryID = "";
    private double chargeAmount = 0.0;

    private static final String TAG_NAME = "CapturePaymentSquareActivity";
    /**
     * Held so onDestroy can unregister each SDK listener.
     */
    private CallbackReference authorizeCallbackRef;
    private CallbackReference readerSettingsCallbackRef;
    private CallbackReference checkoutCallbackRef;
    private ProgressDialog _progress = null;

    // Constants
    public static final String PAYMENT_METHOD_NAME = "Square";
    /**
     * These keys are written by getJSONResponse and read back by applyPaymentInfo, so renaming one
     * breaks display of responses already stored.
     */
    public static final String JSON_PROCESSOR = "Processor";
    public static final String JSON_TRANS_AMT = "Trans Amount";
    public static final String JSON_INVOICE = "Invoice";
    public static final String JSON_TRANS_TYPE = "Trans Type";
    public static final String JSON_TRANS_TIME = "Trans Time";
    public static final String JSON_CORRELATION_ID = "CorrelationId";
    public static final String JSON_TRANSACTION_ID = "TransactionId";
    public static final String JSON_TRANS_MEMO = "Trans Memo";
    public static final String JSON_TRANS_TENDER_ID = "TenderId";

    // Maximum size of the payment note
    private static final int MAX_NOTE_SIZE = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are registered before either button is wired, so no SDK result can arrive
        // before a listener exists.
        setContentView(R.layout.capture_payment_square);

        // Register callback listeners for SDK results
        authorizeCallbackRef = ReaderSdk
                .authorizationManager()
                .addAuthorizeCallback(new AuthorizeCallback() {
                    @Override
                    public void onResult(Result<Location, ResultError<AuthorizeErrorCode>> result) {
                        onAuthorizeResult(result);
                    }
                });

        // Register callback listeners for SDK results
        readerSettingsCallbackRef = ReaderSdk
                .readerManager()
                .addReaderSettingsActivityCallback(new ReaderSettingsActivityCallback() {
                    @Override
                    public void onResult(Result<Void, ResultError<ReaderSettingsErrorCode>> result) {
                        onReaderSettingsResult(result);
                    }
                });

        // Register callback listeners for SDK results
        checkoutCallbackRef = ReaderSdk.checkoutManager()
                .addCheckoutActivityCallback(new CheckoutActivityCallback() {
                    @Override
                    public void onResult(Result<CheckoutResult, ResultError<CheckoutErrorCode>> result) {
                        onCheckoutResult(result);
                    }
                });

        // Preset the Auth Code if we received one from the calling activity
        if ((getIntent().getExtras() != null) && (getIntent().getExtras().getString(BND_CHARGE_TOKEN) != null)) {
            this.authorizationCode = getIntent().getExtras().getString(BND_CHARGE_TOKEN);
            EditText authCode = findViewById(R.id.authorization_code);
            authCode.setText(this.authorizationCode);
        }

        // A missing amount defaults to 0.0.
        this.chargeAmount = getIntent().getExtras().getDouble(BND_CHARGE_AMOUNT, 0.0);

        //  Get the entry ID, if we received one from the calling activity
        this.entryID = getIntent().getExtras().getString(BND_CHARGE_ENTRY_ID);

        //  Get the payment response, if we received one from the calling activity
        String response = getIntent().getExtras().getString(BND_CHARGE_RESPONSE);

        //If a response is given, update the payment details and make the payment detail view visible
        if (!(CanvasUtils.isEmpty(response))){
            // A stored response switches the screen to view-only: capture controls are hidden and
            // details are filled from the JSON.
            applyPaymentInfo(response);
            findViewById(R.id.paymentinfo_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.paymentcapture_layout).setVisibility(View.GONE);
        }

        TextView amountTextView = findViewById(R.id.charge_amout);
        // A negative amount leaves the amount text as set by the layout.
        if(chargeAmount >= 0) {
            NumberFormat formatter = CalculationUpdater.getCurrencyFormat();
            amountTextView.setText(formatter.format(chargeAmount));
        }

        // If an Authorization Code was provided, hide the auth code field
        if (authorizationCode.length() > 0) {
            // A token from the caller is used silently, so the user cannot edit it.
            findViewById(R.id.authorization_layout).setVisibility(View.GONE);
        } else {
            // Show authorization layout
            findViewById(R.id.authorization_layout).setVisibility(View.VISIBLE);
        }

        // Setup the settings button
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReaderSettings();
            }
        });

        // Setup the checkout button
        findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });


        String title;
        // The title follows the same condition as the layout switch above.
        if (!(CanvasUtils.isEmpty(response))){
            title = "Payment Information";
        } else {
            title = "Capture Payment";
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setElevation(20);
        actionBar.setTitle(title);

        TextView titleView = findViewById(R.id.pageTitle);
        if(titleView != null){
            titleView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing stops the SDK from calling back into this destroyed activity.
        authorizeCallbackRef.clear();
        readerSettingsCallbackRef.clear();
        checkoutCallbackRef.clear();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug("onOptionsItemSelected", TAG_NAME);
        if (item.getItemId() == android.R.id.home){
            // Navigating home counts as cancelling the capture.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        // Every menu item is reported as handled, even when it does nothing.
        return true;
    }


    //=================================================
    // Authorization
    //=================================================
    private void authorize() {

        // Look at the current form and whether or not the current form is the form that was authorized for payments.
        boolean isCurrentForm =  Long.valueOf(ResponseManager.getCurrentForm().getFormID()) == AppEnvironment.getInstance().getPaymentAuthorizedFormID();

        // Is the authorization state for a different form? Then attempt to deauthorize
        if (!isCurrentForm && ReaderSdk.authorizationManager().getAuthorizationState().isAuthorized()) {
            // SDK authorization is bound to one form ID. Checking out from a different form
            // deauthorizes first, so a fresh code is required.
            ReaderSdk.authorizationManager().deauthorize();
        }

        // If the SDK is current authorized then  skip async authorization.
        if (ReaderSdk.authorizationManager().getAuthorizationState().isAuthorized()) {
            // Already authorized for this form, so checkout starts directly. Otherwise the outcome
            // arrives asynchronously in onAuthorizeResult.
            startCheckout();
            return;
        }

        // Get the authorization code
        EditText authCode = findViewById(R.id.authorization_code);
        String code = authCode.getText().toString();
        showAuthorizationInProgress(true);
        ReaderSdk.authorizationManager().authorize(code);
    }


    /**
     * Any existing dialog is dropped first, so at most one progress dialog is tracked.
     */
    private void showAuthorizationInProgress(boolean show) {
        hideProgress();
        if (show) {
            String message = "Authorizing with Square...";
            _progress = ProgressDialog.show(this, null, message, false);
        }
    }


    private void hideProgress() {
        if (_progress != null) {
            _progress.hide();
            // Nulling the field makes repeated calls do nothing.
            _progress = null;
        }
    }


    private void onAuthorizeResult(Result<Location, ResultError<AuthorizeErrorCode>> result) {
        // Progress is removed whatever the outcome.
        showAuthorizationInProgress(false);

        // Check to see if we have an authorized location
        if (result.isSuccess()) {
            // Recording the form ID lets later checkouts for this form skip authorization.
            AppEnvironment.getInstance().setPaymentAuthorizedFormID(Long.valueOf(ResponseManager.getCurrentForm().getFormID()));
            startCheckout();
        } else {
            // We didn't succeed in authorizing, so we need to clear the form ID and let the user correct the auth code
            AppEnvironment.getInstance().setPaymentAuthorizedFormID(0L);

            ResultError<?> error = result.getError();
            showErrorDialog(error);
            // A failed authorization ends the activity, and the caller sees RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    private void startCheckout() {
        CheckoutManager checkoutManager = ReaderSdk.checkoutManager();

        // Converts whole units to cents, rounded to the nearest cent. For example, 25.5 gives
        // 2550.0, then 2550.
        double amtInCents = chargeAmount * 100;


        // Create a checkout parameters builder
        CheckoutParameters.Builder builder = CheckoutParameters.newBuilder(new Money(Math.round(amtInCents), CurrencyCode.current()));

        // Opt to skip the post-checkout receipt screen
        builder.skipReceipt(true);

        // If the customer is charged $50 or more, they are required to provide a signature
        builder.collectSignature(chargeAmount >= 50);

        // Specify the types of additional payment types that your application will support
        builder.additionalPaymentTypes(AdditionalPaymentType.MANUAL_CARD_ENTRY, AdditionalPaymentType.CASH);

        // Set the note on the Credit Card receipt
        String note = ResponseManager.getCurrentResponse().getPaymentNoteForEntry(Long.valueOf(entryID), MAX_NOTE_SIZE, AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
        // entryID must parse as a long; Long.valueOf throws NumberFormatException otherwise. The
        // note is limited to MAX_NOTE_SIZE.
        builder.note(note);

        // Start the checkout process
        checkoutManager.startCheckoutActivity(this, builder.build());

    }

    /**
     * Only success closes the activity. Cancel and other errors leave it open so the user can
     * retry.
     */
    private void onCheckoutResult(Result<CheckoutResult, ResultError<CheckoutErrorCode>> result) {
        // If successful, return a Intent which a response can be embedded into.
        if (result.isSuccess()) {
            CheckoutResult r = result.getSuccessValue();
            Intent intent = new Intent();
            intent.putExtra(BND_CHARGE_ENTRY_ID, entryID);
            intent.putExtra(BND_CHARGE_AMOUNT, chargeAmount);
            // This is an empty string if the JSON could not be built.
            intent.putExtra(BND_CHARGE_RESPONSE, getJSONResponse(r));
            setResult(Activity.RESULT_OK, intent);

            finish();
            return;
        }

        // Else, if an error result then we need to handle the error. If the error is a
        // user canceled error then this can be ignored. Else, display the error.
        ResultError<CheckoutErrorCode> error = result.getError();
        switch (error.getCode()) {
            // A user cancel is not an error, so only a short toast is shown.
            case CANCELED:
                Toast.makeText(this, "Checkout canceled", Toast.LENGTH_SHORT).show();
                break;
            default:
                showErrorDialog(error);
        }
    }

    //=================================================
    // Square Reader Connection
    //=================================================
    /**
     * Initialize the Square Reader SDK with the given application
     * @param application the app delegates application instance
     */
    public static void initSquare(Application application) {
        // Initialize the SDK with the passed in application
        try {
            // Failures are logged and swallowed so application startup continues.
            ReaderSdk.initialize(application);
        } catch (Exception ex)
        {
            Logger.logAlways(String.format("Error initializing Square: %s", ex.getMessage()), TAG_NAME);
        }
    }

    /**
     * Test to see if a reader service is available
     * @return true if a reader is available, else false
     */
    public static boolean isReaderAvailable() {
        // Access the readerManager
        try {
            // Availability is judged only by whether accessing readerManager throws.
            ReaderSdk.readerManager();
        } catch (Exception ex)
        {
            Logger.logAlways(String.format("Error accessing readerManager(): %s", ex.getMessage()), TAG_NAME);
            return false;
        }

        // If we made it this far then the reader is available
        return true;
    }


    //=================================================
    // Reader Settings
    //=================================================


    private void startReaderSettings() {
        // The outcome arrives in onReaderSettingsResult.
        ReaderSdk.readerManager().startReaderSettingsActivity(this);
    }

    private void onReaderSettingsResult(Result<Void, ResultError<ReaderSettingsErrorCode>> result) {
        // Show an error dialog in case of an error is received
        if (result.isError()) {
            // Success needs no action; only errors are surfaced.
            showErrorDialog(result.getError());
        }
    }

    private void showErrorDialog(ResultError<?> error) {
        // Debug code and message go to the log only; the user sees just getMessage.
        Logger.logAlways(error.getMessage() + "-" + error.getDebugCode() + ", " + error.getDebugMessage(), TAG_NAME);
        showDialog(error.getMessage());
    }

    private void showDialog(CharSequence message) {
        EvriBexDialogHelper.showMessage(this,
                getResources().getString(R.string.message_payment_capture_error_title),
                message.toString(),
                getResources().getString(R.string._ok),
                null);
    }

    /**
     * Builds the response string returned to the caller and later parsed by applyPaymentInfo. On
     * JSONException it returns "" and the metrics event is not sent.
     */
    private String getJSONResponse(CheckoutResult result) {
        Logger.logDebug("getJSONResponse", TAG_NAME);
        String tenderId = "";

        // Get the first tender response. In most cases, there should only be one.
        Tender tender = (Tender)result.getTenders().toArray()[0];

        // Note, if the tender is a credit card then we need to get the tender id. In most cases, there should only be one.
        if (tender != null && tender.getType() == Tender.Type.CARD) {
            tenderId = tender.getTenderId();
        }

        JSONObject jsonArray = new JSONObject();
        String resp = "";

        String transType = "Credit Card";
        try {
            jsonArray.put(JSON_PROCESSOR, PAYMENT_METHOD_NAME);
            jsonArray.put(JSON_INVOICE, "");
            jsonArray.put(JSON_TRANSACTION_ID, result.getTransactionId());
            jsonArray.put(JSON_CORRELATION_ID, "");
            DecimalFormat amountFormat = new DecimalFormat("#0.00");
            amountFormat.setNegativePrefix("-");
            amountFormat.setNegativeSuffix("");
            // Two decimals with a "$" prefix. For example, 1234.5 gives "$1234.50" and -3 gives
            // "$-3.00".
            jsonArray.put(JSON_TRANS_AMT, "$" + amountFormat.format(this.chargeAmount));
            jsonArray.put(JSON_TRANS_TIME, result.getCreatedAt());

            // Any cash tender labels the whole transaction "Cash", even if a card tender is also
            // present.
            for (Tender t : result.getTenders()) {
                if (t.getType() == Tender.Type.CASH) {
                    transType = "Cash";
                    break;
                }
            }

            jsonArray.put(JSON_TRANS_TYPE, transType);
            jsonArray.put(JSON_TRANS_MEMO, "");
            jsonArray.put(JSON_TRANS_TENDER_ID, tenderId);
            resp = jsonArray.toString();
        } catch (JSONException e) {
            Logger.logAlways("json error: " + e.getMessage(), TAG_NAME);
            Logger.logAlways("json: " + jsonArray.toString(), TAG_NAME);
            Logger.logAndPrintStackTrace(e, TAG_NAME);
            return "";
        }

        // Metrics are sent only after the JSON was built successfully.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Processor", PAYMENT_METHOD_NAME);
        parameters.put("Trans Type", transType);
        CanvasMetrics.sendEventWithParameters("Payment_Captured", parameters);

        return resp;
    }


    private void applyPaymentInfo(String response){
        Logger.logDebug("parsePaymentInfo", TAG_NAME);

        TextView amountTextView = findViewById(R.id.paymentinfo_amount);
        TextView datetimeTextView = findViewById(R.id.paymentinfo_datetime);
        TextView typeTextView = findViewById(R.id.paymentinfo_type);

        try {
            // A missing key throws JSONException. Fields set before it keep their values, and the
            // error is only logged.
            JSONObject json = new JSONObject(response);
            amountTextView.setText(json.get(JSON_TRANS_AMT).toString());
            datetimeTextView.setText(json.get(JSON_TRANS_TIME).toString());
            typeTextView.setText(json.get(JSON_TRANS_TYPE).toString());

        } catch (JSONException e) {
            Logger.logAlways("json parse error: " + e.getMessage(), TAG_NAME);
            Logger.logAlways("json: " + response, TAG_NAME);
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }
    }
}
