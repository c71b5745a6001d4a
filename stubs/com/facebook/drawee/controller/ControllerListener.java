// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/** Told how a controller's image load went. */
public interface ControllerListener<INFO> {
    /**
     * Fresco's interface also has onSubmit, onIntermediateImageFailed and onRelease, which this
     * stub does not declare.
     */
    void onIntermediateImageSet(String id, INFO imageInfo);

    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}
