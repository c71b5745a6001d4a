/*
 * Runs the app against a local SyncServer and asserts nothing. The server starts first so that its
 * port can be written into the saved configuration before LoginActivity is built. It is stopped in
 * the finally block even if launching, drawing or writing the picture throws, so no server
 * outlives the run.
 */
package com.evribex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.SyncServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server on loopback,
 * points the app's server setting at it, launches the launcher activity from the MAIN/LAUNCHER intent
 * as the system does, and saves a picture of the screen to target/screen-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is why the URL and the printout ask
        // server.port() for the one chosen.
        SyncServer server = SyncServer.start(new File("target/server-data"), 0);
        try {
            CanvasApplication app = (CanvasApplication) RuntimeEnvironment.getApplication();
            AppConfiguration.setWebServicesUrl("localhost:" + server.port());
            // The setting is saved before the activity is built, so the configuration the app
            // keeps already names this server when the login screen starts.
            AppConfiguration.saveConfiguration(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

            View root = login.getWindow().getDecorView();
            // An offscreen window has no size until measured. Forcing exactly 480 by 800 and
            // laying out at the same bounds gives the view the same size as the bitmap it is drawn
            // into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/screen-login.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Login screen of " + launch.getComponent().getClassName()
                    + " saved to target/screen-login.png; server on port " + server.port());
        } finally {
            server.stop();
        }
    }
}
