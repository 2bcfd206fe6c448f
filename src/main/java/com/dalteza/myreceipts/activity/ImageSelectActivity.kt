/*
 * Loads one bucket's image paths on a worker thread and hands them to a main-looper Handler, which
 * replaces mImages, clears the selection and refreshes a three-column grid. Taps flip isSelected
 * on the model objects in mImages while countSelected tracks how many are set, so the two must
 * change together. The Done menu item can be created before or after the images arrive, which is
 * why both toggleSelection and onCreateOptionsMenu derive its visibility from countSelected. Done
 * then gathers the flagged images in list order and returns them.
 */
package com.dalteza.myreceipts.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.adapter.ImagesListAdapter
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.model.ImageSelectModel
import com.dalteza.myreceipts.utils.Constants
import kotlinx.android.synthetic.main.activity_image_select.*
import java.io.File

/**
 * Shows the images of one album ("album") newest first. A tap toggles an image, at most "limit"
 * of them; Done returns the picked ones under "selectedImages" with RESULT_OK.
 */
class ImageSelectActivity : CommonActivity() {

    private val mImages = ArrayList<ImageSelectModel>()
    private lateinit var mImagesListAdapter: ImagesListAdapter
    private var limit = Constants.DEFAULT_LIMIT
    /**
     * Number of models in mImages with isSelected set; kept in step by toggleSelection and reset
     * to 0 when a new list arrives.
     */
    private var countSelected = 0
    /**
     * Null until onCreateOptionsMenu runs, hence the ?. calls elsewhere.
     */
    private var menuDone: MenuItem? = null

    // Image loading runs on a worker thread and reports here on the main thread.
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Constants.FETCH_STARTED -> showLoader(getString(R.string.loading))
                Constants.FETCH_COMPLETED -> {
                    hiderLoader()
                    mImages.clear()
                    @Suppress("UNCHECKED_CAST")
                    mImages.addAll(msg.obj as ArrayList<ImageSelectModel>)
                    // The new models all start unselected, so the count and the Done item are
                    // reset to match.
                    countSelected = 0
                    menuDone?.isVisible = false
                    mImagesListAdapter.notifyDataSetChanged()
                }
                Constants.ERROR -> {
                    hiderLoader()
                    UserInfoDialog(this@ImageSelectActivity, getString(R.string.alert), getString(R.string.something_went_wrong), true, false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_select)

        // A missing album extra becomes an empty name, and the query then matches only images
        // whose bucket name is empty.
        val album = intent.getStringExtra(Constants.INTENT_EXTRA_ALBUM) ?: ""
        limit = intent.getIntExtra(Constants.INTENT_EXTRA_LIMIT, Constants.DEFAULT_LIMIT)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        supportActionBar!!.title = album
        toolbar.setNavigationOnClickListener { finish() }

        val columns = 3
        mImagesListAdapter = ImagesListAdapter(this, mImages)
        // Square tiles: the screen width shared by the columns.
        mImagesListAdapter.setLayoutParams(resources.displayMetrics.widthPixels / columns)
        recyclerImages.layoutManager = GridLayoutManager(this, columns)
        recyclerImages.adapter = mImagesListAdapter
        recyclerImages.addOnItemTouchListener(RecyclerTouchListener(this, recyclerImages, object :
            RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // Negative positions are dropped so mImages is never indexed with them.
                if (position < 0) return
                toggleSelection(position)
            }

            override fun onLongClick(view: View?, position: Int) {

            }
        }))

        loadImages(album)
    }

    /**
     * Picking one more than the limit shows the limit alert and changes nothing.
     */
    private fun toggleSelection(position: Int) {
        val image = mImages[position]
        // Only adding is blocked: with a limit of 3 and three picked, tapping a fourth image shows
        // the alert, while tapping a picked one still deselects it and drops the count to 2. A
        // limit of 0 or less blocks every pick.
        if (!image.isSelected && countSelected >= limit) {
            UserInfoDialog(
                this,
                getString(R.string.alert),
                String.format(getString(R.string.upload_image_limit_desc), limit),
                false,
                false
            )
            return
        }
        image.isSelected = !image.isSelected
        countSelected += if (image.isSelected) 1 else -1
        // Only the tapped tile is rebound, so its look changes without redrawing the whole grid.
        mImagesListAdapter.notifyItemChanged(position)
        // Done is offered only while something is picked.
        menuDone?.isVisible = countSelected > 0
    }

    private fun loadImages(album: String) {
        Thread {
            mHandler.sendEmptyMessage(Constants.FETCH_STARTED)
            try {
                val images = ArrayList<ImageSelectModel>()
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media.DATA),
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", arrayOf(album),
                    MediaStore.Images.Media.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Rows without a path are skipped, as are files no longer on disk.
                        val path = cursor.getString(0) ?: continue
                        if (File(path).exists()) {
                            images.add(ImageSelectModel(path, false))
                        }
                    }
                }
                mHandler.obtainMessage(Constants.FETCH_COMPLETED, images).sendToTarget()
            } catch (e: Exception) {
                e.printStackTrace()
                mHandler.sendEmptyMessage(Constants.ERROR)
            }
        }.start()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_upload_image, menu)
        menuDone = menu.findItem(R.id.menu_item_done)
        // Covers a menu built or rebuilt after picks were already made.
        menuDone!!.isVisible = countSelected > 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_done -> {
                val selectedImages = ArrayList<ImageSelectModel>()
                // Iterates mImages, so the result is ordered newest first as loaded, not in tap
                // order.
                for (image in mImages) {
                    if (image.isSelected) selectedImages.add(image)
                }
                val returnIntent = Intent()
                // Sent under the key that AlbumSelectActivity passes on unchanged to its own
                // caller.
                returnIntent.putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, selectedImages)
                setResult(RESULT_OK, returnIntent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
