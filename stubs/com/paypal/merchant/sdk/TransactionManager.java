// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
// This is a billing service stand-in: every payment answers failed, unless a test first calls
// setNextPaymentResponseForTest.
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

    /** The outcome of a processed payment. */
    public static class PaymentResponse {
        private final TransactionRecord record;
        private final boolean signatureRequired;

        public PaymentResponse(TransactionRecord record, boolean signatureRequired) {
            this.record = record;
            this.signatureRequired = signatureRequired;
        }

        public TransactionRecord getTransactionRecord() {
            return record;
        }

        public boolean getIsSignatureRequiredToFinalize() {
            return signatureRequired;
        }
    }

    private static PaymentResponse nextResponseForTest;

    private Invoice invoice;
    private TransactionController controller;

    TransactionManager() {
    }

    /** For tests only: the next processed payment succeeds with this response. */
    public static synchronized void setNextPaymentResponseForTest(PaymentResponse response) {
        nextResponseForTest = response;
    }

    private static synchronized PaymentResponse takeResponseForTest() {
        PaymentResponse r = nextResponseForTest;
        nextResponseForTest = null;
        return r;
    }

    public void beginPayment(Invoice invoice, TransactionController controller) {
        this.invoice = invoice;
        this.controller = controller;
    }

    public void cancelPayment() {
        invoice = null;
        controller = null;
    }

    public void processPayment(PaymentType type, Object options,
                               DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        answer(type == PaymentType.CardReader ? "No card reader is connected." : "The payment was not processed.",
                handler);
    }

    public void processPayment(ManualEntryCardData card, Object options,
                               DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        answer("The card was not charged.", handler);
    }

    /** Completes a payment that needed a signature. */
    public void finalizePayment(final TransactionRecord record, Bitmap signature,
                                final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        if (record == null || signature == null) {
            fail(PaymentErrors.NoPaymentInProgress, "Nothing to finalize.", handler);
            return;
        }
        PayPalHereSDK.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new PaymentResponse(record, false));
            }
        });
    }

    private void answer(String declined, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
        if (invoice == null) {
            fail(PaymentErrors.NoPaymentInProgress, "No payment has begun.", handler);
            return;
        }
        final PaymentResponse response = takeResponseForTest();
        if (response == null) {
            fail(PaymentErrors.PaymentDeclined, declined, handler);
            return;
        }
        PayPalHereSDK.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(response);
            }
        });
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
