// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

/**
 * The card reader listeners and the audio-jack watch for a magnetic reader. No card reader is ever
 * connected here, so the calls are accepted and no listener is ever told anything.
 */
public class CardReaderManager {
    CardReaderManager() {
    }

    public void registerCardReaderListener(CardReaderListener listener) {
    }

    public void unregisterCardReaderListener(CardReaderListener listener) {
    }

    public void registerCardReaderConnectionListener(CardReaderConnectionListener listener) {
    }

    public void unregisterCardReaderConnectionListener(CardReaderConnectionListener listener) {
    }

    public void startAudioJackMonitoring() {
    }

    public void endAudioJackMonitoring() {
    }
}
