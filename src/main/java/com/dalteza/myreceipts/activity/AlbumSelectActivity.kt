/*
 * Queries MediaStore on a worker thread, collapses the images into one entry per bucket, and posts
 * the result to a main-looper Handler that refills mAlbums and refreshes the two-column grid.
 * Messages arrive in a fixed order: FETCH_STARTED first, then either FETCH_COMPLETED carrying the
 * album list or ERROR. mAlbums is touched only on the main thread, by the handler and by the tap
 * listener, so a tapped position indexes the list the adapter was last notified about. The limit
 * is read once from the intent and passed unchanged to the next screen.
 */
package com.dalteza.myreceipts.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dalteza.myreceipts.Interfaces.RecyclerTouchListener
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.adapter.AlbumListAdapter
import com.dalteza.myreceipts.home.CommonActivity
import com.dalteza.myreceipts.model.AlbumSelectModel
import com.dalteza.myreceipts.utils.Constants
import kotlinx.android.synthetic.main.activity_album_select.*
import java.io.File

/**
 * Shows the device's image albums (MediaStore buckets, each with its newest image as cover). A
 * tap opens the album in ImageSelectActivity with the same "limit", and the images picked there
 * are handed back to the caller under "selectedImages" with RESULT_OK.
 */
class AlbumSelectActivity : CommonActivity() {

    /**
     * Cleared and refilled in place by mHandler on the main thread rather than replaced.
     */
    private val mAlbums = ArrayList<AlbumSelectModel>()
    private lateinit var mAlbumListAdapter: AlbumListAdapter
    /**
     * Maximum number of images the user may pick, forwarded to ImageSelectActivity; DEFAULT_LIMIT
     * applies when the caller sends none.
     */
    private var limit = Constants.DEFAULT_LIMIT

    // Album loading runs on a worker thread and reports here on the main thread.
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Constants.FETCH_STARTED -> showLoader(getString(R.string.loading))
                // msg.obj is the ArrayList built in loadAlbums, which is the only sender of
                // FETCH_COMPLETED, so the unchecked cast holds.
                Constants.FETCH_COMPLETED -> {
                    hiderLoader()
                    mAlbums.clear()
                    @Suppress("UNCHECKED_CAST")
                    mAlbums.addAll(msg.obj as ArrayList<AlbumSelectModel>)
                    mAlbumListAdapter.notifyDataSetChanged()
                }
                Constants.ERROR -> {
                    hiderLoader()
                    UserInfoDialog(this@AlbumSelectActivity, getString(R.string.alert), getString(R.string.something_went_wrong), true, false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_select)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        supportActionBar!!.title = getString(R.string.attach_image)
        toolbar.setNavigationOnClickListener { finish() }

        limit = intent.getIntExtra(Constants.INTENT_EXTRA_LIMIT, Constants.DEFAULT_LIMIT)

        val columns = 2
        mAlbumListAdapter = AlbumListAdapter(this, mAlbums)
        // Square tiles: the screen width shared by the columns.
        mAlbumListAdapter.setLayoutParams(resources.displayMetrics.widthPixels / columns)
        recyclerAlbums.layoutManager = GridLayoutManager(this, columns)
        recyclerAlbums.adapter = mAlbumListAdapter
        recyclerAlbums.addOnItemTouchListener(RecyclerTouchListener(this, recyclerAlbums, object :
            RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // Negative positions are dropped so mAlbums is never indexed with them.
                if (position < 0) return
                val intent = Intent(this@AlbumSelectActivity, ImageSelectActivity::class.java)
                // The bucket name is what ImageSelectActivity filters its query on, so it is
                // passed exactly as read from MediaStore.
                intent.putExtra(Constants.INTENT_EXTRA_ALBUM, mAlbums[position].name)
                intent.putExtra(Constants.INTENT_EXTRA_LIMIT, limit)
                startActivityForResult(intent, Constants.REQUEST_CODE)
            }

            override fun onLongClick(view: View?, position: Int) {

            }
        }))

        // Started after the adapter is attached, so the handler's notifyDataSetChanged has a grid
        // to refresh.
        loadAlbums()
    }

    /**
     * Reads the images newest first, so the first image met in each bucket is its cover. Images
     * whose file is gone are skipped.
     */
    private fun loadAlbums() {
        Thread {
            mHandler.sendEmptyMessage(Constants.FETCH_STARTED)
            try {
                val albums = ArrayList<AlbumSelectModel>()
                val names = HashSet<String>()
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA),
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val name = cursor.getString(0) ?: continue
                        val path = cursor.getString(1) ?: continue
                        // names.add runs only for files that exist, so a deleted newest image does
                        // not claim its bucket: if a bucket's newest file is gone, the next
                        // existing one becomes the cover. add returns false for a name already
                        // seen, which keeps one entry per bucket.
                        if (File(path).exists() && names.add(name)) {
                            albums.add(AlbumSelectModel(name, path))
                        }
                    }
                }
                // Also sent when the query returns null, in which case the list is empty and the
                // grid is cleared.
                mHandler.obtainMessage(Constants.FETCH_COMPLETED, albums).sendToTarget()
            } catch (e: Exception) {
                e.printStackTrace()
                mHandler.sendEmptyMessage(Constants.ERROR)
            }
        }.start()
    }

    /**
     * Passes the images picked in ImageSelectActivity on to the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with data closes this screen; backing out of the image list leaves the
        // user here to pick another album.
        if (requestCode == Constants.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onDestroy() {
        // Removes messages still queued, so none of them is handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
