// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/** Which image to load and how big to decode it. */
public class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }
}
