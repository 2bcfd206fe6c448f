package com.dalteza.myreceipts.utils.image_compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object FileUtil {

    /**
     * Copies what the Uri points to into a new file in the app's cache and returns that file.
     */
    fun from(context: Context, uri: Uri?): File {
        val inputStream = context.contentResolver.openInputStream(uri!!)!!
        val tempFile = File.createTempFile("IMG_", ".jpg", context.cacheDir)
        copy(inputStream, FileOutputStream(tempFile))
        return tempFile
    }

    fun copyFile(source: File, target: File): File {
        copy(FileInputStream(source), FileOutputStream(target))
        return target
    }

    /**
     * Re-encodes the image in place as JPEG at quality 75, decoded at a power-of-two reduction
     * that brings its longer side to 1024 px or less.
     */
    fun saveBitmapToFile(file: File): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        var sampleSize = 1
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        val outputStream = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)
        outputStream.flush()
        outputStream.close()
        return file
    }

    /**
     * Closes both streams.
     */
    private fun copy(input: InputStream, output: OutputStream) {
        input.use { inputStream ->
            output.use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }
}
