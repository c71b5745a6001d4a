/*
 * Helpers that decode images from files, byte arrays, content URIs or resources, shrink them to
 * fit given pixel limits, and rotate them upright according to their EXIF orientation tag. Most
 * decoders make two passes: a bounds-only decode reads the stored size, calculateInSampleSize
 * picks a subsampling factor, and a second decode loads the reduced pixels. A Matrix then applies
 * the exact scale and rotation in one createBitmap call. For 90 and 270 degree images, the width
 * and height are swapped before any comparison, so limits apply to the upright picture.
 */
package com.evribex.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.util.Pair;

import com.evribex.presenter.AppLayout;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapHelper {

    /**
     * Ignores null and already recycled bitmaps, so a second call on the same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if(bitmap == null) {
            return;
        }
        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns 0 on releases before Android N, because the ExifInterface constructor that takes an
     * InputStream needs API 24. It also returns 0 when the stream cannot be read, since the
     * IOException is swallowed.
     */
    public static float getImageOrientation(Context context, Uri photoUri) {
        float orientation = 0;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                try (InputStream inputStream = context.getContentResolver().openInputStream(photoUri)) {
                    ExifInterface ei = new ExifInterface(inputStream);
                    orientation = getOrientationDegreesFromExif(ei);
                }
            } catch (IOException e) {
            }
        }

        return orientation;
    }

    /**
     * Same degree mapping as the Uri overload, but reads the EXIF tag straight from a file path;
     * any read error leaves the result at 0.
     */
    public static float getImageOrientation(String photoUri) {
        float orientation = 0;

        try {
            ExifInterface ei = new ExifInterface(photoUri);
            orientation = getOrientationDegreesFromExif(ei);
        } catch (IOException e) {
        }

        return orientation;
    }

    /**
     * Only the three pure rotation values map to degrees. A missing tag defaults to NORMAL, and
     * any other value (including mirrored ones) yields 0, so no flip is ever applied.
     */
    private static float getOrientationDegreesFromExif(ExifInterface ei) {
        float orientation;
        int imgOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (imgOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            default:
                orientation = 0;
        }
        return orientation;
    }

    /**
     * A dithered, black, round-jointed 3 px stroke paint; the square and plain byte-array decoders
     * pass it to drawBitmap, where only its dither and color-filtering state matter.
     */
    public static Paint getFilePaint() {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
        return paint;
    }

    /**
     * The percents are fractions of the screen: on a 1080x1920 display, 0.5 and 0.25 give a box of
     * 540x480 into which the resource is fitted.
     */
    @NotNull
    public static BitmapDrawable getDrawableScaledToDisplay(@NotNull Context context, int resourceId, double widthPercent, double heightPercent) {
        DisplayMetrics displayMetrics = AppLayout.getDisplayMetrics(context);
        int[] displayDims = new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
        return scaleBitmapToRect(context, resourceId, displayDims, widthPercent, heightPercent);
    }

    @NotNull
    public static BitmapDrawable scaleBitmapToRect(@NotNull Context context, int resourceId, int[] textureDims, double widthPercent, double heightPercent) {
        double width = widthPercent * (double)textureDims[0];
        double height = heightPercent * (double)textureDims[1];
        return getScaledBitMap(context, resourceId, width, height);
    }

    @NotNull
    public static BitmapDrawable getScaledBitMap(@NotNull Context context, int resourceId, double width, double height) {
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        Bitmap resizedImage = scaleBitMap(bitmap, width, height);
        // createScaledBitmap can hand back the source when no resize is needed, so the full-size
        // decode is recycled only when a separate scaled copy exists.
        if(bitmap != resizedImage) {
            bitmap.recycle();
        }
        return new BitmapDrawable(resources, resizedImage);
    }

    @NotNull
    public static Bitmap scaleBitMap(@NotNull Bitmap bitmap, double maxPixelWidth, double maxPixelHeight) {
        // DENSITY_NONE stops the framework from rescaling the result again for screen density.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        double widthRatio = maxPixelWidth / w;
        double heightRatio = maxPixelHeight / h;
        // The smaller ratio keeps the aspect and fits both limits: a 400x200 bitmap with limits
        // 100x100 gives ratios 0.25 and 0.5, so 0.25 and a 100x50 result. Images smaller than the
        // box are scaled up.
        double ratio = Math.min(widthRatio, heightRatio);
        double newW = Math.floor(ratio * w);
        double newH = Math.floor(ratio * h);
        return Bitmap.createScaledBitmap(bitmap, (int) newW, (int) newH, true);
    }

    @Nullable
    public static Bitmap decodeScaleRotateBitmap(@Nullable String photoUri, int maxWidth, int maxHeight) {

        // A null or empty path returns null before any file access.
        if(photoUri == null || photoUri.length() == 0) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated.
        BitmapFactory.decodeFile(photoUri, options);

        // Calculate inSampleSize
        float orientation = getImageOrientation(photoUri);

        int inSampleSize = 1;
        boolean rotated = false;
        // For 90 or 270 degrees the stored width and height are swapped, so the sample size is
        // judged against the upright shape.
        if(orientation == 90 || orientation == 270) {
            rotated = true;
            inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, maxWidth, maxHeight);
        } else {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;

        // A fresh Options object is used so that inJustDecodeBounds is false and real pixels are
        // decoded.
        Bitmap decodedImage = BitmapFactory.decodeFile(photoUri, decodeOptions);

        if(decodedImage == null) {
            return null;
        }

        decodedImage.setDensity(Bitmap.DENSITY_NONE);

        Bitmap createdImage = null;
        double w = 0;
        double h = 0;

        // w and h are the upright dimensions of the subsampled image and drive the fit below.
        if(rotated) {
            w = decodedImage.getHeight();
            h = decodedImage.getWidth();
        } else {
            w = decodedImage.getWidth();
            h = decodedImage.getHeight();
        }

        double widthRatio = maxWidth / w;
        double heightRatio = maxHeight / h;
        // Fits the upright image into maxWidth x maxHeight with the aspect kept; an upright
        // 3000x4000 image with limits 1000x2000 gives ratio 1/3 and a 1000x1333 result. Smaller
        // images are enlarged.
        double ratio = Math.min(widthRatio, heightRatio);
        double newW = Math.floor(ratio * w);
        double newH = Math.floor(ratio * h);

        Matrix matrix = new Matrix();

        // The scale is posted before the rotation, so the rotation acts on the already scaled
        // image; createBitmap then moves the rotated content back to the origin.
        matrix.postScale((float)(newW / w), (float)(newH / h));
        matrix.postRotate(orientation);

        createdImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, true);

        return createdImage;
    }

    @Nullable
    public static Bitmap decodeScaleRotateBitmapWithMaxSize(@Nullable String photoUri, int maxWidth, int maxHeight) {

        if(photoUri == null || photoUri.length() == 0) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass decode as decodeScaleRotateBitmap: bounds first, orientation next, then a
        // subsampled decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoUri, options);

        // Calculate inSampleSize
        float orientation = getImageOrientation(photoUri);

        int inSampleSize = 1;
        boolean rotated = false;
        // Swapping here makes a portrait photo stored sideways count its upright height against
        // maxHeight.
        if(orientation == 90 || orientation == 270) {
            rotated = true;
            inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, maxWidth, maxHeight);
        } else {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;

        // Returns null below if the file cannot be decoded, for example when the path is not an
        // image.
        Bitmap decodedImage = BitmapFactory.decodeFile(photoUri, decodeOptions);

        if(decodedImage == null) {
            return null;
        }

        decodedImage.setDensity(Bitmap.DENSITY_NONE);

        Bitmap createdImage = null;
        double w = 0;
        double h = 0;

        if(rotated) {
            w = decodedImage.getHeight();
            h = decodedImage.getWidth();
        } else {
            w = decodedImage.getWidth();
            h = decodedImage.getHeight();
        }

        double widthRatio = maxWidth / w;
        double heightRatio = maxHeight / h;
        // The upright image is fitted into the box with its aspect ratio kept; the floor means
        // each side can be up to one pixel under the exact product.
        double ratio = Math.min(widthRatio, heightRatio);
        double newW = Math.floor(ratio * w);
        double newH = Math.floor(ratio * h);

        Matrix matrix = new Matrix();

        matrix.postScale((float)(newW / w), (float)(newH / h));
        matrix.postRotate(orientation);

        createdImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), matrix, true);

        return createdImage;
    }

    /**
     * Unlike getImageOrientation, this returns the raw EXIF code, UNDEFINED when the tag is
     * absent, and lets the IOException reach the caller.
     */
    public static int getOrientationSimple(String file) throws IOException {
        ExifInterface ei = new ExifInterface(file);
        return ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
    }

    @NotNull
    public static BitmapFactory.Options getBitmapBounds(@NotNull Context context, @NotNull Uri fileUri) {
        // Only bounds are decoded, so the returned options carry outWidth, outHeight and the MIME
        // type but no bitmap.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        } finally {
            // The stream is closed in finally so it is released whether or not decoding succeeded.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }

        return options;
    }

    @NotNull
    public static Pair<Integer, Integer> getCorrectlyOrientedImageBounds(int exifOrientation, @NotNull BitmapFactory.Options options) {

        int imageCorrectWidth = 0;
        int imageCorrectHeight = 0;

        // Only the 90 and 270 codes swap the sides: a 4000x3000 stored image tagged ROTATE_90
        // reports (3000, 4000). Every other code, mirrored ones included, keeps the stored order.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
                imageCorrectWidth = options.outHeight;
                imageCorrectHeight = options.outWidth;
                break;
            default:
                imageCorrectWidth = options.outWidth;
                imageCorrectHeight = options.outHeight;
                break;
        }

        return new Pair<>(imageCorrectWidth, imageCorrectHeight);
    }

    /**
     * Attempts to orient images correctly based on EXIF tags.
     * @param context Android Context.
     * @param fileAbsolutePath The absolute path (i.e. no URI/File.)
     * @return A — possibly rotated — image.
     * @throws IOException
     *             If the passed file cannot be opened or read.
     */
    @Nullable
    public static Bitmap getCorrectlyOrientedImage(@NotNull Context context, @NotNull String fileAbsolutePath) throws IOException {

        // The path is wrapped as a file URI so the same ContentResolver route used for content
        // URIs can open it.
        Uri fileUri = Uri.fromFile(new File(fileAbsolutePath));
        BitmapFactory.Options options = getBitmapBounds(context, fileUri);

        //STEP 2: Detect rotation angle
        int pictureOrientation = getOrientationSimple(fileAbsolutePath);

        //STEP 3: Calculate image bounds using the detected rotation angle
        Pair<Integer, Integer> imageBounds = getCorrectlyOrientedImageBounds(pictureOrientation, options);
        int imageCorrectWidth = CanvasUtils.replaceNull(imageBounds.first, 0);
        int imageCorrectHeight = CanvasUtils.replaceNull(imageBounds.second, 0);


        //STEP 4: Decode the bitmap
        InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
        Bitmap bm;

        // Example: 25000x8000 gives a factor of 2.44, which is rounded up to an
        // inSampleSize of 3.
        if (imageCorrectWidth > 10240 || imageCorrectHeight > 10240) {

            // If the image is too big, decode a downsampled version
            // We calculate the scaling factor based on the larger image dimension
            int maxDimension = 10240;

            float scalingFactor = Math.max((float) imageCorrectWidth / (float) maxDimension, (float) imageCorrectHeight / (float) maxDimension);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // Math.ceil makes sure the factor never drops below what the larger side needs; for
            // 25000x8000, 25000/10240 is about 2.44, which becomes 3.
            options2.inSampleSize = (int) Math.ceil(scalingFactor);
            bm = BitmapFactory.decodeStream(inputStream, null, options2);
        } else {
            // Decode at full size
            bm = BitmapFactory.decodeStream(inputStream);
        }
        // The stream is closed here and not in a finally block, so an exception thrown while
        // decoding would leave it open.
        if (inputStream != null) {
            inputStream.close();
        }

        // Rotate the bitmap by the detected rotation
        if (pictureOrientation > 0 && bm != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(exifToDegrees(pictureOrientation));
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }

        // Return bitmap
        return bm;
    }

    @NotNull
    public static Bitmap downscaleToMaxAllowedDimension(@NotNull Bitmap bitmap) {

        // Length of the longer side of the scaled image
        int MAX_IMG_DIMENSION = 800;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth;
        int newHeight;

        if (width > height) {
            // landscape
            newWidth = MAX_IMG_DIMENSION;
            // Integer arithmetic multiplies before dividing to keep precision: 1600x1200 becomes
            // 800x(1200*800/1600) = 800x600.
            newHeight = height * MAX_IMG_DIMENSION / width;
        } else if (height > width) {
            // portrait
            newHeight = MAX_IMG_DIMENSION;
            newWidth = width * MAX_IMG_DIMENSION / height;
        } else {
            // square
            newHeight = MAX_IMG_DIMENSION;
            newWidth = MAX_IMG_DIMENSION;
        }

        // Filtering is off, so pixels are sampled without smoothing, which is faster but rougher.
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        return bitmap;
    }


    /**
     * The pixels come from byteArray while the orientation is read separately from photoUri, so
     * both must describe the same image.
     */
    @Nullable
    public static Bitmap decodeScaleBitmapToSquare(@NotNull Context context, @NotNull byte[] byteArray, Uri photoUri, int maxDimension) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // Calculate inSampleSize
        int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDimension, maxDimension);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;

        Bitmap decodedImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, decodeOptions);

        if(decodedImage == null) {
            return null;
        }

        decodedImage.setDensity(Bitmap.DENSITY_NONE);

        double w = decodedImage.getWidth();
        double h = decodedImage.getHeight();

        // Do not scale up
        int desiredMaxSize;
        // Only an image larger than maxDimension on some side is shrunk; otherwise the square
        // takes the image's own longer side, which gives a scale of 1.
        if(w > maxDimension || h > maxDimension) {
            desiredMaxSize = maxDimension;
        } else {
            if(w > h) {
                desiredMaxSize = (int) w;
            } else {
                desiredMaxSize = (int) h;
            }
        }

        double widthRatio = desiredMaxSize / w;
        double heightRatio = desiredMaxSize / h;
        // Example: a decoded 600x400 image with maxDimension 1000 gets a desired size of 600 and
        // ratio min(1, 1.5) = 1, staying 600x400.
        double ratio = Math.min(widthRatio, heightRatio);
        double newW = Math.floor(ratio * w);
        double newH = Math.floor(ratio * h);

        Matrix matrix = new Matrix();

        matrix.postScale((float)(newW / w), (float)(newH / h));
        // Rotation is added only for a positive angle, and a failed EXIF read yields 0, which
        // leaves the image unrotated.
        float orientation = getImageOrientation(context, photoUri);
        if(orientation > 0) {
            matrix.postRotate(orientation);
        }

        decodedImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(),
                decodedImage.getHeight(), matrix, true);

        // The square canvas has the desired size on both sides; a non-square image is drawn at the
        // top-left corner and the remaining strip stays white.
        Bitmap returnBitmap = Bitmap.createBitmap(desiredMaxSize, desiredMaxSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnBitmap);
        // SRC mode writes opaque white straight into the new bitmap, so transparent areas of the
        // drawn image show white.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        canvas.drawBitmap(decodedImage, 0, 0, getFilePaint());

        // The scaled copy has been drawn into the square, so its pixels are released right away.
        decodedImage.recycle();

        return returnBitmap;
    }

    @Nullable
    public static Bitmap decodeScaleBitmap(@NotNull byte[] byteArray, int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // Calculate inSampleSize
        int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;

        Bitmap decodedImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, decodeOptions);

        if(decodedImage == null) {
            return null;
        }

        decodedImage.setDensity(Bitmap.DENSITY_NONE);

        double w = decodedImage.getWidth();
        double h = decodedImage.getHeight();

        // A zero limit gives an infinite ratio here; the branch below replaces it when the other
        // limit is set.
        double widthRatio = maxWidth / w;
        double heightRatio = maxHeight / h;
        double ratio = Math.min(widthRatio, heightRatio);

        // A zero maxHeight means fit by width alone, and a zero maxWidth means fit by height
        // alone. For a 1000x500 image with maxWidth 200 and maxHeight 0, the ratio is 0.2 and the
        // result is 200x100.
        if(maxHeight != 0) {
            if(maxWidth != 0) {
                ratio = Math.min(widthRatio, heightRatio);
            } else {
                ratio = heightRatio;
            }
        } else {
            ratio = widthRatio;
        }
        double newW = Math.floor(ratio * w);
        double newH = Math.floor(ratio * h);

        Matrix matrix = new Matrix();

        matrix.postScale((float)(newW / w), (float)(newH / h));

        decodedImage = Bitmap.createBitmap(decodedImage, 0, 0, decodedImage.getWidth(),
                decodedImage.getHeight(), matrix, true);

        // The output is built at the computed size and the scaled image is painted onto a white
        // background, which flattens any transparency to white.
        Bitmap returnBitmap = Bitmap.createBitmap((int)newW, (int)newH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        canvas.drawBitmap(decodedImage, 0, 0, getFilePaint());

        return returnBitmap;
    }

    /**
     * Doubles the factor while both halved sides stay above the limits: 4000x3000 with limits
     * 1000x1000 gives halves 2000 and 1500. After one doubling, 1500/2 = 750 is no longer above
     * 1000, so the result is 2. An image already inside the limits gets 1.
     */
    public static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {

        int inSampleSize = 1;

        if (width > maxWidth || height > maxHeight) {

            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap GetScaledBitmap(String pathImage, int heightWidthMax) {
        // The reason text gathers file, storage, memory and decode details; it is only logged if
        // the final scaling throws.
        String reason = "";

        File file = new File(pathImage);
        boolean canRead = file.canRead();
        boolean exists = file.exists();
        if (!exists) {
            reason += "\nImage does not exist!";
        }
        if (!canRead) {
            reason += "\nCan't read image!";
        }
        reason += "\nFile: " + pathImage;
        reason += "\nheightWidthMax: " + heightWidthMax;
        reason += "\nFileLength: " + file.length();
        reason += "\nUsableSpace: " + file.getUsableSpace();
        reason += "\nTotalSpace: " + file.getTotalSpace();
        reason += "\nFreeSpace: " + file.getFreeSpace();
        reason += "\nLastModified: " + file.lastModified();
        reason += "\nMax Memory: " + Runtime.getRuntime().maxMemory();
        reason += "\nTotal Memory: " + Runtime.getRuntime().totalMemory();
        reason += "\nFree Memory: " + Runtime.getRuntime().freeMemory();

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImage, options);
        reason += "\nFirstOptions outHeight: " + options.outHeight;
        reason += "\nFirstOptions outWidth: " + options.outWidth;

        // The longer side gets heightWidthMax, the other one is derived from the aspect ratio
        int width = heightWidthMax, height = 0;
        // The longer side takes heightWidthMax, and a square image is treated as portrait. A
        // 3000x4000 image with limit 1000 gets height 1000 and derived width 3000 * 0.25 = 750.
        if (options.outHeight >= options.outWidth) {
            width = 0;
            height = heightWidthMax;
        } else {
            reason += "\noutHeight less than outWidth";
        }

        if (width == 0) {
            reason += "\nwidth is zero, setting width";
            float ratio = (float) height / options.outHeight;
            width = (int) (options.outWidth * ratio);
            reason += "\nCalculated ratio: " + ratio;
        }

        if (height == 0) {
            reason += "\nheight is zero, setting width";
            float ratio = (float) width / options.outWidth;
            height = (int) (options.outHeight * ratio);
            reason += "\nCalculated ratio: " + ratio;
        }

        // The options object from the bounds pass is reused, so inJustDecodeBounds must be reset
        // before the real decode.
        options.inJustDecodeBounds = false;
        // This overload divides by the requested width when it is non-zero: for the 3000-wide
        // image fitted to 750, round(3000/750) = 4.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        reason += "\nCalculated width: " + width;
        reason += "\nCalculated height: " + height;
        reason += "\nIn sample size: " + options.inSampleSize;

        Bitmap returnBitmap = BitmapFactory.decodeFile(pathImage, options);
        if (returnBitmap == null) {
            reason += "\nBitmapFactory decode returned null!";
        } else {
            reason += "\nBitmapFactory decode succeeded.";
            reason += "\nscaledImage bytes: " + returnBitmap.getByteCount();
            reason += "\nscaledImage height: " + returnBitmap.getHeight();
            reason += "\nscaledImage width: " + returnBitmap.getWidth();
        }

        try {
            // The subsampled decode is only approximately sized, so an exact resize to width x
            // height follows; the original is recycled when a new copy is made.
            Bitmap newBm = Bitmap.createScaledBitmap(returnBitmap, width,
                    height, true);
            if (newBm != returnBitmap && returnBitmap != null) {
                returnBitmap.recycle();
            }

            return newBm;
        } catch (Exception e) {

            reason += "\nBitmap.createScaledBitmap() failed with width " + width + " and height " + height;
            Logger.setString("ImageError", reason);
            Logger.logException(e);
            Logger.logAlways(reason + "\nFirst Stack trace: \n" + Log.getStackTraceString(e), "IMAGE ERROR");

            throw e;
        }
    }

    // This mirrors the last function, but with images from resources
    public static Bitmap GetScaledResource(Resources r, int photoResID, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(r, photoResID, options);

        options.inJustDecodeBounds=false;

        // A zero reqWidth makes the sample size follow the height ratio.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        Bitmap returnBitmap = BitmapFactory.decodeResource(r, photoResID, options);

        // A zero request on one side is derived from the other through the decoded aspect ratio,
        // so passing only a height keeps the proportions.
        if (reqWidth == 0) {
            float ratio = (float) reqHeight / returnBitmap.getHeight();
            reqWidth = (int) (returnBitmap.getWidth() * ratio);
        }

        if (reqHeight == 0) {
            float ratio = (float) reqWidth / returnBitmap.getWidth();
            reqHeight = (int) (returnBitmap.getHeight() * ratio);
        }

        // Create the bitmap
        Bitmap newBm = Bitmap.createScaledBitmap(returnBitmap, reqWidth, reqHeight, true);

        return newBm;
    }


    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Unlike the power-of-two overload, this returns the rounded ratio itself: 4000x3000 with
        // reqWidth 1000 gives 4, and reqWidth 0 with reqHeight 500 gives round(3000/500) = 6.
        // Images within the request get 1.
        if (height > reqHeight || width > reqWidth) {

            // Use the height ratio when no width is requested, otherwise the width ratio
            final int heightRatio;
            if (reqWidth == 0) {
                heightRatio = Math.round((float) height / (float) reqHeight);
            } else {

                heightRatio = Math.round((float) width / (float) reqWidth);
            }

            inSampleSize = heightRatio;

        }

        return inSampleSize;
    }

    /**
     * Copies orientation, GPS position and time, capture times, and camera make and model.
     * saveAttributes then writes them into the copied file, so that file must be writable.
     */
    public static void copyExifAttributes(String originalFilePath, String copiedFilePath) throws IOException {
        ExifInterface originalExif = new ExifInterface(originalFilePath);
        ExifInterface destExif = new ExifInterface(copiedFilePath);
        setExifData(originalExif, destExif, ExifInterface.TAG_ORIENTATION);
        setExifData(originalExif, destExif, ExifInterface.TAG_GPS_LATITUDE);
        setExifData(originalExif, destExif, ExifInterface.TAG_GPS_LONGITUDE);
        setExifData(originalExif, destExif, ExifInterface.TAG_DATETIME);
        setExifData(originalExif, destExif, ExifInterface.TAG_DATETIME_DIGITIZED);
        setExifData(originalExif, destExif, ExifInterface.TAG_GPS_TIMESTAMP);
        setExifData(originalExif, destExif, ExifInterface.TAG_GPS_DATESTAMP);
        setExifData(originalExif, destExif, ExifInterface.TAG_MAKE);
        setExifData(originalExif, destExif, ExifInterface.TAG_MODEL);
        destExif.saveAttributes();
    }

    /**
     * A tag absent from the source is skipped, which leaves any existing value in the destination
     * untouched.
     */
    public static void setExifData(ExifInterface sourceExif, ExifInterface destExif, String tag) {
        String data = sourceExif.getAttribute(tag);
        if(data != null) {
            destExif.setAttribute(tag, data);
        }
    }

    /**
     * Maps only the three rotation codes to degrees; every other code, mirrored ones included,
     * gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
