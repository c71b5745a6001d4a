/*
 * A transparent SurfaceView, layered over the window, that takes finger input and hands it to a
 * Runner, which runs on a background thread and holds the drawing state, frame buffer and drawn
 * bounds. Surface callbacks drive that thread: surfaceCreated gives the holder to the runner,
 * surfaceChanged passes the size and starts the thread once, and surfaceDestroyed stops the
 * thread, waits for it to end and drops it so a new one can be made. onPause and onResume stop
 * drawing and start it again when the surface outlives a pause. For signature fields, touches also
 * widen the drawn bounds and hide a hint image in the host activity.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evribex.R;
import com.evribex.utils.Logger;
import com.evribex.model.Entry;

public class DrawableFieldView extends SurfaceView implements SurfaceHolder.Callback, DrawableSurface {

    /**
     * Shared with the drawing thread for the view's whole life; this class reads and writes its
     * bounds, view size, margins and frame buffer fields directly.
     */
    private final Runner  runner;
    /**
     * A Thread can be started only once, so each restart needs a new one; null means the last one
     * was stopped and joined.
     */
    private Thread        thread;
    /**
     * Pointer ID that began the current stroke, or -1 when there is none; up and move events for
     * any other first pointer are ignored.
     */
    private int           eventPtrID      = -1;
    /**
     * True once the signature hint image is hidden, so the view lookup runs once until
     * clearAndSetClean shows the image again.
     */
    private boolean       hidSignBG       = false;
    /**
     * onMeasure can run many times, and this keeps it from posting more than one frame-buffer
     * creation.
     */
    private boolean       postedOnMeasureHandler = false;

    public DrawableFieldView(Context con, int fieldType)
    {
        super(con);
        long ts = System.currentTimeMillis();
        runner = new Runner(this);

        // Putting the surface on top with a TRANSPARENT format lets the views behind it show
        // wherever nothing is drawn.
        setZOrderOnTop(true);
        runner.fieldType = fieldType;
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);

        // The first thread is created here. It is started in surfaceChanged, once the surface has a
        // size.
        thread = new Thread(runner);
        Logger.logAlways("DrawableFieldView onCreate: " + ts + " | Thread set " + System.currentTimeMillis(),"DRAWING");
    }

    @Override
    public void onPause()
    {
        // Only flags the runner to stop; the thread is joined later, in surfaceDestroyed or in
        // onResume.
        runner.setRunning(false);
    }

    @Override
    public void onResume()
    {
        // No thread means surfaceDestroyed already ran, so an unstarted thread is made for
        // surfaceChanged to start when the surface comes back; an unstarted thread is left
        // waiting.
        if(thread == null){
            thread = new Thread(runner);
        }
        // A started thread means the surface outlived the pause (e.g. a dialog-style screen on
        // top), so no surface callback comes: the holder goes back to the runner and a new
        // thread draws again once the stopped one has ended.
        else if(thread.getState() != Thread.State.NEW){
            // surfaceDestroyed joins the stopped thread before the new one starts, so only one
            // thread draws on the holder at a time.
            surfaceDestroyed(getHolder());
            surfaceCreated(getHolder());
            thread = new Thread(runner);
            runner.setRunning(true);
            thread.start();
        }
    }

    public int getBoundTop()
    {
        return runner.boundTop;
    }

    public int getBoundBottom()
    {
        return runner.boundBot;
    }

    public int getBoundLeft()
    {
        return runner.boundLeft;
    }

    public int getBoundRight()
    {
        return runner.boundRight;
    }

    public Bitmap getBitmap()
    {
        return runner.getBitmap();
    }

    public void setFlags(SurfaceFlags flag)
    {}

    public void load(Bitmap frameBuffBmp)
    {
        runner.loadBitmap(frameBuffBmp);
    }

    public void loadBgImage(String bitmapPath)
    {
        runner.loadBgBitmap(bitmapPath);
    }

    public void loadBgImage(Bitmap bmp)
    {
        runner.loadBgBitmap(bmp);
    }

    /**
     * Clears through the runner, shows the signature hint again, and resets the edge margin that
     * onTouchEvent uses to drop touches.
     */
    public void clearAndSetClean()
    {
        runner.clear();
        // 99 is the signature field type
        if(runner.fieldType == Entry.Type.SIGNATURE_CAPTURE)
        {
            // The cast needs this view to be built with an Activity whose layout holds sigBGimg.
            Activity activity = (Activity)getContext();
            View iv = activity.findViewById(R.id.sigBGimg);
            iv.setVisibility(View.VISIBLE);
            hidSignBG = false;
        }
        // With a stroke width of 10, the margin becomes 5, so touches within 5 px of any edge are
        // dropped.
        runner.spaceRemainingX = runner.STROKE_WIDTH / 2;
        runner.spaceRemainingY = runner.STROKE_WIDTH / 2;
    }

    public void changeColor(int argb)
    {
        runner.changePaintColor(argb);
    }

    public int getExtraSpaceUsed()
    {
        return 0;
    }

    /**
     * Uses the spec sizes as given, whatever the spec mode, and reports them as the measured size;
     * the first pass with no frame buffer also schedules a view-sized ARGB_8888 bitmap and canvas.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        runner.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        runner.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(runner.frameBuffBmp == null && !postedOnMeasureHandler)
        {
            postedOnMeasureHandler = true;
            // The Handler binds to the looper of the thread running onMeasure, so the bitmap is
            // created on that thread.
            Handler handler = new Handler();
            // The delay is 140 ms, or 250 ms on API 26 and above; the runnable reads viewWidth and
            // viewHeight when it runs, so the last measure pass within the delay decides the
            // bitmap size.
            long delay = 140;
            if(Build.VERSION.SDK_INT >= 26){
                delay += 110;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On a zero size the frame buffer stays null and only an error is logged;
                    // postedOnMeasureHandler stays true, so no retry is posted.
                    if (runner.viewWidth != 0 && runner.viewHeight != 0) {
                        runner.frameBuffBmp = Bitmap.createBitmap(runner.viewWidth, runner.viewHeight, Bitmap.Config.ARGB_8888);
                        runner.frameBuff = new Canvas();
                        runner.frameBuff.setBitmap(runner.frameBuffBmp);
                    } else {
                        Logger.logException(new Exception("Tried to create bitmap with 0 height or width in SignatureAndDrawingView"));
                    }
                }
            }, delay);
        }
        setMeasuredDimension(runner.viewWidth, runner.viewHeight);
    }

	public boolean isSurfaceDirty()
	{
		return runner.isDirty();
	}

	public boolean startedDirty()
	{
        return runner.startedDirty();
	}

    /**
     * Always returns true so the view keeps receiving the rest of the gesture, even for touches it
     * drops.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        // With viewWidth 400 and a margin of 5, a touch counts only if x is above 5 and below 395;
        // the same holds for y against viewHeight.
        boolean avoidInput = (eventX <= runner.spaceRemainingX) ||
                (eventX >= runner.viewWidth - runner.spaceRemainingX) ||
                (eventY <= runner.spaceRemainingY) ||
                (eventY >= runner.viewHeight - runner.spaceRemainingY);
        if(!avoidInput){
            if(runner.fieldType == Entry.Type.SIGNATURE_CAPTURE)
            {
                // Bounds grow by the full stroke width sideways and by half of it vertically; a
                // touch at x 300 with a stroke of 10 and boundRight 250 moves boundRight to 310.
                if(eventX > runner.boundRight){
                    runner.boundRight = (int)eventX + runner.STROKE_WIDTH;
                }
                if(eventX < runner.boundLeft){
                    runner.boundLeft = (int)eventX - runner.STROKE_WIDTH;
                }
                if(eventY < runner.boundTop){
                    runner.boundTop = (int)eventY - (runner.STROKE_WIDTH / 2);
                }
                if(eventY > runner.boundBot){
                    runner.boundBot = (int)eventY + (runner.STROKE_WIDTH / 2);
                }
                if(!hidSignBG)
                {
                    Activity activity = (Activity)getContext();
                    View iv = activity.findViewById(R.id.sigBGimg);
                    iv.setVisibility(View.GONE);
                    hidSignBG = true;
                }
            }
            switch(action ){
                case MotionEvent.ACTION_DOWN:{
                   // The first pointer's ID is stored so later up and move events continue only
                   // the stroke it started.
                   eventPtrID = event.getPointerId(0);
                    runner.onTouchDown(eventX, eventY);
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    // The stroke ends only when the pointer that went down lifts; clearing the ID
                    // then makes stray moves do nothing.
                    if(eventPtrID == event.getPointerId(0)){
                        runner.onTouchUp(eventX, eventY);
                        eventPtrID = -1;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    if(eventPtrID == event.getPointerId(0)){
                        runner.onTouchMove(event);
                    }
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
       runner.onSurfaceCreated(getContext(), holder);
       // A surface shown again without onResume (the view hidden, then shown) needs a new thread
       // for surfaceChanged to start.
       if(thread == null){
           thread = new Thread(runner);
       }
    }

    /**
     * Every size change reaches the runner, but the thread starts only when the runner is not
     * already running, because a Thread cannot be started twice.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // With no thread, as between surfaceDestroyed and a new thread being made, the size is not
        // passed on.
        if(runner != null && thread != null){
            runner.updateSize(width, height);
            if(!runner.isRunning())
            {
                runner.setRunning(true);
                thread.start();
            }
        }
    }

    /**
     * Blocks until the drawing thread ends, so nothing draws on the surface after this returns; an
     * interrupt only retries the join.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        runner.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) { }
        }
        // Nulled so onResume or surfaceCreated creates a fresh thread.
        thread = null;
    }


}
