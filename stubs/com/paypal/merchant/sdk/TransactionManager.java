// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
// This is a billing service stand-in: every payment answers failed (declined).
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.ManualEntryCardData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;

/** Runs one payment at a time: beginPayment, processPayment, then finalizePayment when a signature is needed. */
public class TransactionManager {
    public enum PaymentType {
        Cash, Cheque, UnencryptedCreditCard, CardReader
    }

    public enum PaymentErrors {
        NoPaymentInProgress, PaymentDeclined
    }

    /** The outcome of a processed payment. (No payment succeeds here, so none is ever made.) */
    public interface PaymentResponse {
        TransactionRecord getTransactionRecord();

        boolean getIsSignatureRequiredToFinalize();
    }

    private Invoice invoice;

    TransactionManager() {
    }

    public void beginPayment(Invoice invoice, TransactionController controller) {
        // The controller is never called in this stub, unlike the PayPal Here SDK, which calls its
        // hooks as the payment goes on.
        this.invoice = invoice;
    }

    public void cancelPayment() {
        invoice = null;
    }

    public void processPayment(PaymentType type, Object options,
                               DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        decline(type == PaymentType.CardReader ? "No card reader is connected." : "The payment was not processed.",
                handler);
    }

    public void processPayment(ManualEntryCardData card, Object options,
                               DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        decline("The card was not charged.", handler);
    }

    /** Completes a payment that needed a signature. No payment succeeds here, so none waits for one. */
    public void finalizePayment(TransactionRecord record, Bitmap signature,
                                DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        fail(PaymentErrors.NoPaymentInProgress, "Nothing to finalize.", handler);
    }

    private void decline(String message, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        if (invoice == null) {
            fail(PaymentErrors.NoPaymentInProgress, "No payment has begun.", handler);
        } else {
            fail(PaymentErrors.PaymentDeclined, message, handler);
        }
    }

    private static void fail(final PaymentErrors code, final String message,
                             final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        PayPalHereSDK.post(new Runnable() {
            @Override
            public void run() {
                handler.onError(new PPError<>(code, message, code.name(), "no payment service: " + message));
            }
        });
    }
}
