// Stand-in for SnackBar (com.kenny.snackbar), which Maven Central does not serve.
package com.kenny.snackbar;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar at the bottom of an activity's content, with an optional action text. It goes
 * away after its duration (when auto-dismiss is on), when the action is clicked, or on
 * SnackBar.cancelSnackBars.
 */
public class SnackBarItem extends LinearLayout {
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private SnackBarItem(final Builder b) {
        super(b.activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(b.backgroundColor);
        int pad = dp(14);
        setPadding(pad, pad, pad, pad);

        TextView message = new TextView(b.activity);
        message.setText(b.message);
        message.setTextColor(b.messageColor);
        addView(message, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (b.actionMessage != null) {
            TextView action = new TextView(b.activity);
            action.setText(b.actionMessage);
            action.setTextColor(b.actionMessageColor);
            action.setPadding(pad, 0, 0, 0);
            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (b.actionClickListener != null) {
                        b.actionClickListener.onClick(v);
                    }
                }
            });
            addView(action, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (b.autoDismiss) {
            postDelayed(dismiss, b.duration);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Removes this bar from the screen. */
    public void dismiss() {
        removeCallbacks(dismiss);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String message;
        private String actionMessage;
        private int messageColor = 0xffffffff;
        private int backgroundColor = 0xff323232;
        private int actionMessageColor = 0xffffffff;
        private boolean autoDismiss = true;
        private long duration = 1500;
        private OnClickListener actionClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSnackBarMessageColor(int color) {
            messageColor = color;
            return this;
        }

        public Builder setSnackBarBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setActionMessage(String actionMessage) {
            this.actionMessage = actionMessage;
            return this;
        }

        public Builder setActionMessageColor(int color) {
            actionMessageColor = color;
            return this;
        }

        public Builder setActionClickListener(OnClickListener listener) {
            actionClickListener = listener;
            return this;
        }

        /** Adds the bar to the bottom of the activity's content view and returns it. */
        public SnackBarItem show() {
            SnackBarItem item = new SnackBarItem(this);
            ViewGroup content = activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            content.addView(item, lp);
            return item;
        }
    }
}
