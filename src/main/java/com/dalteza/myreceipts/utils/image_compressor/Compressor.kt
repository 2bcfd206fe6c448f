package com.dalteza.myreceipts.utils.image_compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.FileOutputStream

/**
 * Scales an image down to fit maxWidth x maxHeight, keeping its aspect, and writes it with the
 * given format and quality to the "images" folder of the app's cache. Made through Builder.
 */
class Compressor private constructor(
    private val context: Context,
    private val maxWidth: Float,
    private val maxHeight: Float,
    private val quality: Int,
    private val compressFormat: Bitmap.CompressFormat
) {

    /**
     * The result keeps the source's file name. Images already inside the limits keep their size
     * and are only re-encoded.
     */
    fun compressToFile(imageFile: File): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)
        val width = options.outWidth
        val height = options.outHeight

        val scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height))
        val targetWidth = Math.max(1, Math.round(width * scale))
        val targetHeight = Math.max(1, Math.round(height * scale))

        // Decodes at the largest power-of-two reduction that still covers the target size.
        var sampleSize = 1
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val sampled = BitmapFactory.decodeFile(imageFile.absolutePath, options)
        val scaled = Bitmap.createScaledBitmap(sampled, targetWidth, targetHeight, true)

        val directory = File(context.cacheDir, "images")
        directory.mkdirs()
        val compressedFile = File(directory, imageFile.name)
        val outputStream = FileOutputStream(compressedFile)
        scaled.compress(compressFormat, quality, outputStream)
        outputStream.flush()
        outputStream.close()
        return compressedFile
    }

    class Builder(private val context: Context) {
        private var maxWidth = 612f
        private var maxHeight = 816f
        private var quality = 80
        private var compressFormat = Bitmap.CompressFormat.JPEG

        fun setMaxWidth(maxWidth: Float): Builder {
            this.maxWidth = maxWidth
            return this
        }

        fun setMaxHeight(maxHeight: Float): Builder {
            this.maxHeight = maxHeight
            return this
        }

        fun setQuality(quality: Int): Builder {
            this.quality = quality
            return this
        }

        fun setCompressFormat(compressFormat: Bitmap.CompressFormat): Builder {
            this.compressFormat = compressFormat
            return this
        }

        fun build(): Compressor {
            return Compressor(context, maxWidth, maxHeight, quality, compressFormat)
        }
    }
}
