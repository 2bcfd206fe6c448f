package com.dalteza.myreceipts.utils.image_compressor

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.utils.Constants

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Files of the app's picture folder: Constants.GALLERY_DIRECTORY_NAME under the app's external
 * files folder. Needs MyApplication.instance and its appContext to be set.
 */
object CameraUtils {

    private const val AUTHORITY = "com.dalteza.myreceipts.provider"

    fun getOutputMediaFile(): File {
        return createMediaFile("IMG_", ".jpg")
    }

    fun getOutputMediaFilePDF(): File {
        return createMediaFile("PDF_", ".pdf")
    }

    /**
     * A content Uri through the manifest's FileProvider, which another app (the camera) may be
     * granted to write to.
     */
    fun getOutputMediaFileUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, AUTHORITY, file)
    }

    fun deleteImages(images: List<SelectedImagesModel?>) {
        for (image in images) {
            File(image!!.imagePath).delete()
        }
    }

    /**
     * Creates the file empty, named by the time to the millisecond; a name already taken gets a
     * "_1", "_2"... suffix, so every call returns a new file.
     */
    private fun createMediaFile(prefix: String, extension: String): File {
        val context = MyApplication.instance!!.appContext!!
        val mediaStorageDir = File(context.getExternalFilesDir(null), Constants.GALLERY_DIRECTORY_NAME)
        mediaStorageDir.mkdirs()
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(Date())
        var mediaFile = File(mediaStorageDir, prefix + timeStamp + extension)
        var count = 1
        while (!mediaFile.createNewFile()) {
            mediaFile = File(mediaStorageDir, prefix + timeStamp + "_" + count + extension)
            count++
        }
        return mediaFile
    }
}
