package com.evribex;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.network.HTTPHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.FileBasedDB;
import com.evribex.view.activity.CapturePaymentSquareActivity;

/**
 * The application class. It holds the one application instance that code without an activity
 * (services, receivers, static initialisers) reaches through getContext(), and does the set-up
 * the app needs before its first screen.
 */
public class CanvasApplication extends Application {

    private static CanvasApplication instance;

    public static Context getContext() {
        return instance;
    }

    public static CanvasApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since everything below reads it through getContext().
        instance = this;

        // -1 tells NotificationActivity that no screen has started yet.
        AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.NOT_STARTED);
        // The version goes into every server request and the logs; without it they say 99.9.9.9.
        CanvasConstants.setVersionNumber(this);
        // The app's storage folders; every save below and later goes into them.
        DataStoreHelper.initDirectories();
        // The file-based store of workflows, hand-offs, images and mail ids.
        FileBasedDB.initDbHelper(this);
        // The stored settings, read by the first screen at once.
        AppConfiguration.loadConfiguration(this);
        // HTTPHelper.willDisconnect() needs the watcher, and a progress run calls it at its end.
        HTTPHelper.initConnectionWatcher();
        // The image library must be set up before any drawee view is inflated.
        Fresco.initialize(this);
        // The card reader is only available once the reader SDK has the application.
        CapturePaymentSquareActivity.initSquare(this);
    }
}
