// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    /** How a drawable is scaled into the view. */
    public enum ScaleType {
        /**
         * Only these two exist here, as an enum; Fresco's ScaleType is an interface with many more
         * constants.
         */
        FIT_START(ImageView.ScaleType.FIT_START),
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER);

        private final ImageView.ScaleType imageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }

        public ImageView.ScaleType toImageViewScaleType() {
            return imageViewScaleType;
        }
    }
}
