/*
 * Checks the first screen as the system would open it. The package manager's launch intent must
 * name LoginActivity, and building that activity from the same intent must give both credential
 * fields and share the application singleton.
 */
package com.evribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.evribex.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: the manifest's launcher activity opens with its login fields. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensLoginWithItsFields() {
        CanvasApplication app = (CanvasApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText user = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        assertNotNull(user);
        assertNotNull(password);
        // The activity's application must be the same object that the static getInstance returns,
        // so code reaching the app either way sees one state.
        assertEquals(CanvasApplication.getInstance(), login.getApplication());
    }
}
