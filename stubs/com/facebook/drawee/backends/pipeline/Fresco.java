// Stand-in for Fresco 2.0.0's entry point (com.facebook.drawee.backends.pipeline.Fresco); see
// stubs/README.md. The served library's native image pipeline does not load on the JVM. The
// stand-in drawee views decode with Android's BitmapFactory and need no pipeline, so there is
// nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
