package com.evribex.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passed to a service in an Intent ("receiver"); the results the service sends are handed to the
 * Receiver set by the screen that started it, on the given handler's thread.
 */
public class CompletionReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public CompletionReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    /**
     * A result that arrives while no Receiver is set is dropped.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
