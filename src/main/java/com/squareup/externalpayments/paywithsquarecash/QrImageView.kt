package com.squareup.externalpayments.paywithsquarecash

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import okio.ByteString

/**
 * This view takes byte array data as a [ByteString] and creates a QR code bitmap
 * from the data. The bitmap image is displayed in this image view.
 */
class QrImageView(context: Context, attributeSet: AttributeSet?) :
        AppCompatImageView(context, attributeSet) {

    /**
     * Takes a [ByteString] and turns it into a bitmap. To be displayed in the image view.
     */
    var imageByteString: ByteString? = null
        set(value) {
            // Null clears the image right away. Non-null values are decoded only when they differ
            // from the current one.
            if (value != null) {
                if (value != field) {
                    // Decodes immediately only when the view has been laid out and no new layout
                    // is pending. Otherwise the decode waits for the next layout change.
                    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                        setImageBitmap(createQrBitmapFromByteString(value))
                    } else {
                        // Wait for the next layout pass before decoding the bitmap.
                        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                view: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // Removed before decoding so the listener runs once. Without this,
                                // every later layout would decode the bytes again.
                                view.removeOnLayoutChangeListener(this)
                                setImageBitmap(createQrBitmapFromByteString(value))
                            }
                        })
                    }
                }
            } else {
                setImageBitmap(null)
            }
            // Stored after the comparison above, so that check always sees the previously set
            // value.
            field = value
        }

    private fun createQrBitmapFromByteString(string: ByteString): Bitmap {
        // The bytes must already be an encoded image that BitmapFactory can read. This method
        // decodes them; it does not generate a QR code.
        val bs = string.toByteArray()
        return BitmapFactory.decodeByteArray(bs, 0, bs.size, BitmapFactory.Options())
    }

}
