// Stand-in for Fresco (com.facebook.fresco 2.0.0). The served library cannot run under Robolectric:
// Fresco.initialize fails in SoLoader.init (no native library dir or APK on the JVM) and its native
// image pipeline (libimagepipeline.so) needs Android's liblog.so/libjnigraphics.so. This does the same
// work with Android's BitmapFactory.
package com.facebook.drawee.backends.pipeline;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Builds a controller that decodes its request's image (file, content, android.resource or res:/// URI). */
public class PipelineDraweeControllerBuilder {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final Context context;
    @SuppressWarnings("rawtypes")
    private ControllerListener listener;
    private ImageRequest imageRequest;

    public PipelineDraweeControllerBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("rawtypes")
    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Nothing here reads the caller context. */
    public PipelineDraweeControllerBuilder setCallerContext(Object callerContext) {
        return this;
    }

    /** The old controller is not reused: build() always makes a new one. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public DraweeController build() {
        return new Controller(context, String.valueOf(IDS.incrementAndGet()), imageRequest, listener);
    }

    private static final class Controller implements DraweeController {
        private final Context context;
        private final String id;
        private final ImageRequest request;
        @SuppressWarnings("rawtypes")
        private final ControllerListener listener;
        private GenericDraweeHierarchy hierarchy;

        @SuppressWarnings("rawtypes")
        Controller(Context context, String id, ImageRequest request, ControllerListener listener) {
            this.context = context;
            this.id = id;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void setHierarchy(GenericDraweeHierarchy hierarchy) {
            this.hierarchy = hierarchy;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onAttach() {
            // The image is decoded at once on the calling thread, so the listener's callbacks fire
            // before onAttach returns; Fresco fetches and decodes in the background and first
            // calls the listener's onSubmit, which this stub never calls.
            if (hierarchy == null || request == null || request.getSourceUri() == null) {
                return;
            }
            final Bitmap bitmap;
            try {
                bitmap = decode(request.getSourceUri(), request.getResizeOptions());
            } catch (IOException | RuntimeException e) {
                hierarchy.setImage(null);
                if (listener != null) {
                    listener.onFailure(id, e);
                }
                return;
            }
            hierarchy.setImage(new BitmapDrawable(context.getResources(), bitmap));
            if (listener != null) {
                listener.onFinalImageSet(id, new ImageInfo() {
                    @Override
                    public int getWidth() {
                        return bitmap.getWidth();
                    }

                    @Override
                    public int getHeight() {
                        return bitmap.getHeight();
                    }
                }, null);
            }
        }

        /** Decodes the URI's image, halving its size while it stays at least the resize size. */
        private Bitmap decode(Uri uri, ResizeOptions resize) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            if (resize != null) {
                while (options.outWidth / (options.inSampleSize * 2) >= resize.width
                        && options.outHeight / (options.inSampleSize * 2) >= resize.height) {
                    options.inSampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = open(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("not a decodable image: " + uri);
            }
            return bitmap;
        }

        private InputStream open(Uri uri) throws IOException {
            if ("res".equals(uri.getScheme())) {
                return context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        }
    }
}
