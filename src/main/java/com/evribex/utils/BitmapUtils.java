/*
 * Static helpers for loading, rotating and resizing bitmaps, plus a nested FitText that searches
 * for font sizes. The decoding helpers first read only the image bounds, pick a sample size (a
 * power of two from calculateInSampleSize, or a rounded-up ratio), decode again, then apply an
 * exact Matrix scale and, for file paths, the EXIF rotation. getDrawableScaledToDisplay,
 * scaleBitmapToRect, getScaledBitMap and scaleBitMap chain from a display-relative size to an
 * aspect-fitted drawable built from a resource. FitText keeps one Paint whose text size each
 * measurement changes.
 */
package com.evribex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.evribex.presenter.AppLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils{

	public static void recycleBitmap( Bitmap bmp){
		if( bmp == null)	return;

		// Already recycled bitmaps are left alone, so calling this twice on the same bitmap does
		// no harm.
		if( bmp.isRecycled() == false)
			bmp.recycle();
	}
	
	/**
	 * Yields 0, 90, 180 or 270 degrees; an unreadable file or any other orientation code, such as
	 * a mirrored one, gives 0.
	 */
	public static float getImageOrientation(String filename){
		float rotate=0;
		
		try {
			ExifInterface exif = new ExifInterface( filename );
			int exifR = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (exifR) {
		    	case ExifInterface.ORIENTATION_ROTATE_90:
		    	    rotate += 90;
		    	    break;
		    	case ExifInterface.ORIENTATION_ROTATE_180:
		    	    rotate += 180;
		    	    break;
		    	case ExifInterface.ORIENTATION_ROTATE_270:
		    	    rotate += 270;
		    	    break;
			}
		}
		catch (IOException e) {
			
		}
		
		return rotate;
	}
	
	
	/**
	 * Unlike getImageOrientation, this passes IOException on and returns the raw EXIF code,
	 * ORIENTATION_UNDEFINED (0) when the tag is absent.
	 */
	public static int getOrientationSimple(String filename) throws IOException {
		ExifInterface exif = new ExifInterface( filename );
	    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	    return orientation;
	}
	
	public static Bitmap getCorrectlyOrientedImage(Context context, String imagePath) throws IOException {
	    final int MAX_SIZE = 10240;

	    Uri uri = Uri.fromFile(new File(imagePath));
	    InputStream is = context.getContentResolver().openInputStream(uri);
	    BitmapFactory.Options dbo = new BitmapFactory.Options();
	    dbo.inJustDecodeBounds = true;
	    // A bounds-only pass fills dbo.outWidth and outHeight without allocating pixels; the
	    // stream is consumed, which is why it is reopened before the real decode.
	    BitmapFactory.decodeStream(is, null, dbo);
	    is.close();

	    int orientation = getOrientationSimple( imagePath );

	    int rotatedWidth, rotatedHeight;
	    // EXIF codes 6 and 8 are the 90- and 270-degree rotations, so width and height are swapped
	    // to match the image as it will be displayed.
	    if (orientation == 6 || orientation == 8) {
	        rotatedWidth = dbo.outHeight;
	        rotatedHeight = dbo.outWidth;
	    } else {
	        rotatedWidth = dbo.outWidth;
	        rotatedHeight = dbo.outHeight;
	    }
	    

	    Bitmap srcBitmap;
	    is = context.getContentResolver().openInputStream(uri);
	    if (rotatedWidth > MAX_SIZE || rotatedHeight > MAX_SIZE) {
	        float widthRatio = ((float) rotatedWidth) / ((float) MAX_SIZE);
	        float heightRatio = ((float) rotatedHeight) / ((float) MAX_SIZE);
	        float maxRatio = Math.max(widthRatio, heightRatio);

	        // Create the bitmap from file
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // The ratio is rounded up. For example, 20480x5000 gives a maxRatio of 2.0 and a sample
	        // size of 2.
	        options.inSampleSize = (int) Math.ceil(maxRatio);
	        srcBitmap = BitmapFactory.decodeStream(is, null, options);
	    } else {
	        srcBitmap = BitmapFactory.decodeStream(is);
	    }
	    
	    is.close();

	    /*
	     * if an orientation is set (not 0), we have to do a rotation.
	     */
	    if (orientation > 0) {
	        Matrix matrix = new Matrix();
	        // Only codes 3, 6 and 8 map to an angle; any other positive code turns into a
	        // zero-degree copy.
	        matrix.postRotate(exifToDegrees(orientation));

	        srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
	                srcBitmap.getHeight(), matrix, true);
	    }

	    return srcBitmap;
	}
	
	/**
	 * A new Paint on each call; the decoders below pass it to drawBitmap, where its dithering
	 * applies.
	 */
	public static Paint getFilePaint(){
		Paint fPaint=new Paint();
		
        fPaint.setDither(true);
        fPaint.setColor(Color.BLACK);
        fPaint.setStyle(Paint.Style.STROKE);
        fPaint.setStrokeJoin(Paint.Join.ROUND);
        fPaint.setStrokeCap(Paint.Cap.ROUND);
        fPaint.setStrokeWidth(3);
        
        return fPaint;
	}
	
	/**
	 * A 1080x1920 display with ratios 0.5 and 0.25 gives a 540x480 target box.
	 */
	public static BitmapDrawable getDrawableScaledToDisplay(Context context, int resourceIndex, double widthRatio, double heightRatio){
        DisplayMetrics dm = AppLayout.getDisplayMetrics(context);
        int[] resource = {dm.widthPixels, dm.heightPixels};
        return scaleBitmapToRect( context, resourceIndex, resource, widthRatio, heightRatio );
	}
	
	public static BitmapDrawable scaleBitmapToRect(Context context, int resourceIndex, int[] targetRect, double widthRatio, double heightRatio){
		// targetRect holds width at index 0 and height at index 1.
		return getScaledBitMap(context, resourceIndex, targetRect[0] * widthRatio, targetRect[1] * heightRatio);
	}

	public static BitmapDrawable getScaledBitMap(Context context, int resourceIndex, double width, double height){
		Resources theRes = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(theRes, resourceIndex);
		
		Bitmap outbmp = scaleBitMap(bmp, width, height);
		
		// createScaledBitmap returns the source itself when the size is unchanged, so the source
		// is recycled only if a new bitmap was made.
		if(bmp != outbmp)
			bmp.recycle();
		
		BitmapDrawable aDrawable = new BitmapDrawable(theRes, outbmp);
		return aDrawable;
	}
	
	public static Bitmap scaleBitMap(Bitmap bmp, double width, double height){
		// DENSITY_NONE keeps the result from being rescaled for screen density when it is drawn.
		bmp.setDensity(Bitmap.DENSITY_NONE);
		
		double bmpWidth = bmp.getWidth();
		double bmpHeight = bmp.getHeight();

		// Fits inside the box while keeping the aspect ratio, enlarging as well as shrinking:
		// 400x200 into 100x100 gives min(0.25, 0.5) = 0.25, so 100x50.
		double ratio = Math.min(width/bmpWidth,height/bmpHeight);
		
		return Bitmap.createScaledBitmap(bmp,(int)Math.floor(bmpWidth*ratio),(int)Math.floor(bmpHeight*ratio),true);
	}
	
	/**
	 * Returns null for a null or empty path, or when the file can't be decoded.
	 */
	public static Bitmap decodeScaleRotateBitmap(String imagePath, int maxWidth, int maxHeight){
		if(imagePath == null || imagePath.length() == 0)
			return null;
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    Bitmap bitmap= BitmapFactory.decodeFile(imagePath, options);

	    float rotatedOrintation = getImageOrientation(imagePath);
	    
	    // At 90 or 270 degrees the stored width and height are swapped, so the sample size is
	    // chosen for the image as displayed.
	    boolean isRotated = (rotatedOrintation == 90) || (rotatedOrintation == 270) ? true : false;
	    
	    int inSampleSize;
	    
	    if(isRotated)
	    	inSampleSize=calculateInSampleSize(options.outHeight,
	    			options.outWidth,maxWidth,maxHeight);
	    else
	    	inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight,maxWidth,maxHeight);
	    
	    BitmapFactory.Options options2 = new BitmapFactory.Options();

	    options2.inSampleSize = inSampleSize;

	    bitmap= BitmapFactory.decodeFile(imagePath, options2);;
	    
	    if(bitmap==null)
			return null;
	    
	    bitmap.setDensity(Bitmap.DENSITY_NONE);
	    
	    double bmpWidth;
	    double bmpHeight;
	    
	    if(isRotated){
	    	bmpWidth = bitmap.getHeight();
	    	bmpHeight = bitmap.getWidth();
	    }else{
	    	bmpWidth = bitmap.getWidth();
	    	bmpHeight = bitmap.getHeight();
	    }
	    
	    // A 2000x1500 decode rotated 90 degrees is treated as 1500x2000; into 750x1000 the ratio
	    // is min(0.5, 0.5) = 0.5, giving 750x1000.
	    double ratio = Math.min(maxWidth / bmpWidth, maxHeight / bmpHeight);
			
		double dstWidth = Math.floor(bmpWidth*ratio);
		double dstHeight= Math.floor(bmpHeight*ratio);
	    
      Matrix matrix=new Matrix();   

      // Scaling happens before rotation; both factors equal ratio apart from flooring, so the
      // swapped axes don't distort the image.
      matrix.postScale((float)(dstWidth/bmpWidth),(float)(dstHeight/bmpHeight));
      matrix.postRotate(rotatedOrintation);
	    
	    Bitmap resizedBitmap= Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	    
	    return resizedBitmap;
	}
	
	/**
	 * Fits the image inside a size-by-size square, centred on white, so the unfilled margins stay
	 * white.
	 */
	public static Bitmap decodeScaleBitmapToSquare(byte[] imageByteArray, int size){
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    Bitmap bitmap= BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
	    
	    int inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight,size,size);
	    
	    BitmapFactory.Options options2 = new BitmapFactory.Options();

	    options2.inSampleSize = inSampleSize;

	    bitmap= BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length,options2);;
	    
	    if(bitmap==null)
			return null;
	    
	    bitmap.setDensity(Bitmap.DENSITY_NONE);
	    
	    double bmpWidth = bitmap.getWidth();
	    double bmpHeight = bitmap.getHeight();
	    
	    double ratio = Math.min(size / bmpWidth, size / bmpHeight);
			
			double dstWidth = Math.floor(bmpWidth*ratio);
			double dstHeight= Math.floor(bmpHeight*ratio);
	    
       Matrix matrix=new Matrix();   

       matrix.postScale((float)(dstWidth/bmpWidth),(float)(dstHeight/bmpHeight));
	    
	    bitmap= Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	    
	    // With size 200 and a scaled 200x150 image, offX is 0 and offY is 25, centring it
	    // vertically.
	    float offX = (float)Math.floor((size-bitmap.getWidth())*0.5);
	    float offY = (float)Math.floor((size-bitmap.getHeight())*0.5);
	    
		Bitmap outbmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas aCanvas = new Canvas(outbmp);
		
		// SRC mode overwrites every pixel with opaque white, so transparent parts of the image end
		// up white.
		aCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
		aCanvas.drawBitmap(bitmap, offX, offY, getFilePaint());
		
		return outbmp;
	}
	
	public static Bitmap decodeScaleBitmap(byte[] imageByteArray, int maxWidth, int maxHeight){
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    Bitmap bitmap= BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
	    
	    int inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight,maxWidth,maxHeight);
	    
	    BitmapFactory.Options options2 = new BitmapFactory.Options();

	    options2.inSampleSize = inSampleSize;

	    bitmap= BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length,options2);;
	    
	    if(bitmap==null)
			return null;
	    
	    bitmap.setDensity(Bitmap.DENSITY_NONE);
	    
	    double bmpWidth = bitmap.getWidth();
	    double bmpHeight = bitmap.getHeight();
	    
	    double ratio = Math.min(maxWidth / bmpWidth, maxHeight / bmpHeight);
	    
		// A zero bound leaves that side unconstrained: maxWidth 0 and maxHeight 300 on a 600x400
		// image give ratio 0.75, so 450x300.
		if((maxHeight != 0) && (maxWidth != 0))
			ratio = Math.min(maxWidth / bmpWidth, maxHeight / bmpHeight);
		else if(maxHeight != 0)
			ratio = maxHeight / bmpHeight;
		else
			ratio = maxWidth / bmpWidth;
			
		double dstWidth = Math.floor(bmpWidth*ratio);
		double dstHeight= Math.floor(bmpHeight*ratio);
	    
       Matrix matrix=new Matrix();   

       matrix.postScale((float)(dstWidth/bmpWidth),(float)(dstHeight/bmpHeight));
	    
	    bitmap= Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	    
	    
		// The canvas is exactly the scaled size and the image is drawn at the origin, filling it
		// apart from flooring.
		Bitmap outbmp = Bitmap.createBitmap((int)dstWidth, (int)dstHeight, Bitmap.Config.ARGB_8888);
		Canvas aCanvas = new Canvas(outbmp);
		
		aCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
		aCanvas.drawBitmap(bitmap, 0, 0, getFilePaint());
		
		return outbmp;
	}
    
    
	/**
	 * Doubles the sample size while both halved dimensions stay above the request, so the decoded
	 * image is never smaller than the request on either side. For 4000x3000 with a 1000x1000
	 * request the halves are 2000x1500: at 1 both exceed 1000, so it becomes 2, then 1000 > 1000
	 * fails, giving 2 (a 2000x1500 decode).
	 */
	public static int calculateInSampleSize(
            int width, int height, int reqWidth, int reqHeight) {
	    int inSampleSize = 1;

	    if (width > reqWidth || height > reqHeight) {
	        final int halfWidth = width / 2;
	        final int halfHeight = height / 2;

	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
    }
	
	/**
	 * Only the 90, 180 and 270 codes map to degrees; flips and undefined give 0.
	 */
	private static int exifToDegrees(int exifOrientation) {        
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }             
	    return 0;    
	} 


	/**
	 * Finds integer font sizes whose rendered text fits a given height, or both a width and a
	 * height, using the default typeface with anti-aliasing.
	 */
	public static class FitText {
		public  Paint 			p;
		
		final static String	TAG	= "BitmapUtils$FitText";
		
		private static final float DEFAULT_MIN_FONT_SIZE = 5.0f;
	    private static final float DEFAULT_MAX_FONT_SIZE = 400.0f;
		
		final float minSize;
		final float maxSize;
		
		/**
		 * Pixel heights at the smallest and largest font sizes, computed once as the starting
		 * bounds for toHeight.
		 */
		final int minHeight;
		final int maxHeight;
		
		public FitText(){
			p = new Paint();

			minSize = DEFAULT_MIN_FONT_SIZE;
			maxSize = DEFAULT_MAX_FONT_SIZE;

			p.setAntiAlias(true);
			
			Typeface typeFace = Typeface.DEFAULT;
		
			p.setTypeface(typeFace);
			
			minHeight = getFontHeight(minSize);
			maxHeight = getFontHeight(maxSize); 
		}
		
		/**
		 * First takes the largest size that fits outHeight; if the text at that size is already
		 * narrower than outWidth, that size wins. Otherwise it searches between 5 and that size
		 * for the width.
		 */
		public int toWidthHeight(String text, int outWidth, int outHeight) {
			int lo = (int)DEFAULT_MIN_FONT_SIZE;
			int hi = toHeight(outHeight);
			int oWidth = hi;
			int wDebug = 0;
			
			int width = measureTextWidth(lo,text);
			int widthHeightLimit = measureTextWidth(hi,text);
			
			
			if(widthHeightLimit < outWidth){
				return hi;
			}
			
			// interpolation search between the smallest and largest font size
			while (width <= outWidth && widthHeightLimit >= outWidth ) {
				// Interpolates linearly between the widths at lo and hi: lo 5 at width 20, hi 45
				// at width 180, target 100 gives (20-100)*40/(20-180)+5 = 25.
				int mid = ((width - outWidth) * (hi - lo)) / (width - widthHeightLimit) + lo;

				wDebug = measureTextWidth(mid,text);

				if (wDebug < outWidth) {
					lo = mid + 1;
					// If mid fits but the next size up overshoots, mid is the largest size that
					// fits.
					if (measureTextWidth(lo,text) > outWidth) return mid;
				} else if (wDebug > outWidth) {
					hi = mid - 1;
					oWidth = hi;
				} else {
					return mid;
				}

				width = measureTextWidth(lo,text);
				widthHeightLimit = measureTextWidth(hi,text);
			}
			
			// After the bounds cross, oWidth holds the most recently lowered hi, used when the
			// text at hi no longer exceeds the target.
			if (widthHeightLimit <= outWidth) {				
				return oWidth;
			}

			return lo;
		}
		
		/**
		 * Same interpolation search as toWidthHeight, over font heights between 5 and 400 instead
		 * of text widths.
		 */
		public int toHeight(int outHeight) {
			int lo = (int)minSize;
			int hi = (int)maxSize;
			int oWidth = hi;
			
			int height = minHeight;
			int widthHeightLimit = maxHeight;
			
			// interpolation search between the smallest and largest font size
			while (height <= outHeight && widthHeightLimit >= outHeight ) {
				int mid = ((height - outHeight) * (hi - lo)) / (height - widthHeightLimit) + lo;

				int wDebug = getFontHeight(mid);

				if (wDebug < outHeight) {
					lo = mid + 1;
					if (getFontHeight(lo) > outHeight) return mid;
				} else if (wDebug > outHeight) {
					hi = mid - 1;
					oWidth = hi;
				} else {
					return mid;
				}

				height = getFontHeight(lo);
				widthHeightLimit = getFontHeight(hi);
			}
			
			if (widthHeightLimit <= outHeight) {				
				return oWidth;
			}

			return lo;
		}
		
		public int measureTextWidth(float size, String mText){
			p.setTextSize(size);
			return (int) Math.ceil(p.measureText(mText));
		}
		
		public int getFontHeight(float size){
			p.setTextSize(size);
			Paint.FontMetricsInt f = p.getFontMetricsInt();
			// top lies above the baseline and is negative, so the absolute values of top and
			// bottom add up to the full line height.
			return ( int) Math.ceil(Math.abs(f.bottom)+ Math.abs(f.top));
		}
	}
}
