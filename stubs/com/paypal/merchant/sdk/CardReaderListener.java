// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/** Told about cards read by a connected reader. (This stand-in has no reader, so nothing is read.) */
public interface CardReaderListener {
    /**
     * These enums are empty, unlike the PayPal Here SDK's, so null is the only value of these
     * types.
     */
    enum ReaderTypes {
    }

    enum ReaderConnectionTypes {
    }

    enum CardErrors {
    }

    enum CardReaderEvents {
    }

    void onCardReadSuccess(SecureCreditCard card);

    void onCardReadFailed(PPError<CardErrors> error);

    void onCardReaderEvent(PPError<CardReaderEvents> event);

    void onIdleResponseReceived();

    void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> decisions);

    void onInvalidListeningPort();
}
