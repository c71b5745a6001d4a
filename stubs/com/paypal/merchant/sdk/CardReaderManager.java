// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the reader listeners and whether the audio jack is watched for a magnetic reader. No card
 * reader is ever connected here, so the listeners are never called.
 */
public class CardReaderManager {
    private final List<CardReaderListener> readerListeners = new CopyOnWriteArrayList<>();
    private final List<CardReaderConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private boolean audioJackMonitoring;

    CardReaderManager() {
    }

    public void registerCardReaderListener(CardReaderListener listener) {
        if (!readerListeners.contains(listener)) {
            readerListeners.add(listener);
        }
    }

    public void unregisterCardReaderListener(CardReaderListener listener) {
        readerListeners.remove(listener);
    }

    public void registerCardReaderConnectionListener(CardReaderConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void unregisterCardReaderConnectionListener(CardReaderConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void startAudioJackMonitoring() {
        audioJackMonitoring = true;
    }

    public void endAudioJackMonitoring() {
        audioJackMonitoring = false;
    }
}
