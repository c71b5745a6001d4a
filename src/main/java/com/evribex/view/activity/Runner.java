package com.evribex.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.evribex.helper.BitmapHelper;
import com.evribex.helper.UIHelper;
import com.evribex.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import com.evribex.model.Entry;

class Runner implements Runnable {
	static final String TAG_NAME = "Runner";
	/**
	 * These are fair locks. Each frame and each load holds the read lock, and only setRunning
	 * takes the write lock, so setRunning(false) waits for the current frame to end before the
	 * loop sees the flag.
	 */
	private ReentrantReadWriteLock rwLckRunning = new ReentrantReadWriteLock(true);
	private Lock lrRunning = rwLckRunning.readLock();
	private Lock lwRunning = rwLckRunning.writeLock();
	private ReentrantLock lDrawing = new ReentrantLock(true);

	private ReentrantLock lFrameBuff = new ReentrantLock(true);
	public Canvas frameBuff = new Canvas();

	private Bitmap bgBmp = null;
	private Bitmap baseBmp = null;
	public Bitmap frameBuffBmp = null;	// Buffer for point, path and base bitmap
	
	private Boolean mIsRunning = false;
	private boolean mIsDirty = false;
	private boolean mStartedDirty = false;
	private boolean willLoadBgBmp = false;
	
	// The surface view we're drawing onto
	final WeakReference<DrawableFieldView> surfaceView;
	private SurfaceHolder sHolder; 

	// These attributes help us decide where we can draw lines to, within bitmap
	public int viewWidth;
	public int viewHeight; 
	int spaceRemainingY;
	int spaceRemainingX;
	int bitmapWidth;
	int bitmapHeight;
	
	// This is the type of the question, ie Signature, Annotation etc;
	// We're interested in this to figure out if we need to just let user draw
	// without positional limitation or not. If we're just drawing the signature
	// then, we do have space limitations
	public int fieldType;
	
	String bitmapFile = null;
	private Path path = new Path();
	private Paint paint = new Paint();
	private Paint bmpPaint = new Paint(Paint.DITHER_FLAG);
	public int STROKE_WIDTH;
	private int cWidth = 0;
	private int cHeight = 0;
	
	public int boundTop = 99999;
	public int boundBot = 0;
	public int boundLeft = 99999;
	public int boundRight = 0;
	
    /* Remember our last X & Y position, for touch-move event */
    private float mX;
    private float mY;
    /* How many pixels should be travelled by finger before another
     * drawing event is fired */
    private static final float TOUCH_TOLERANCE = 4;

	Runner(DrawableFieldView view) {
		surfaceView = new WeakReference<DrawableFieldView>(view);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);			
		STROKE_WIDTH = UIHelper.dpToPx(3);
		paint.setStrokeWidth(STROKE_WIDTH);
	}
	
	// sHolder will only be valid from the point that surface is created, to the
	// time it is destroyed.
	public void onSurfaceCreated(Context ctxt, SurfaceHolder holder) {
		// The holder may only be swapped while the loop is stopped.
		if (isRunning()) {
			throw new IllegalStateException();
		}
		sHolder = holder;
	}
	
	@Override public void run() {
		
		try {
			
			Logger.logAlways("drawing", "Running runner: " + System.currentTimeMillis());
			
			while (true) {
				// The lock order is always the running read lock, then lDrawing, then lFrameBuff.
				// Every method that takes more than one keeps this order, so no two threads can
				// wait on each other.
				lrRunning.lock();
				lDrawing.lock();
				Canvas c = null;
				try {
					
					if (mIsRunning) {
						// lockCanvas returns null while the surface is not ready. The frame is
						// then skipped and the loop retries.
						c = sHolder.lockCanvas();
					} else {
						return;
					}
					
					if (c != null) {
						// The surface keeps its old pixels, so it is cleared first, or strokes
						// from earlier frames would show through the transparent layers.
						c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						draw(c, bmpPaint);
					}
					
				} finally {
					
					if (c != null) {
						// Going to lockCanvas every time draw occurs. Instead of executing lockCanvas by View onDraw or thread.
						sHolder.unlockCanvasAndPost(c);
					}
					
					lDrawing.unlock();
					lrRunning.unlock();
				}
			}
			
		} finally {
			// The holder is dropped when the loop exits, so onSurfaceCreated must supply a new one
			// before the next run.
			sHolder = null;
			Logger.logAlways("drawing", "Runner finally block: " + System.currentTimeMillis());
		}
	}

	void updateSize(int width, int height) {
		lDrawing.lock();
		lFrameBuff.lock();

		Canvas dummyCanvas = null;
		try {
			if(sHolder != null) {
				
				/**
				 * This is critical. Need to incrementally build up the onscreen pixels.
				 * In other words, user draws a point with the new SurfaceView settings.
				 * THat point has to be loaded onto frameBuffBmp always. 
				 * 
				 * Bitmap is graphically represented as the backing bitmap	of frameBuff
				 * canvas. So whenanything is drawn onto the frameBuff, it really
				 * takes it and stores that as a pixel definition.
				 * 
				 * !!!DO NOT MOVE THIS BLOCK!!!
				 */
				dummyCanvas = sHolder.lockCanvas();
				if (dummyCanvas == null) {
					throw new IllegalStateException();
				}

				// If the size is unchanged, the return keeps the current buffer and its strokes.
				// The finally block still posts the canvas.
				if (this.cWidth == width && this.cHeight == height) {
					return;
				}
				this.cWidth = width;
				this.cHeight = height;
				//frameBuffBmp is already set to the surface size we want
				frameBuffBmp = Bitmap.createBitmap(this.cWidth, this.cHeight, 
						Bitmap.Config.ARGB_8888);
				frameBuff.setBitmap(frameBuffBmp);

				// A pending file takes precedence over a base bitmap.
				if (bitmapFile != null) {
					adjustSizeToBitmap();
				} else if (baseBmp != null) {
					baseBmp = loadBitmapToFrameBuff(baseBmp);
				}
			}
		} finally {
			if (dummyCanvas != null) {
				// this object is used before the real drawing thread is started.
				sHolder.unlockCanvasAndPost(dummyCanvas);
			}
			lFrameBuff.unlock();
			lDrawing.unlock();
		}
	}

	/**
	 * Layers are drawn background, base, then strokes, so each later layer covers the ones before
	 * it.
	 */
	private void draw(Canvas cv, Paint paint) {

		// bgBmp is like Facebook's cover photo.
		Bitmap bgBmp = this.bgBmp;
		if (bgBmp != null) {
			cv.drawBitmap(bgBmp, 0, 0, paint);
		}
		
		Bitmap baseBmp = this.baseBmp;
		if (baseBmp != null) {
			cv.drawBitmap(baseBmp, 0, 0, paint);
		}
		
		/**
		 * drawBitmap is a performance killer, b/c everytime it is called
		 * the internal Skia library converts and array to a bitmap,
		 * and this conversion is time consuming.
		 */
		lFrameBuff.lock();
		try {
			//If it is basic stuff, then put it under bgBmp
			cv.drawBitmap(frameBuffBmp, 0, 0, paint);
		} finally {
			lFrameBuff.unlock();
		}
	}
	
	void loadBgBitmap(String filename) {
		
		
		lrRunning.lock();
		lDrawing.lock();
		Canvas c = null;
		
		try {
			this.bitmapFile = filename;
			// If not running, it will be loaded in updateSize method
			if (mIsRunning) {
				c = sHolder.lockCanvas();
				adjustSizeToBitmap();
			}
		} finally {
			if (c != null) {
				sHolder.unlockCanvasAndPost(c);
			}
			lDrawing.unlock();
			lrRunning.unlock();
		}
	}
	
	/**
	 * Loads a bitmap that should be displayed in the background window
	 * If running, then it will be loaded immediately after 
	 * lockcanvas is called; else postpone loading until then
	 */
	void loadBgBitmap(Bitmap bgBmp){
		
		// A null bitmap is ignored and leaves the state unchanged.
		if(bgBmp == null) return;
		lrRunning.lock();
		lDrawing.lock();
		Canvas c = null;
		
		try {
			// This flag lets adjustSizeToBitmap resize the view even when no file is pending.
			willLoadBgBmp = true;
			this.bgBmp = bgBmp;
			// If not running, it will be loaded in updateSize method
			if (mIsRunning) {
				c = sHolder.lockCanvas();
				adjustSizeToBitmap();
			}
		} finally {
			if (c != null) {
				sHolder.unlockCanvasAndPost(c);
			}
			lDrawing.unlock();
			lrRunning.unlock();
		}
	}

	/**
	 * Without this call, the drawing view will not auto-adjust to contain 
	 * the full image. Basically, it will truncates after a certain size.
	 */
	void adjustSizeToBitmap() {
		// The file is decoded at the current cWidth and cHeight, then cleared so it is decoded
		// only once.
		String bitmapFile = this.bitmapFile;
		if (bitmapFile != null) {
			bgBmp = BitmapHelper.decodeScaleRotateBitmap(bitmapFile, cWidth, cHeight);	
			this.bitmapFile = null;
		} else if (!willLoadBgBmp) {
			return;
		}

		final int bgW = bgBmp.getWidth();
		final int bgH = bgBmp.getHeight();
		
		// The view may already have been collected. In that case the layout is left alone.
		final DrawableFieldView view = surfaceView.get();
		if (view == null) {
			return;
		}
		
		// We need to adjust the view here to adjust to the rotated width and height.
		// Otherwise the view will get skewed
		view.post(new Runnable() {         
		    @Override
		    public void run() {
		        ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.width = bgW;
				lp.height = bgH;

				view.setLayoutParams(lp);
				view.invalidate();
		    }
		});
		
	}
	
	void setRunning(boolean isRunning) {
		lwRunning.lock();
		try {
			mIsRunning = isRunning;
		} finally {
			lwRunning.unlock();
		}
	}
	
	boolean isRunning() {
		lrRunning.lock();
		try {
			return mIsRunning;
		} finally {
			lrRunning.unlock();
		}
	}
	
	/**
	 * Load the bitmap onto the frameBuffBmp object
	 * called by threaded activity object
	 */
	void loadBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			throw new IllegalArgumentException();
		}
		
		lrRunning.lock();
		lDrawing.lock();
		try {
			// While stopped, the bitmap is kept as its own layer. Both paths mark the drawing
			// dirty.
			if (!mIsRunning) {
				baseBmp = bitmap;
			} else {
				lFrameBuff.lock();
				try {
					frameBuff.drawBitmap(loadBitmapToFrameBuff(bitmap), 0, 0, bmpPaint);
				} finally {
					lFrameBuff.unlock();
				}
			}
			/**
			 * Set these flags true for onResume. When a 
			 * JPEG is saved here and a new picture is taken,
			 * this method will handle the JPEG.
			 */
			mStartedDirty = true;
			mIsDirty = true;
		} finally {
			lDrawing.unlock();
			lrRunning.unlock();
		}
	}
	
	/**
	 * This is used for loading saved signatures for viewing,
	 * as well as loading a signature to editable mode. In other 
	 * words, none of these will load a canvas image yet.
	 * 
	 * @param bitmapTemp bitmap to scale and center on a view-sized bitmap;
	 *                   recycled if a scaled copy is made
	 */
	public Bitmap loadBitmapToFrameBuff(Bitmap bitmapTemp) {
		// If scaling returns a new bitmap, the argument is recycled, so callers must not use it
		// afterward.
		Bitmap bitmap = bitmapTemp;
		
		/*
		 * Resize the bitmap to the view height and width
		 */
		
		if ((bitmap.getWidth() != viewWidth) || (bitmap.getHeight() != viewHeight)) {
			Bitmap bmp = BitmapHelper.scaleBitMap(bitmap, this.viewWidth, this.viewHeight);
			
			if (bitmap != bmp) {
				bitmap.recycle();
				bitmap = bmp;
				
			}
		}

		// This centers the bitmap. With viewWidth 600 and a bitmap 400 wide, left is 100. An odd
		// difference rounds down.
		int left = (viewWidth - bitmap.getWidth()) / 2 ;
		int top = (viewHeight - bitmap.getHeight()) / 2;
		
		// Draw onto a new view-sized bitmap, which is returned to the caller
		Bitmap paintCanvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(paintCanvasBitmap);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		// Draw the scaled bitmap centered in the view
		c.drawBitmap(bitmap, left, top, new Paint(Paint.DITHER_FLAG));
		
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		setSpaceRemaining();
		
		return paintCanvasBitmap;		
	}
	
	private void setSpaceRemaining() {
		int width = STROKE_WIDTH;// width will be closer to the image edge
		int height = STROKE_WIDTH;
		
		// The stroke width is added as a margin around the centered bitmap.
		spaceRemainingX = ((viewWidth - bitmapWidth) / 2) + width;
		spaceRemainingY = ((viewHeight - bitmapHeight) / 2) + height;
	}

	void clear() {
		
		lDrawing.lock();
		lFrameBuff.lock();
		try {
			path.reset();
			// Only the strokes and the base layer are dropped. bgBmp stays.
			frameBuff.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			baseBmp = null;
			mIsDirty = false;
		} finally {
			lFrameBuff.unlock();
			lDrawing.unlock();
		}
	}

	void changePaintColor(int color) {
		
		// The color is changed under the buffer lock so it cannot change in the middle of
		// drawPath.
		lFrameBuff.lock();
		try {
			paint.setColor(color);
		} finally {
			lFrameBuff.unlock();
		}
	}
	
	boolean isDirty() {
		return mIsDirty;
	}
	
	boolean startedDirty() {
		return mStartedDirty;
	}

	void onTouchDown(float x, float y) {
         
		// Every touch-down starts a new path. Earlier strokes are already in frameBuff.
		path.reset();
        path.moveTo(x, y);
        mX = x;
        mY = y;
	}
	
	void onTouchMove(MotionEvent event) {
		
        int size = event.getHistorySize();
        
        // One move event can batch several samples. Only pointer 0 is read.
        for (int i = 0; i < size; i++) {
             
            float historicalX = event.getHistoricalX(0, i);
            float historicalY = event.getHistoricalY(0, i);
             
            //Connecting the 2 points by line
            this.onTouchMove(historicalX, historicalY);
        }
        
		//Drawing multiple lines are necessary for fast moving
        float x = event.getX();
        float y = event.getY();
        
        this.onTouchMove(x, y);      
        drawPath();
	}

	private void onTouchMove(float x, float y) {
		
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
 
        // No need for precision smoothing. Let's just draw!
        if (dy >= TOUCH_TOLERANCE || dx >= TOUCH_TOLERANCE) {
            //Calculate middle point between the points
            path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }		
	}
	
	void onTouchUp(float x, float y) {
		//Process the last point so it doesn't miss drawing it
		this.onTouchMove(x, y);
        //Draw the last point
        path.lineTo(mX, mY);
        
		// Draw the line onto buffer canvas
		drawPath();
		
		//Set this here because drawPath() is also called by onTouchMove
		path.reset();
	}
	
	private void drawPath() {
		lFrameBuff.lock();
		
		try {
			// The whole path since touch-down is drawn again on every move.
			frameBuff.drawPath(path, paint);
		} finally {
			lFrameBuff.unlock();
		}
		
		mIsDirty = true;
	}
	
	// Generates the bitmap of the current drawing
	Bitmap getBitmap() {

		Bitmap _ret = null;
		
		// If field type is signature and we have the extra space around it
		// that we wanted to create using setSpaceRemaining, then we can just 
		// grab that bitmap without any further processing
		//
		if ((fieldType == Entry.Type.DRAWING) && ((bitmapWidth > 0) || (bitmapHeight > 0))) {
			_ret = Bitmap.createBitmap(frameBuffBmp, 
										spaceRemainingX - STROKE_WIDTH, 
										spaceRemainingY - STROKE_WIDTH, 
										bitmapWidth, 
										bitmapHeight);
			
		} else {
			// Otherwise the whole buffer is copied onto opaque white, so transparent pixels become
			// white.
			_ret = Bitmap.createBitmap(frameBuffBmp.getWidth(), frameBuffBmp.getHeight(), 
					Bitmap.Config.ARGB_8888);

			Canvas canvasToBitmap = new Canvas(_ret);
			canvasToBitmap.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
			canvasToBitmap.drawBitmap(frameBuffBmp, 0, 0, paint);			
		}
		
		return _ret;
	}
}
