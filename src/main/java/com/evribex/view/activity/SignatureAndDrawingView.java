/*
 * A drawing view that records finger strokes into an off-screen bitmap and reports the result
 * through DrawableSurface. onMeasure schedules a one-time delayed creation of that bitmap and its
 * canvas. onTouchEvent builds a Path and calls postInvalidate, and onDraw strokes the path into
 * the bitmap before copying the bitmap to the screen. For a drawing field, a loaded background
 * image is centred, and the margins around it become edge bands where touches are ignored. A
 * signature field instead tracks a bounding box and hides a placeholder view, and clearAndSetClean
 * undoes both kinds of state.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evribex.R;
import com.evribex.helper.BitmapHelper;
import com.evribex.utils.Logger;
import com.evribex.model.Entry;

/**
 * This class is used to draw in a SIGNATURE or DRAWING field
 *
 */

public class SignatureAndDrawingView extends View implements DrawableSurface{

    /**
     * Taken from the measure spec sizes in onMeasure; used for the off-screen bitmap size and the
     * far edge of the ignored touch bands.
     */
    public int viewWidth; // surface width and height
    public int viewHeight;
    /**
     * Size of the centred background image after loadBitmapToFrameBuff; both zero means no image,
     * and getBitmap then skips cropping.
     */
    int bitmapWidth;
    int bitmapHeight;

    /**
     * Set only by MOVE and UP events that pass the band checks, since DOWN returns before reaching
     * the assignment; cleared by clearAndSetClean.
     */
    boolean isDirty = false;
    boolean mStartedDirty = false;
    boolean isNewTouch = false;
    boolean hidSignBG = false;
    private Paint paint; // painbrush
    Path path = new Path(); //The path used by the painbrush


    int color= Color.BLACK;  // color of painbrush
    int strokeDiameter = 6;  // measured in pixels
    /**
     * With a diameter of 6 this is 3; it pads the bounding box and sets the default width of the
     * ignored edge bands.
     */
    int strokeRadius= strokeDiameter/2;
    public int fieldType; //will be 99 for signature field or 98 for drawing field
    /**
     * Drawing the off-screen bitmap with an identity matrix places it at the view origin,
     * unscaled.
     */
    Matrix identityMatrix = new Matrix();

    Bitmap myCanvasBitmap = null;
    /**
     * onMeasure can run many times; this flag lets only one delayed bitmap creation be scheduled.
     */
    boolean postedOnMeasureHandler = false;
    Canvas myCanvas= null; // will draw into this canvas
    private int actionBarHeight; // the height in pixels of the action bar


    // Bounding box for the signature
    public int boundTop=99999;
    /**
     * The bounds start inverted (top and left high, bottom and right zero), so the first accepted
     * point sets all four; e.g. a point at (100,40) gives left 97, right 103, top 37, bottom 43.
     */
    public int boundBot=0;
    public int boundLeft=99999;
    public int boundRight=0;

    /**
     * Width of the edge bands where touches are ignored; the default keeps a stroke's round cap
     * inside the view.
     */
    int spaceRemainingX = strokeRadius;
    int spaceRemainingY = strokeRadius;


    @Override
    public boolean startedDirty() {
        return mStartedDirty;
    }

    public SignatureAndDrawingView(Context context, int signOrDraw, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.paint = getPaint();
        fieldType = signOrDraw;
    }

    // Set up the painbrush
    private Paint getPaint(){
        // Built from the current color, so a changeColor call only shows on strokes painted after
        // the paint is next rebuilt.
        Paint toReturn = new Paint();
        toReturn.setColor(color);
        toReturn.setAntiAlias(true);
        toReturn.setStrokeWidth(strokeDiameter);
        toReturn.setStyle(Paint.Style.STROKE);
        toReturn.setStrokeJoin(Paint.Join.ROUND);
        toReturn.setStrokeCap(Paint.Cap.ROUND);
        return toReturn;
    }

    // Draw the signature
    @Override
    protected void onDraw(Canvas canvas) {

        // Between DOWN and UP the paint is rebuilt on every frame, which picks up any color change
        // for the current stroke.
        if (isNewTouch) {
            this.paint = getPaint();
        }
        // myCanvas stays null until the delayed runnable from onMeasure runs, so strokes drawn
        // before that are not shown.
        if ((myCanvas != null)) {
            // The path is stroked into the persistent bitmap, so finished strokes stay visible
            // after DOWN replaces the path.
            myCanvas.drawPath(this.path, this.paint);
            canvas.drawBitmap(myCanvasBitmap, identityMatrix, null);
        }
    }

    // track the touch of the drawing
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // A new touch always starts a new path, even when its first point lies in a band
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.path = new Path();
        }

        // if we're within the space-remaining-bands, ignore
        if ((eventX <= spaceRemainingX) || (eventX >= viewWidth - spaceRemainingX)){
            return true;
        }
        if ((eventY <= spaceRemainingY) || (eventY >= viewHeight - spaceRemainingY)){
            return true;
        }

        // Only signature fields grow the bounding box and hide the placeholder image.
        if (fieldType == Entry.Type.SIGNATURE_CAPTURE){
            if (eventX > boundRight){boundRight=(int)eventX + strokeRadius;}
            if (eventX < boundLeft){boundLeft=(int)eventX - strokeRadius;}
            if (eventY < boundTop){boundTop=(int)eventY - strokeRadius;}
            if (eventY > boundBot){boundBot=(int)eventY + strokeRadius;}

            // The flag keeps the placeholder lookup to once per clear; clearAndSetClean shows the
            // view again and resets the flag.
            if (!hidSignBG){
                ((Activity) getContext()).findViewById(R.id.sigBGimg).setVisibility(GONE);
                hidSignBG = true;
            }
        }



            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isNewTouch = true;
                    this.path = new Path();
                    this.path.moveTo(eventX, eventY);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The path can be empty when DOWN landed in a band (the path was replaced but
                    // no point was added), so the first accepted MOVE starts it with moveTo.
                    if (this.path.isEmpty()) {
                        this.path.moveTo(eventX, eventY);
                    } else {
                        this.path.lineTo(eventX, eventY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isNewTouch = false;
                    break;
                default:
                    // Other actions, such as cancel, are not handled: they neither mark the
                    // surface dirty nor redraw.
                    return false;
            }

            isDirty = true;
            // The redraw triggers onDraw, which commits the updated path to the off-screen bitmap.
            postInvalidate();

        return true;
    }




    @Override
    protected void onMeasure(int suggestedWidth, int suggestedHeight) {
        viewWidth = MeasureSpec.getSize(suggestedWidth);
        viewHeight = MeasureSpec.getSize(suggestedHeight);
        actionBarHeight = (Resources.getSystem().getDisplayMetrics().heightPixels - viewHeight);// this gives the height of the action bar setup
        if ((myCanvasBitmap == null) && (!postedOnMeasureHandler)) { //only create a canvas if it doesn't already exist
            postedOnMeasureHandler = true;
            Handler delayHandler = new Handler();
            // The bitmap is created 250 ms later on API 26 and above, or 140 ms later below that;
            // viewWidth and viewHeight are read when the runnable runs, so the latest measured
            // size is used.
            long delayMillis = Build.VERSION.SDK_INT >= 26 ? 250L : 140L;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With a zero size, the exception is logged and myCanvas stays null; the
                    // posted flag stays set, so no further attempt is scheduled.
                    if (viewWidth != 0 && viewHeight != 0) {
                        myCanvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                        myCanvas = new Canvas();
                        myCanvas.setBitmap(myCanvasBitmap);
                    } else {
                        Logger.logException(new Exception("Tried to create bitmap with 0 height or width in SignatureAndDrawingView"));
                    }
                }
            }, delayMillis);
        }
        // Reports the spec sizes whatever the measure mode.
        setMeasuredDimension(viewWidth, viewHeight);
    }


    @Override
    public int getBoundTop() {
        return boundTop;
    }

    @Override
    public int getBoundBottom() {
        return boundBot;
    }

    @Override
    public int getBoundLeft() {
        return boundLeft;
    }

    @Override
    public int getBoundRight() {
        return boundRight;
    }

    @Override
    public void setFlags(SurfaceFlags flags) {

    }

    @Override
    public int getExtraSpaceUsed() {
        return 0;
    }

    @Override
    public Bitmap getBitmap() {
        // first need to flush the draw command to the canvas
        this.setDrawingCacheEnabled(true);
        // The drawing cache captures the whole view, background image included, as currently
        // drawn.
        this.buildDrawingCache();
        Bitmap bitmap = this.getDrawingCache();


        // For a drawing with an image, the crop origin equals the image's centred offset; e.g.
        // view 500, image 400: 53 - 3 = 50. Otherwise the capture is laid over opaque white, so
        // transparent areas come out white.
        if (fieldType == Entry.Type.DRAWING && (bitmapWidth > 0 || bitmapHeight > 0)){
            bitmap = Bitmap.createBitmap(bitmap, spaceRemainingX - strokeRadius, spaceRemainingY - strokeRadius,
                    bitmapWidth, bitmapHeight);
        }else {
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap = finalBitmap;
        }

        return bitmap;
    }

    @Override
    public void load(Bitmap bitmap) {
        loadBgImage(bitmap);
    }

    @Override
    public void loadBgImage(String filePath) {
        final Bitmap imgBitmap = BitmapFactory.decodeFile(filePath);
        loadBgImage(imgBitmap);
    }

    private Bitmap loadBitmapToFrameBuff(Bitmap imgBitmap){
        // make sure it fits within the view
        if (imgBitmap.getWidth() != viewWidth || imgBitmap.getHeight() != viewHeight){
            // The input is recycled only when the helper returned a different bitmap, so a
            // returned input is never freed here.
            Bitmap scaledBitMap =  BitmapHelper.scaleBitMap(imgBitmap, viewWidth, viewHeight);
            if (imgBitmap != scaledBitMap) {
                imgBitmap.recycle();
            }
            imgBitmap = scaledBitMap;
        }

        // if you got here, you need to copy the image to the centre
        int left = (viewWidth - imgBitmap.getWidth())/2;
        // Centring example: view 500×300, image 400×300 gives left 50, top 0.
        int top = (viewHeight - imgBitmap.getHeight())/2;
        Bitmap destBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(imgBitmap, left, top, new Paint(Paint.DITHER_FLAG));
        bitmapWidth = imgBitmap.getWidth();
        bitmapHeight = imgBitmap.getHeight();
        // Updates the bands so touches outside the centred image are ignored.
        setSpaceRemaining();
        return destBitmap;
    }

    @Override
    public void loadBgImage(Bitmap imgBitmap) {
        if (fieldType == Entry.Type.SIGNATURE_CAPTURE){
            // the bitmap is shown as the background, so it must not be recycled
            setBackground(new BitmapDrawable(getResources(), imgBitmap));
            return;
        }else {
            // The framed copy becomes the background, so the input bitmap can be recycled
            // afterwards.
            setBackground(new BitmapDrawable(getResources(), loadBitmapToFrameBuff(imgBitmap)));
            imgBitmap.recycle();
        }

    }

    private void setSpaceRemaining(){
        // Example: view 500, image 400: 100/2 + 3 = 53, so x ≤ 53 or x ≥ 447 is ignored.
        spaceRemainingX = (viewWidth - bitmapWidth)/2 + strokeRadius;
        spaceRemainingY = (viewHeight - bitmapHeight)/2 + strokeRadius;
    }

    @Override
    public boolean isSurfaceDirty() {
        return isDirty;
    }

    @Override
    public void clearAndSetClean() {
        if (fieldType == Entry.Type.SIGNATURE_CAPTURE) {
            setBackgroundColor(Color.TRANSPARENT);
            ((Activity) getContext()).findViewById(R.id.sigBGimg).setVisibility(VISIBLE);
            hidSignBG = false;
        }else if (fieldType == Entry.Type.DRAWING){
            // Zeroing the image size makes getBitmap fall back to the white-composite path.
            setBackgroundColor(Color.WHITE);
            bitmapHeight = 0;
            bitmapWidth = 0;
        }
        // The bands return to their defaults whatever the field type.
        spaceRemainingX = strokeRadius;
        spaceRemainingY = strokeRadius;
        path.reset();
        if (myCanvasBitmap != null) {
            // Wipes every committed stroke, since the bitmap is what onDraw shows.
            myCanvasBitmap.eraseColor(Color.TRANSPARENT);
        }
        postInvalidate();
        isDirty=false;
    }

    @Override
    public void changeColor(int color) {
        // Only stored; it takes effect when getPaint next runs.
        this.color = color;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
