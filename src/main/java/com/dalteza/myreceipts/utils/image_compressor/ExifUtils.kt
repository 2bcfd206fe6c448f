/*
 * Turns a decoded bitmap upright: reads its file's EXIF orientation, maps each of the seven
 * non-normal values to a rotation, a mirror or both in one Matrix, and applies it once.
 */
package com.dalteza.myreceipts.utils.image_compressor

import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import java.io.IOException

object ExifUtils {

    /**
     * The bitmap turned upright by the EXIF orientation of the file at src. Without an
     * orientation, or when the file's EXIF can't be read, the bitmap comes back as it is.
     */
    fun rotateBitmap(src: String, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        val orientation = try {
            ExifInterface(src).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: IOException) {
            // An unreadable file counts as normal, so the else branch below returns the bitmap
            // untouched.
            ExifInterface.ORIENTATION_NORMAL
        }

        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.setRotate(180f)
                // postScale mirrors after rotating: 180° then a horizontal mirror gives a vertical
                // flip, and ±90° pairs with the same mirror below.
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            else -> return bitmap
        }
        // For 90° cases the new bitmap's sides swap, so 1200x900 becomes 900x1200.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
