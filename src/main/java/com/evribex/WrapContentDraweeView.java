/*
 * An image view that sizes itself to the picture it shows. setImageURI reads the image's bounds
 * and orientation before loading and caps the layout width to the screen minus side margins. On a
 * portrait screen it fixes the height for tall images. It then installs a controller with a
 * downsampled request and a listener that calls updateViewSize on each intermediate or final
 * image, which turns the decoded size into an aspect ratio.
 */
package com.evribex;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evribex.helper.BitmapHelper;
import com.evribex.helper.UIHelper;
import com.evribex.utils.CanvasUtils;

public class WrapContentDraweeView extends SimpleDraweeView {

    // Resizes the view whenever an intermediate or final image is set
    private final ControllerListener listener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            updateViewSize(imageInfo);
        }

        @Override
        public void onFinalImageSet(
                String id,
                @Nullable final ImageInfo imageInfo,
                @Nullable Animatable animatable) {
            updateViewSize(imageInfo);
        }
    };

    public WrapContentDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);

    }

    public WrapContentDraweeView(Context context) {
        super(context);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {

        BitmapFactory.Options options = BitmapHelper.getBitmapBounds(getContext(), uri);

        int imageOrientation = (int) BitmapHelper.getImageOrientation(getContext(), uri);

        // A null side becomes 0 below, so an image whose bounds cannot be read ends up with a
        // layout width of 0.
        Pair<Integer, Integer> imageSize = BitmapHelper.getCorrectlyOrientedImageBounds(imageOrientation, options);
        int imageWidth = CanvasUtils.replaceNull(imageSize.first, 0);
        int imageHeight = CanvasUtils.replaceNull(imageSize.second, 0);
        // Both screen lookups cast the context to Activity, so the view must be created with an
        // Activity context or the cast throws ClassCastException.
        int screenHeight = UIHelper.getScreenHeight((Activity) getContext());
        int screenWidth = UIHelper.getScreenWidth((Activity) getContext());
        // For example, on a 1080×2000 screen with a 48 px side margin, maxHeight is 1560 and
        // maxWidth is 1080 − 96 = 984.
        int maxHeight = (int) (screenHeight * 0.78);
        int maxWidth = (screenWidth - (int) getResources().getDimension(R.dimen.standard_side_margin) * 2);

        // getLayoutParams() must already be set, or these writes throw. The width never exceeds
        // the image's own width, so small images are not stretched.
        getLayoutParams().width = Math.min(maxWidth, imageWidth);
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The height is fixed only when the image is taller than wide, taller than maxHeight, and
        // not narrowed by the width cap. A 600×2000 image keeps width 600 (600 ≥ 600), so its
        // height becomes 1560. A 3000×4000 image is capped to width 984 < 3000 and keeps
        // wrap_content.
        if (screenHeight > screenWidth) {
            boolean cropped_width = false;
            if (imageHeight > maxHeight) {
                cropped_width = getLayoutParams().width >= imageWidth;
            }
            if (imageHeight > imageWidth && cropped_width) {
                getLayoutParams().height = maxHeight;
            }
        }

        // ResizeOptions asks the pipeline to decode at about 1000×1000 instead of full size.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(1000, 1000))
                .build();

        // Passing the current controller lets the builder reuse it. The listener makes every newly
        // set image resize the view.
        DraweeController controller = getControllerBuilder()
                .setControllerListener(listener)
                .setCallerContext(callerContext)
                .setOldController(getController())
                .setImageRequest(imageRequest)
                .build();
        setController(controller);
    }

    /**
     * A null info is ignored. When the image is taller than the screen, the width is scaled to
     * screen height first; for example, a 1500×4000 image on a 2000 px screen gives ratio 0.5,
     * ceil(750) = 750 and 750 / 2000 = 0.375. Otherwise the ratio is simply width / height.
     */
    void updateViewSize(@Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            int screenHeight = UIHelper.getScreenHeight((Activity)getContext());
            if (screenHeight < imageInfo.getHeight()) {
                float ratio = screenHeight / (float) imageInfo.getHeight();
                setAspectRatio((float) Math.ceil(imageInfo.getWidth() * ratio) / (float) screenHeight);
            } else {
                setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
            }
        }
    }
}
