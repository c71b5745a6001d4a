// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

import java.util.List;

/** Told when card readers connect or disconnect. (This stand-in has no reader, so none connects.) */
public interface CardReaderConnectionListener {
    /**
     * The type arguments can only be null here, since this stub's ReaderTypes enum has no
     * constants.
     */
    void onPaymentReaderConnected(CardReaderListener.ReaderTypes type, CardReaderListener.ReaderConnectionTypes connection);

    void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes type);

    void onConnectedReaderNeedsSoftwareUpdate(boolean required);

    void onConnectedReaderSoftwareUpdateComplete();

    void onActiveReaderChanged(CardReaderListener.ReaderTypes type);

    void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> types);
}
