package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evribex.JobTestBase;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;

public class AccountJobsTest extends JobTestBase {

    @Test
    public void signInDownloadsAppsAndLandsOnBaseActivity() {
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "demo1234");
        ProgressDialogFragment progress = startNext(login);
        waitFor("the main screen to be started", () -> shadowOf(progress).peekNextStartedActivity() != null);
        BaseActivity base = startNext(progress);
        assertNotNull(base);
        assertEquals("demo@example.com", AppConfiguration.getUsername());
    }

    @Test
    public void wrongPasswordShowsTheResetDialog() {
        LoginActivity login = launch();
        typeAndLogin(login, "demo@example.com", "wrong-password");
        ProgressDialogFragment progress = startNext(login);
        deliverResult(login, progress);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        android.widget.TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Oops...Incorrect Password", title.getText().toString());
    }
}
