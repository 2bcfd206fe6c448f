/*
 * Lets the user gather up to three receipt images from the camera, the system picker or an album
 * screen, shrink each into a new JPEG, and review them in a horizontal strip with one large
 * preview. Taps on the camera and gallery icons pass a count check, then a Dexter permission
 * request, then start a capture or picker activity. onActivityResult copies each returned image to
 * a fresh output file, runs compressImage on it, appends the path to mSelectedImagesModel and
 * calls recyclerViewSetup to rebuild the strip and preview. The Done menu item hands the list to
 * MyApplication.imagesList, and onCreate reloads a copy of it half a second after start.
 */
package com.dalteza.myreceipts.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.SparseBooleanArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalteza.myreceipts.Interfaces.RecyclerClickInterface
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.adapter.SelectedImagesAdapter
import com.dalteza.myreceipts.api_controller.MyApplication
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.model.ImageSelectModel
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.utils.Constants
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView
import com.dalteza.myreceipts.utils.image_compressor.CameraUtils
import com.dalteza.myreceipts.utils.image_compressor.Compressor
import com.dalteza.myreceipts.utils.image_compressor.ExifUtils
import com.dalteza.myreceipts.utils.image_compressor.FileUtil
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kotlinx.android.synthetic.main.activity_upload_image.*
import kotlinx.android.synthetic.main.dialog_yes_no.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

class UploadImageActivity : CommonActivity(), View.OnClickListener, RecyclerClickInterface {

    /**
     * Built anew on every recyclerViewSetup call, so it is only initialised once at least one
     * image has been shown; the selection callbacks and the delete dialog read its selected ids.
     */
    private lateinit var mSelectedImagesAdapter: SelectedImagesAdapter
    /**
     * Ordered list of image paths; its indices are the adapter positions that the delete dialog
     * and the touch listener use. onCreate may replace it with a copy of MyApplication.imagesList,
     * which is why recyclerViewSetup must run after any replacement to hand the adapter the
     * current list.
     */
    private lateinit var mSelectedImagesModel: ArrayList<SelectedImagesModel>
    /**
     * Request code tested by the first branch of onActivityResult, which reads either a single
     * data Uri or clipData.
     */
    private var PICK_IMAGE_MULTIPLE = 111
    /**
     * Request code that openCamera starts the capture with and that the camera branch of
     * onActivityResult matches.
     */
    private var PICK_IMAGE_CAMERA = 100
    /**
     * Set by openCamera just before the capture starts; the camera branch of onActivityResult
     * reads the file behind it, since the capture intent returns no path of its own there.
     */
    private lateinit var selectedImageURI: Uri
    /**
     * Total cap on images; onClick refuses new ones at this count and the album launch passes the
     * remainder, e.g. 3 - 1 existing = "limit" 2.
     */
    private var maxImagesCount = 3
    /**
     * Set true by requestCameraPermission and false by requestStoragePermission, i.e. by the icon
     * tapped last, not by the source of the result; compressImage reads it to pick bounds and
     * whether to rotate first.
     */
    private var isCameraSelect = false

    /**
     * Null until onCreateOptionsMenu runs; recyclerViewSetup guards its use with try/catch, while
     * the delete dialog uses it directly.
     */
    private var menuDone: MenuItem? = null

    /**
     * Writes a size-bounded JPEG via Compressor and returns that file's path. For camera captures
     * it first decodes the full image, lets ExifUtils.rotateBitmap turn it by the file's
     * orientation and writes it back over the same file. The rotation is therefore part of the
     * pixels before Compressor reads the file. Camera bounds are 800 wide by 630 high; picked
     * images get 750 by 550. Quality is 100 in both cases, so the size drop comes from the
     * dimension limits.
     */
    private fun compressImage(actualImage: File): String {
        var actualHeight: Double
        var actualWidth: Double
        if (isCameraSelect) {
            actualHeight = 630.0
            actualWidth = 800.0
            val options = BitmapFactory.Options()
            // Default options decode at full resolution, so the whole photo is held in memory for
            // the rotation.
            var bitmap = BitmapFactory.decodeFile(actualImage.absolutePath, options)
            bitmap = ExifUtils.rotateBitmap(actualImage.absolutePath, bitmap)
            assert(bitmap != null)
            // use closes the stream even if compress throws; the file is overwritten in place.
            FileOutputStream(actualImage).use {
                bitmap!!.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    it
                )
            }

        } else {
            actualHeight = 550.0
            actualWidth = 750.0
        }
        // compressToFile returns a different File, and the caller stores that path, not the input
        // path.
        val compressedImage = Compressor.Builder(this)
            .setMaxWidth(actualWidth.toFloat())
            .setMaxHeight(actualHeight.toFloat())
            .setQuality(100)
            .setCompressFormat(Bitmap.CompressFormat.JPEG).build().compressToFile(actualImage)

        // Only logged; e.g. 1,536,000 bytes gives "Size : 1.5 MB" (see getReadableFileSize).
        val compressedSize = java.lang.String.format(
            "Size : %s", getReadableFileSize(compressedImage!!.length())
        )
        Logcat.i("compressedSize", compressedSize)

        return compressedImage.absolutePath
    }

    private fun compressImageInPlace(actualImage: File): String {
        var compressedImage = FileUtil.saveBitmapToFile(actualImage)

        return compressedImage.absolutePath
    }

    private fun getOrientation(context: Context, photoUri: Uri): Int {
        val cursor = context.contentResolver.query(
            photoUri,
            arrayOf(MediaStore.Images.ImageColumns.ORIENTATION), null, null, null
        )!!

        if (cursor.count != 1) {
            cursor.close()
            return -1
        }

        cursor.moveToFirst()
        val orientation = cursor.getInt(0)
        cursor.close()
        return orientation
    }

    /**
     * Creates a new output file and its content Uri, and passes it as EXTRA_OUTPUT so the camera
     * app writes the full photo there.
     */
    private fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val fileUri: Uri =
            CameraUtils.getOutputMediaFileUri(this, CameraUtils.getOutputMediaFile())
        // Stored before launching so the later onActivityResult call knows which file the camera
        // wrote.
        selectedImageURI = fileUri
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageURI)
        startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA)
    }

    /**
     * Opens this app's system details screen so permanently denied permissions can be granted by
     * hand. Request code 101 matches no branch of onActivityResult, so returning here only reaches
     * super.
     */
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * Makes Done visible, shows the last image in the large preview and binds a new horizontal
     * adapter over mSelectedImagesModel. Callers run it only after adding at least one image or
     * when the restored list is non-empty, because the preview reads an element by index.
     */
    private fun recyclerViewSetup() {
        try {
            // menuDone can still be null if a result or the delayed restore arrives before the
            // options menu is created; the exception is caught and the rest of the setup
            // continues.
            menuDone!!.isVisible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val i: Int
        // Picks the newest item: 3 images gives index 2; with one image both branches give 0.
        if (mSelectedImagesModel.size > 1) {
            i = mSelectedImagesModel.size - 1
        } else {
            i = 0
        }
        Glide.with(this).asBitmap()
            .load(ValidationUtils.convertImagePathToBitMap(mSelectedImagesModel.get(i).imagePath))
            .apply(RequestOptions().placeholder(R.drawable.ic_empty_image))
            .into(imgSelect)

        // A fresh layout manager and adapter each call, rather than a notify, so the adapter
        // always wraps whichever list object the field currently holds.
        recyclerImageList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mSelectedImagesAdapter = SelectedImagesAdapter(this, mSelectedImagesModel, this)
        recyclerImageList.adapter = mSelectedImagesAdapter
    }

    /**
     * Sets the flag first so the later compressImage call treats the result as a capture. The
     * camera opens only when both permissions are granted. The permanently-denied check is
     * separate, so a mixed result can show the settings dialog without opening the camera.
     */
    private fun requestCameraPermission() {
        isCameraSelect = true
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        openCamera()
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continues straight to the system prompt with no rationale of its own.
                    token.continuePermissionRequest()
                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError) {
                    Logcat.showCustomToast("Error occurred!")
                }
            }).onSameThread().check()
    }

    /**
     * Same permission flow as requestCameraPermission, but for READ and WRITE storage; on grant it
     * opens AlbumSelectActivity for the remaining slots, which onClick keeps at 1 or more.
     */
    private fun requestStoragePermission() {
        isCameraSelect = false
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val intent = Intent(this@UploadImageActivity, AlbumSelectActivity::class.java)
                        intent.putExtra("limit", maxImagesCount - mSelectedImagesModel.size)
                        // Handled by the Constants.REQUEST_CODE branch of onActivityResult.
                        startActivityForResult(intent, Constants.REQUEST_CODE)
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError) {
                    Logcat.showCustomToast("Error occurred!")
                }
            }).onSameThread().check()
    }

    private fun rotateImageBitmap(imagePath: File?): File? {
        try {
            val exif = ExifInterface(imagePath!!.absolutePath)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            Logcat.i("orientation", orientation.toString())
            val rotationAngle =
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            val matrix = Matrix()
            matrix.setRotate(rotationAngle)
            val options = BitmapFactory.Options()
            options.inSampleSize = 4
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath.absolutePath, options)
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream(imagePath))
        } catch (exception: IOException) {
            Logcat.i("TAG", "-- Error in setting image")
        } catch (o: OutOfMemoryError) {
            Logcat.i("TAG", "-- OOM Error in setting image")
        }

        return imagePath
    }

    /**
     * Explains the permanent denial and offers to open the app's settings; it is not cancelable,
     * so it closes only through its two buttons.
     */
    private fun showSettingsDialog() {
        val mDialog = Dialog(this)
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_yes_no)
        mDialog.setCancelable(false)
        mDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        mDialog.findViewById<CustomFontTextView>(R.id.txtHeading)!!.text = getString(R.string.need_permission)
        mDialog.findViewById<CustomFontTextView>(R.id.txtMessage)!!.text = getString(R.string.permission_display_msg)
        mDialog.findViewById<CustomFontTextView>(R.id.txtYes)!!.text = getString(R.string.goto_settings)
        mDialog.findViewById<CustomFontTextView>(R.id.txtNo)!!.text = getString(R.string.cancel)

        mDialog.txtYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog.dismiss()
                // The dialog is dismissed before the settings screen launches so it is not left on
                // top when the user comes back.
                openSettings()
            }
        })
        mDialog.txtNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog.dismiss()
            }
        })

        if (!mDialog.isShowing) mDialog.show()

    }

    /**
     * Picks the unit from the base-1024 logarithm and scales the size into it. For 1,536,000
     * bytes: log10 ratio 2.05 gives index 2 ("MB"), and 1,536,000 / 1,048,576 = 1.46 is formatted
     * as "1.5". A size of zero or less returns "0" with no unit.
     */
    fun getReadableFileSize(size: Long): String {
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())).toString() + " " + units[digitGroups]
    }

    /**
     * Handles three sources: the system picker (single data or clipData), the camera (the file
     * behind selectedImageURI), and AlbumSelectActivity (Constants.REQUEST_CODE, "selectedImages").
     * super is called afterwards for every code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picker branch. A single choice arrives in data.data and several in clipData. If both are
        // null nothing is added and the view is not rebuilt.
        if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK && data != null) {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            if (data.data == null) {
                if (data.clipData != null) {
                    var mClipData = data.clipData!!
                    var mArrayUri = ArrayList<Uri>()
                    // Over the cap, an alert is shown and only the first maxImagesCount items are
                    // taken; e.g. 5 picked keeps items 0, 1 and 2.
                    if (mClipData.itemCount > maxImagesCount) {
                        UserInfoDialog(
                            this,
                            getString(R.string.alert),
                            String.format(
                                getString(R.string.upload_image_limit_desc),
                                maxImagesCount
                            ),
                            false,
                            false
                        )
                        // Each item follows the same path: the content Uri becomes a file via
                        // FileUtil.from, is copied to a new output file, and the copy goes through
                        // compressImage.
                        for (i in 0 until maxImagesCount) {
                            val item = mClipData.getItemAt(i)
                            val uri = item.uri
                            mArrayUri.add(uri)
                            // Get the cursor
                            val cursor: Cursor? =
                                contentResolver.query(uri, filePathColumn, null, null, null)
                            // Move to first row
                            cursor!!.moveToFirst()
                            cursor.close()
                            var file = FileUtil.copyFile(
                                FileUtil.from(
                                    this,
                                    mArrayUri.get(i)
                                ), CameraUtils.getOutputMediaFile()
                            )
                            var compressedPath = compressImage(file)
                            val currentItem = SelectedImagesModel(compressedPath)
                            mSelectedImagesModel.add(currentItem)
                        }
                    } else {

                        // Within the cap every clip item goes through the same copy-and-compress
                        // steps.
                        for (i in 0 until mClipData.itemCount) {
                            val item = mClipData.getItemAt(i)
                            val uri = item.uri
                            mArrayUri.add(uri)
                            // Get the cursor
                            val cursor: Cursor? =
                                contentResolver.query(uri, filePathColumn, null, null, null)
                            // Move to first row
                            cursor!!.moveToFirst()
                            cursor.close()
                            var file = FileUtil.copyFile(
                                FileUtil.from(
                                    this,
                                    mArrayUri.get(i)
                                ), CameraUtils.getOutputMediaFile()
                            )
                            var compressedPath = compressImage(file)
                            val currentItem = SelectedImagesModel(compressedPath)
                            mSelectedImagesModel.add(currentItem)
                        }
                    }

                    // One rebuild after the loop, so the preview lands on the last image added.
                    recyclerViewSetup()
                }
            } else {

                // Single selection: the same copy-and-compress path as one clip item.
                val mImageUri = data.data
                val cursor = contentResolver.query(mImageUri!!, filePathColumn, null, null, null)
                cursor!!.moveToFirst()

                cursor.close()
                var file = FileUtil.copyFile(
                    FileUtil.from(
                        this,
                        data.data
                    ), CameraUtils.getOutputMediaFile()
                )
                var compressedPath = compressImage(file)
                val currentItem = SelectedImagesModel(compressedPath)
                mSelectedImagesModel.add(currentItem)

                recyclerViewSetup()
            }
        } else if (requestCode == PICK_IMAGE_CAMERA && resultCode == RESULT_OK) {
            // Camera branch. The captured file is used directly with no copy, so compressImage's
            // rotate-and-rewrite step changes the capture file itself. The branch does not look at
            // data, because EXTRA_OUTPUT was set.
            var imageFile = FileUtil.from(this, selectedImageURI)

            var compressedPath = compressImage(imageFile)
            val currentItem = SelectedImagesModel(compressedPath)
            mSelectedImagesModel.add(currentItem)

            recyclerViewSetup()
        } else if (requestCode == Constants.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Album branch. Each returned ImageSelectModel path is wrapped in a file Uri, copied
            // to a new output file and compressed.
            var images = data.getParcelableArrayListExtra<ImageSelectModel>("selectedImages")
            for (i in 0 until images.size) {
                val path = images?.get(i)!!.path

                var file = FileUtil.copyFile(
                    FileUtil.from(
                        this,
                        Uri.fromFile(File(path))
                    ), CameraUtils.getOutputMediaFile()
                )
                var compressedPath = compressImage(file)
                val currentItem = SelectedImagesModel(compressedPath)
                mSelectedImagesModel.add(currentItem)
            }

            recyclerViewSetup()

        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // Camera and gallery are gated on the current count; at the cap an alert is shown instead
        // of any permission request.
        when (v!!.id) {
            R.id.imgCamera -> {
                if (mSelectedImagesModel.size < maxImagesCount) {
                    requestCameraPermission()
                } else {
                    UserInfoDialog(
                        this,
                        getString(R.string.alert),
                        String.format(
                            getString(R.string.upload_image_limit_desc),
                            maxImagesCount
                        ),
                        false,
                        false
                    )
                }
            }

            R.id.imgGallery -> {
                if (mSelectedImagesModel.size < maxImagesCount) {
                    requestStoragePermission()
                } else {
                    UserInfoDialog(
                        this,
                        getString(R.string.alert),
                        String.format(
                            getString(R.string.upload_image_limit_desc),
                            maxImagesCount
                        ),
                        false,
                        false
                    )
                }
            }

            // Asks for confirmation, then removes the images selected in the adapter and refreshes
            // the preview.
            R.id.imgDelete -> {
                val mDialog = Dialog(this)
                mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mDialog.setContentView(R.layout.dialog_yes_no)
                mDialog.setCancelable(false)
                mDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

                mDialog.findViewById<CustomFontTextView>(R.id.txtHeading)!!.text = getString(R.string.delete)
                mDialog.findViewById<CustomFontTextView>(R.id.txtMessage)!!.text = getString(R.string.delete_receipts_msg)
                mDialog.findViewById<CustomFontTextView>(R.id.txtYes)!!.text = getString(R.string.delete)
                mDialog.findViewById<CustomFontTextView>(R.id.txtNo)!!.text = getString(R.string.cancel)

                mDialog.txtYes.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mDialog.dismiss()
                        // The delete icon is hidden on confirm whatever the selection, and
                        // onItemClicked shows it again on the next selection.
                        imgDelete.visibility = View.GONE
                        // Keys are adapter positions. SparseBooleanArray keeps keys in ascending
                        // order, so walking from the end removes higher positions first and the
                        // lower ones do not shift. E.g. selected {0, 2} in a list of 3: remove 2,
                        // then 0, leaving the old item 1. In ascending order the second removal
                        // would hit a shifted or missing index.
                        val selected: SparseBooleanArray = mSelectedImagesAdapter.getSelectedIds()!!
                        if (selected.size() > 0) {
                            for (i in selected.size() - 1 downTo 0) {
                                if (selected.valueAt(i)) {
                                    //Remove selected items following the ids
                                    mSelectedImagesModel.removeAt(selected.keyAt(i))
                                }
                            }
                            // Clears the adapter's selection state after the list changes.
                            mSelectedImagesAdapter.removeSelection()
                            // The preview falls back to the first remaining image. With none left,
                            // the placeholder returns and Done is hidden so an empty list cannot
                            // be submitted.
                            if (mSelectedImagesModel.size > 0) {
                                Glide.with(this@UploadImageActivity).asBitmap()
                                    .load(
                                        ValidationUtils.convertImagePathToBitMap(
                                            mSelectedImagesModel.get(
                                                0
                                            ).imagePath
                                        )
                                    )
                                    .apply(RequestOptions().placeholder(R.drawable.ic_empty_image))
                                    .into(imgSelect)
                            } else {
                                imgSelect.setImageResource(R.drawable.ic_empty_image)
                                menuDone!!.isVisible = false
                                imgDelete.visibility = View.GONE
                            }
                        }
                    }
                })
                mDialog.txtNo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mDialog.dismiss()
                    }
                })

                if (!mDialog.isShowing) mDialog.show()

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_image)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        supportActionBar!!.title = getString(R.string.attach_image)

        // Initialised before the listeners are attached and before the delayed restore, which may
        // replace it.
        mSelectedImagesModel = ArrayList<SelectedImagesModel>()

        imgCamera.setOnClickListener(this)
        imgGallery.setOnClickListener(this)
        imgDelete.setOnClickListener(this)
        recyclerImageList.addOnItemTouchListener(RecyclerTouchListener(this, recyclerImageList, object :
            RecyclerTouchListener.ClickListener {
            // Shows the tapped position in the large preview; long presses do nothing here.
            override fun onClick(view: View, position: Int) {

                Glide.with(this@UploadImageActivity).asBitmap()
                    .load(ValidationUtils.convertImagePathToBitMap(mSelectedImagesModel.get(position).imagePath))
                    .apply(RequestOptions().placeholder(R.drawable.ic_empty_image))
                    .into(imgSelect)
            }

            override fun onLongClick(view: View?, position: Int) {

            }

        }))
        // Up navigation finishes without setting a result or writing MyApplication.imagesList, so
        // changes made since the last Done are dropped.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Restores images from an earlier Done after 500 ms. A copy is taken, so adds and deletes
        // reach MyApplication.imagesList only when Done is tapped.
        Handler().postDelayed({
            try {
                if (MyApplication.getInstance()!!.imagesList.size > 0) {
                    mSelectedImagesModel = ArrayList(MyApplication.getInstance()!!.imagesList)
                    // Rebinds the adapter to the copied list; this can run before the menu exists,
                    // which recyclerViewSetup tolerates.
                    recyclerViewSetup()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 500)
    }

    /**
     * The position argument is ignored. Once the adapter reports no selected ids, the delete icon
     * is hidden.
     */
    override fun onDeleteClicked(position: Int) {
        val selected: SparseBooleanArray = mSelectedImagesAdapter.getSelectedIds()!!
        if (selected.size() == 0) {
            imgDelete.visibility = View.GONE
        }
    }

    /**
     * Shows the delete icon as soon as the adapter holds at least one selected id; the position
     * argument is ignored.
     */
    override fun onItemClicked(position: Int) {
        val selected: SparseBooleanArray = mSelectedImagesAdapter.getSelectedIds()!!
        if (selected.size() > 0) {
            imgDelete.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_upload_image, menu)
        menuDone = menu.findItem(R.id.menu_item_done)
        // Done starts hidden. recyclerViewSetup shows it once an image exists, and deleting the
        // last image hides it again.
        menuDone!!.isVisible = false


        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_item_done -> {
                val returnIntent = Intent()
                // Stores the list object itself in MyApplication. The result intent carries no
                // extras, so the caller has to read imagesList, and the next onCreate takes a copy
                // of it.
                MyApplication.getInstance()!!.imagesList = mSelectedImagesModel
                setResult(RESULT_OK, returnIntent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Part of RecyclerClickInterface; this screen does nothing with it.
     */
    override fun onItemClicked(position: Int, key: String, value: String, dialogType: String) {

    }
}
