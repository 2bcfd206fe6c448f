package com.dalteza.myreceipts

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.ReceiptServer
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/**
 * What the tests and the launcher share: the app, a device's ANDROID_ID, network and position, the server stand-in,
 * the main looper, photos and a finger's touches.
 */
object TestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A fresh device: the ANDROID_ID a device has and Robolectric's settings lack, and none of the process
     * singletons an earlier test's app left behind (the database, whose file went with that app's data folder,
     * and lifecycle's view-model factory, which would hand view models the old app with its old session).
     */
    fun device() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60")
        for ((type, field) in listOf(MyReceiptsDatabase::class.java to "INSTANCE", AndroidViewModelFactory::class.java to "sInstance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Starts the server stand-in on the port of the app's base-URL setting, with a new store folder. */
    fun startServer(store: File = Files.createTempDirectory("server-store").toFile()): HttpServer =
        ReceiptServer.start(Uri.parse(app.getString(R.string.server_base_url)).port, store)

    /** Runs the main looper for the given time; a few short rounds let OkHttp's threads answer in between. */
    fun idle(seconds: Long = 1) {
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The device's network goes away or comes back, and the system sends its sticky connectivity broadcast. */
    fun setOnline(online: Boolean) {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    /** The device's last network position, in London unless told (Play services' fused fixes never arrive on this host). */
    fun networkFix(latitude: Double = 51.5072, longitude: Double = -0.1276) {
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })
    }

    /** A real JPEG file of one plain colour, as a camera or the gallery holds one. */
    fun jpeg(dir: File = app.filesDir, name: String = "receipt.jpg", w: Int = 1200, h: Int = 900): File {
        dir.mkdirs()
        return File(dir, name).also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", it) }
    }

    /** Answers a camera request as a camera app does: its photo written to the request's EXTRA_OUTPUT. */
    fun takePhoto(capture: Intent) {
        val photo = jpeg(name = "camera.jpg", w = 1600, h = 1200)
        app.contentResolver.openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo.readBytes()) }
    }

    /**
     * A finger's path across a view: down at the first point, moves through the rest, up at the last, which comes
     * [hold] ms later (the main looper runs meanwhile, so a long press is seen).
     */
    fun touch(view: View, vararg points: Pair<Float, Float>, hold: Long = 0) {
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            if (action == MotionEvent.ACTION_UP && hold > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold))
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L + (if (action == MotionEvent.ACTION_UP) hold else 0), action, x, y, 0))
        }
    }

    /** A finger on a list row, tapped or held for [hold] ms, as RecyclerTouchListener sees one. */
    fun tapRow(rv: RecyclerView, position: Int, hold: Long = 0) {
        var row = rv.layoutManager!!.findViewByPosition(position)
        for (tries in 0..30) if (row == null) { idle(); row = rv.layoutManager!!.findViewByPosition(position) }
        val center = row!!.left + row.width / 2f to row.top + row.height / 2f
        touch(rv, center, center, hold = hold)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger swiping a list row across the list, to the left or to the right. */
    fun swipe(list: RecyclerView, position: Int, toLeft: Boolean) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val w = list.width.toFloat()
        val y = row.top + row.height / 2f
        val xs = if (toLeft) listOf(0.9f, 0.85f, 0.6f, 0.3f, 0.05f) else listOf(0.1f, 0.15f, 0.4f, 0.7f, 0.95f)
        touch(list, *xs.map { it * w to y }.toTypedArray())
        idle(2)
    }
}
