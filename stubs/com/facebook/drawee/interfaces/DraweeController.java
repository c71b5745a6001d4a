// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/** Loads an image into the hierarchy of the view it is set on. */
public interface DraweeController {
    void setHierarchy(GenericDraweeHierarchy hierarchy);

    /** Starts loading into the hierarchy. */
    void onAttach();
}
