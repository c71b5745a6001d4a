// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/** A ControllerListener that does nothing; override what is needed. */
public class BaseControllerListener<INFO> implements ControllerListener<INFO> {
    @Override
    public void onIntermediateImageSet(String id, INFO imageInfo) {
    }

    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
