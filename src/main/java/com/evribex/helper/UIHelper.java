/*
 * Static helpers for display measurement, dp and pixel conversion, orientation locking, the soft
 * keyboard and menu item state. Screen sizes come from the default display of the activity's
 * window manager, while dp conversion uses the system-wide density rather than a context's.
 * lockScreenOrientation calls getDeviceDefaultOrientation first to learn the device's natural
 * orientation and then maps the current rotation to a fixed requested orientation.
 */
package com.evribex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

////////////////////////////////////////////////////////////////////////////////
//
// Class:		UIHelper
//
////////////////////////////////////////////////////////////////////////////////
public class UIHelper {


    /**
     * Returns 0 when the theme does not resolve actionBarSize.
     */
    public static int getActionBarHeightPixels(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * Truncates toward zero: at density 2.75, 100 px gives 36.36, returned as 36.
     */
    public static int pxToDp(final int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Truncates toward zero: at density 2.75, 16 dp gives exactly 44 px, and 15 dp gives 41.25,
     * returned as 41.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Locks the activity to the orientation matching the current rotation of the device
    public static void lockScreenOrientation(Context context) {
        lockScreenOrientation(context, false);
    }

    /**
     * Passing true turns every result that would be a portrait lock into LANDSCAPE. On a naturally
     * portrait device, rotation 90 locks LANDSCAPE, 180 REVERSE_PORTRAIT, 270 REVERSE_LANDSCAPE
     * and 0 PORTRAIT. On a naturally landscape device, 90 locks REVERSE_PORTRAIT, 180
     * REVERSE_LANDSCAPE, 270 PORTRAIT and 0 LANDSCAPE. The context must be an Activity, or the
     * final cast throws ClassCastException.
     */
    public static void lockScreenOrientation(Context context, boolean landscape) {
        int currentOrientation;
        if (getDeviceDefaultOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    if (landscape) {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                    break;
                case Surface.ROTATION_270:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    if (landscape) {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;
            }
        } else {
            switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    if (landscape) {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                    break;
                case Surface.ROTATION_180:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    if (landscape) {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;
                default:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        ((Activity) context).setRequestedOrientation(currentOrientation);

    }

    /**
     * Infers the natural orientation from the rotation and the current configuration. Example: a
     * tablet at rotation 0 that shows landscape returns LANDSCAPE. Every other combination,
     * including an undefined orientation, returns PORTRAIT.
     */
    public static int getDeviceDefaultOrientation(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = manager.getDefaultDisplay().getRotation();
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public static void showHideKeyboard(Activity activity, boolean show) {
        showHideKeyboard(activity, activity.getCurrentFocus(), show);
    }

    /**
     * Acts only on the dialog's focused view and does nothing when the dialog has no focus.
     */
    public static void showHideKeyboardforDialog(Activity activity, AlertDialog alertDialog, boolean show) {

        showHideKeyboard(activity, alertDialog.getCurrentFocus(), show);

    }

    /**
     * Without a view there is no window token, so nothing happens. Showing uses SHOW_FORCED, and
     * hiding passes 0 as the flag.
     */
    private static void showHideKeyboard(Activity activity, View view, boolean show) {

        if (view == null)
            return;

        int visibility = show ? InputMethodManager.SHOW_FORCED : 0;

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!show) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), visibility);
            } else {
                inputMethodManager.showSoftInput(view, visibility);

            }
        }
    }

    // Hides the keyboard for the dialog's focused view, or for the given view when the dialog has none.
    public static void hideKeyboard(Activity activity, View defaultView, AlertDialog dialog) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = null;
        if (dialog != null) {
            v = dialog.getCurrentFocus();
        }
        if (v == null) {
            v = defaultView;
        }
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Physical size in inches comes from pixel count divided by dpi on each axis. Example: 1200 by
     * 1920 px at 240 dpi on both axes gives 5 and 8 inches, a diagonal of about 9.43, so it counts
     * as a tablet. Exactly 7.0 does not.
     */
    public static boolean isTablet(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal screen size in inches
        float x = dm.heightPixels / dm.ydpi;
        float y = dm.widthPixels / dm.xdpi;
        double screenInches = Math.sqrt(y * y + x * x);
        return (screenInches > 7.0);
    }

    /**
     * A square screen, with equal height and width, counts as portrait.
     */
    public static boolean getIsLandscape(Activity ctx) {
        boolean isLandscape;
        if (UIHelper.getScreenHeight(ctx) < UIHelper.getScreenWidth(ctx)) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        return isLandscape;
    }

    /**
     * The grey colour is stored as a span in the title text, so calling setEnabled(true) later
     * leaves the title grey unless the title is reset.
     */
    public static void disableMenuItem(MenuItem menuItem) {

        SpannableString title = new SpannableString(menuItem.getTitle());
        title.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, title.length(), 0);
        menuItem.setTitle(title);
        menuItem.setEnabled(false);
    }


}
