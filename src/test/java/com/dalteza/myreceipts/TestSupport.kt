package com.dalteza.myreceipts

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ReceiptServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** What the tests share: the app, a device's ANDROID_ID, the server stand-in and the main looper. */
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
}
