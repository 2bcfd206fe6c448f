/*
 * Covers UploadImageActivity, which collects receipt photos from the camera and from albums. Album
 * picks go through AlbumSelectActivity and then ImageSelectActivity, and each result is handed
 * back by hand to the activity that asked. The images live in the shared MyApplication.imagesList,
 * which Done leaves holding compressed copies. The form reads that list when the upload result
 * comes back. The list also caps the count at three: camera and gallery refuse once it is full,
 * and ticked thumbnails can be deleted from it.
 */
package com.dalteza.myreceipts.expense

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.MediaStoreProvider
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.TestSupport
import com.dalteza.myreceipts.activity.AddExpenseActivity
import com.dalteza.myreceipts.activity.AlbumSelectActivity
import com.dalteza.myreceipts.activity.ImageSelectActivity
import com.dalteza.myreceipts.activity.UploadImageActivity
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.expense.ExpenseFixture.latestDialog
import com.dalteza.myreceipts.TestSupport.tapRow
import com.dalteza.myreceipts.model.SelectedImagesModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class UploadImageActivityTest {

    /**
     * Every test starts with camera and storage already allowed and the media provider registered
     * before any image is scanned into it.
     */
    @Before
    fun setUp() {
        TestSupport.device()
        ExpenseFixture.seed()
        // The user allowed camera and storage earlier.
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MediaStoreProvider.register()
    }

    /**
     * Built from the intent the caller started, so extras such as "limit" and "album" reach the
     * new activity.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        TestSupport.idle(1)
        return activity
    }

    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); TestSupport.idle() }
    /**
     * Counts 0 while no adapter is set.
     */
    private fun UploadImageActivity.thumbnails() = findViewById<RecyclerView>(R.id.recyclerImageList).adapter?.itemCount ?: 0

    /** Answers the camera request as a camera app does: the photo written to EXTRA_OUTPUT, RESULT_OK. */
    private fun takePhoto(upload: UploadImageActivity) {
        upload.tap(R.id.imgCamera)
        // The camera is started for a result with ACTION_IMAGE_CAPTURE; the same intent is kept to
        // answer it.
        val capture = shadowOf(upload).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        TestSupport.takePhoto(capture)
        // No data intent is needed, because the photo is already at the EXTRA_OUTPUT location.
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null)
        TestSupport.idle()
    }

    // Camera and album images compressed and listed; Done hands them back to the form.
    @Test
    fun cameraAndAlbumImagesGoBackToTheForm() {
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Two images go in the Camera album and one in Screenshots; new.jpg (900x1200) is the one
        // picked below.
        MediaStoreProvider.scan(TestSupport.jpeg(File(dcim, "Camera"), "old.jpg"), "Camera", 100)
        MediaStoreProvider.scan(TestSupport.jpeg(File(dcim, "Camera"), "new.jpg", 900, 1200), "Camera", 300)
        MediaStoreProvider.scan(TestSupport.jpeg(File(dcim, "Screenshots"), "shot.jpg"), "Screenshots", 200)

        // Upload is opened from the form's own request, so its result can be delivered back to the
        // form at the end.
        val form = Robolectric.buildActivity(AddExpenseActivity::class.java).setup().get()
        TestSupport.idle(2)
        form.tap(R.id.editAttachImage)
        val uploadRequest = shadowOf(form).nextStartedActivityForResult.intent
        val upload = start(UploadImageActivity::class.java, uploadRequest)

        takePhoto(upload)
        assertEquals(1, upload.thumbnails())

        upload.tap(R.id.imgGallery)
        val albumRequest = shadowOf(upload).nextStartedActivityForResult.intent
        // The limit is 2: three images at most, minus the photo already taken.
        assertEquals(2, albumRequest.getIntExtra("limit", 0))
        val albums = start(AlbumSelectActivity::class.java, albumRequest)
        // Row 0 is the Camera album, as the album extra checked next shows.
        tapRow(albums.findViewById(R.id.recyclerAlbums), 0)
        val imageRequest = shadowOf(albums).nextStartedActivityForResult.intent
        assertEquals("Camera", imageRequest.getStringExtra("album"))
        val images = start(ImageSelectActivity::class.java, imageRequest)
        tapRow(images.findViewById(R.id.recyclerImages), 0)
        shadowOf(images).clickMenuItem(R.id.menu_item_done)
        // The image pick travels back one level at a time: images to albums, which then finishes,
        // and albums to upload.
        shadowOf(albums).receiveResult(imageRequest, Activity.RESULT_OK, shadowOf(images).resultIntent)
        assertTrue(albums.isFinishing)
        shadowOf(upload).receiveResult(albumRequest, Activity.RESULT_OK, shadowOf(albums).resultIntent)
        TestSupport.idle()
        assertEquals(2, upload.thumbnails())

        shadowOf(upload).clickMenuItem(R.id.menu_item_done)
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        // Compressed copies: the camera photo within 800x630, the album one (the newest, 900x1200) within 750x550.
        val sizes = MyApplication.getInstance()!!.imagesList.map { ImageIO.read(File(it.imagePath)).let { i -> i.width to i.height } }
        // The album image of 900x1200 scaled to fit 750x550 gives 550/1200 × 900 = 412.5, shown as
        // 413 by 550.
        assertEquals(listOf(800 to 600, 413 to 550), sizes)
        // The form reads the shared list and counts two receipts.
        shadowOf(form).receiveResult(uploadRequest, Activity.RESULT_OK, shadowOf(upload).resultIntent)
        assertEquals("You have selected 2 receipts", form.findViewById<EditText>(R.id.editAttachImage).text.toString())
        assertEquals("1+", form.findViewById<TextView>(R.id.txtImagesCount).text.toString())
    }

    // At most three: camera and gallery give the limit alert; selected thumbnails are deleted.
    @Test
    fun limitAndDeleteOfRestoredImages() {
        // Three images are already in the shared list, so upload opens full.
        MyApplication.getInstance()!!.imagesList = ArrayList((1..3).map {
            SelectedImagesModel(TestSupport.jpeg(name = "r$it.jpg").path) })
        val upload = start(UploadImageActivity::class.java, Intent())
        assertEquals(3, upload.thumbnails())
        // Each source shows the limit alert and starts nothing.
        for (source in listOf(R.id.imgCamera, R.id.imgGallery)) {
            upload.tap(source)
            assertEquals("You can attach up to 3 images.", latestDialog().findViewById<TextView>(R.id.txtMessage).text)
            assertEquals(null, shadowOf(upload).nextStartedActivity)
        }

        val list = upload.findViewById<RecyclerView>(R.id.recyclerImageList)
        // The middle image is the one that should survive the delete.
        val kept = MyApplication.getInstance()!!.imagesList[1]
        for (position in listOf(0, 2)) {
            // Ticking rows 0 and 2 selects them and brings up the delete icon.
            list.layoutManager!!.findViewByPosition(position)!!.findViewById<CheckBox>(R.id.checkBox).performClick()
        }
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.imgDelete).visibility)
        upload.tap(R.id.imgDelete)
        // Deletion only happens once the confirmation is answered Yes.
        latestDialog().findViewById<View>(R.id.txtYes).performClick()
        TestSupport.idle()
        // With nothing left ticked, the delete icon hides again.
        assertEquals(View.GONE, upload.findViewById<View>(R.id.imgDelete).visibility)
        shadowOf(upload).clickMenuItem(R.id.menu_item_done)
        // Done leaves only the unticked image in the shared list.
        assertEquals(listOf(kept), MyApplication.getInstance()!!.imagesList)
    }
}
