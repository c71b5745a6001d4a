// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

/** What a drawee view shows: the loaded image (centre-cropped) or, until there is one, the placeholder. */
public class GenericDraweeHierarchy {
    private final ImageView view;
    private Drawable placeholder;
    private ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.FIT_CENTER;
    private Drawable image;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        placeholder = view.getResources().getDrawable(resourceId, view.getContext().getTheme());
        placeholderScaleType = scaleType;
        show();
    }

    /** Shows a loaded image; null goes back to the placeholder. */
    public void setImage(Drawable image) {
        this.image = image;
        show();
    }

    private void show() {
        if (image != null) {
            // Here the loaded image is always centre-cropped and replaces the placeholder at once;
            // Fresco lets its scale type be set and fades it in.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageDrawable(image);
        } else {
            view.setScaleType(placeholderScaleType.toImageViewScaleType());
            view.setImageDrawable(placeholder);
        }
    }
}
