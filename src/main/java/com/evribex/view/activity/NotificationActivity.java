package com.evribex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evribex.model.AppEnvironment;
import com.evribex.service.AutoUploadService;

import org.greenrobot.eventbus.EventBus;
import com.evribex.CanvasConstants;

/**
 * Opened from a notification. It never shows a screen and always finishes in onCreate.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means the app is not running, so login starts instead and no sync event is posted.
        if (AppEnvironment.getInstance().getAppState() == CanvasConstants.AppState.NOT_STARTED) {
            // app is not running, so go to the login screen
            Log.e("NotificationActivity", "Application is not running, launching login screen.");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        } else
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getString(AutoUploadService.TAG) != null) {

            // upload notification: post a sync event to the event bus for handling
            EventBus.getDefault().postSticky(new BaseActivity.NotificationSyncEvent(System.currentTimeMillis()));
        }

        // close activity and fall back to previous app behavior
        finish();
    }
}
