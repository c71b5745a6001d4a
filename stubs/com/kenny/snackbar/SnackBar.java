// Stand-in for SnackBar (com.kenny.snackbar), which Maven Central does not serve.
package com.kenny.snackbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class SnackBar {
    private SnackBar() {
    }

    /** Dismisses every SnackBarItem shown in the activity. */
    public static void cancelSnackBars(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof SnackBarItem) {
                ((SnackBarItem) child).dismiss();
            }
        }
    }
}
