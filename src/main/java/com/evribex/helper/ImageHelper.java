/*
 * Loads a stored image by numeric ID and turns it into an Android Bitmap, optionally shrunk to fit
 * the app icon square. The raw bytes from ImageDB are Base64-encoded and then decoded back before
 * BitmapFactory builds the bitmap. Any exception while loading or decoding is logged and reported
 * to the caller as null.
 */
package com.evribex.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evribex.presenter.AppLayout;
import com.evribex.utils.ImageDB;
import com.evribex.utils.Logger;
import com.evribex.xml.ImageData;

public class ImageHelper
{
    private static final String TAG_NAME = "ImageHelper";

    /**
     * Returns null when the ID is zero or negative, when ImageDB returns no data, or when loading
     * or decoding throws, so callers must handle null.
     */
    public static Bitmap getImage(long imageID, boolean resizeForAppIcon)
    {
        String imageString = "";
        if (imageID > 0)
        {
            try
            {
                ImageData imageData = ImageDB.getImageData(imageID);
                if (imageData != null)
                {
                    imageString = Base64.encodeToString(imageData.data, Base64.DEFAULT);
                }
            }
            catch (Exception exception)
            {
                Logger.logAlways(String.format("Error attempting to load image for ImageID: %s", imageID), TAG_NAME);
            }
        }

        if (imageString.length() > 0)
        {
            Bitmap mutableBitmap;

            try
            {
                byte[] imageByteArray = Base64.decode(imageString, Base64.DEFAULT);
                mutableBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

                if (resizeForAppIcon)
                {
                    //Use this to keep image ratio (scale images to fit icon)
                    int scaledHeight = AppLayout.appIconHeight;
                    int scaledWidth = AppLayout.appIconHeight;
                    float heightScale = ((float) scaledHeight / mutableBitmap.getHeight());
                    // Keeps the aspect ratio by fitting the longer side to appIconHeight. With a
                    // height of 96, a 200x100 image becomes 96x48 and a 100x200 image becomes
                    // 48x96. A square image takes the else branch and becomes 96x96.
                    if (mutableBitmap.getWidth() > mutableBitmap.getHeight())
                    {
                        scaledHeight = Math.round((float) scaledWidth / mutableBitmap.getWidth() * mutableBitmap.getHeight());
                    }
                    else
                    {
                        scaledWidth = Math.round(heightScale * mutableBitmap.getWidth());
                    }

                    mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap, scaledWidth, scaledHeight, true);
                }

                return mutableBitmap;
            }
            catch (Exception exception)
            {
                Logger.logAlways("Invalid Image: unable to decode image string.", "Form");
            }
        }

        return null;
    }
}
