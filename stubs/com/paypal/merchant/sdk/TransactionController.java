// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.domain.SDKSignatureScreenOptions;

/** The app's hooks into a payment begun with TransactionManager.beginPayment. */
public interface TransactionController {
    interface TipPromptOptions {
    }

    interface TokenExpirationHandler {
    }

    interface TransactionControlAction {
    }

    interface PaymentOption {
    }

    interface PresentedReaderDisplay {
    }

    interface ContactlessReaderTimeoutOptionsHandler {
    }

    interface CancelTransactionReason {
    }

    TipPromptOptions shouldPromptForTips();

    void onTokenExpired(Activity activity, TokenExpirationHandler handler);

    TransactionControlAction onPreAuthorize(Invoice invoice, String authorizeUrl);

    void onPostAuthorize(boolean result);

    SDKSignatureScreenOptions getSignatureScreenOpts();

    SDKReceiptScreenOptions getReceiptScreenOptions();

    void onUserPaymentOptionSelected(PaymentOption option);

    void onUserRefundOptionSelected(PaymentOption option);

    Activity getCurrentActivity();

    void onReaderDisplayUpdated(PresentedReaderDisplay display);

    void onContactlessReaderTimeout(Activity activity, ContactlessReaderTimeoutOptionsHandler handler);

    void onReadyToCancelTransaction(CancelTransactionReason reason);

    void onPrintRequested(Activity activity, Invoice invoice);

    Bitmap provideSignatureBitmap();
}
