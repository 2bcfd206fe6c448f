package com.dalteza.myreceipts

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.myreceipts.activity.SplashActivity
import com.karumi.dexter.DexterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import stubserver.ReceiptServer
import java.io.File

/**
 * The app's start with Robolectric as its host (README's start command; not a test, so `mvn test` skips it).
 * Starts the server stand-in, lets Robolectric create MyApplication and SplashActivity, runs the main looper
 * and starts each activity the app asks for, as a device would: the one below is paused, and gets the result
 * when the one on top finishes. Activities outside the app get a plain RESULT_OK (a camera first writes its
 * photo), a biometric prompt is passed and permission requests are granted; the device sends its sticky
 * connectivity broadcast, has a media store with photos, draws a frame each round and plays the user's steps.
 * Once the app is idle in a round, the window on top (popup, dialog or screen) is printed with its visible texts and
 * saved as target/screens/NN-name.png whenever its texts differ from what was last printed for it; each toast is
 * printed once. Options (system properties): offline=true; clicks=step;step;... (README: taps, typing, touches,
 * menus, dates, back, waits, network, launch); seconds (how long to run); photos=FOLDER; location=LAT,LNG; country=CC;
 * activity=NAME; the stand-ins' settings adal.account, force_update_required and
 * force_update_current_version_code (defaults true and 41: the online start reaches the SSO login).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class, LegacyTextToast::class, CountryGeocoder::class])
class AppLauncher {
    private class Screen(val controller: ActivityController<out Activity>, val request: Intent?, val requestCode: Int)

    private val app get() = RuntimeEnvironment.getApplication()
    private val shown = HashSet<Any>()
    private val printed = HashMap<View, String>()
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private val stack = ArrayList<Screen>()
    private var waitUntil = 0

    private fun top() = stack.last().controller.get()

    /** Where an outside screen's answer goes: the topmost app screen, past Dexter's permission screen. */
    private fun requester() = stack.last { it.controller.get() !is DexterActivity }.controller.get()

    @Test
    fun start() {
        if (System.getProperty("force_update_required") == null) System.setProperty("force_update_required", "true")
        if (System.getProperty("force_update_current_version_code") == null) System.setProperty("force_update_current_version_code", "41")
        val server = TestSupport.startServer(File(ReceiptServer.DEFAULT_STORE_DIR))
        TestSupport.device()
        TestSupport.setOnline(System.getProperty("offline") != "true")
        System.getProperty("location")?.split(",")?.let { TestSupport.networkFix(it[0].toDouble(), it[1].toDouble()) }
        CountryGeocoder.country = System.getProperty("country")
        // A device in that country is on that country's mobile network too.
        CountryGeocoder.country?.let { shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso(it.lowercase()) }
        MediaStoreProvider.register()
        scanPhotos()
        val steps = ArrayDeque(System.getProperty("clicks", "").split(";").filter { it.isNotBlank() })
        val first = System.getProperty("activity")?.let { name ->
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
                .first { it.name == name || it.name.endsWith(".$name") }.name
        } ?: SplashActivity::class.java.name
        push(Intent().setClassName(app, first), -1)
        for (second in 1..Integer.getInteger("seconds", 20)) {
            TestSupport.idle(1) // with real pauses, so the server and OkHttp threads can answer
            toasts()
            if (stack.isEmpty()) { // the app closed: only the icon (launch), waits and the network are left
                if (steps.isEmpty()) break
                if (second >= waitUntil && step(steps.first(), second)) steps.removeFirst()
                continue
            }
            // A device draws a frame after each change (a pager's scroll reports its pages while it is drawn).
            val window = windows().first()
            if (window.width > 0 && window.height > 0) window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
            shadowOf(Looper.getMainLooper()).idle()
            settled()
            var changed = false
            while (true) {
                val next = shadowOf(top()).nextStartedActivityForResult ?: break
                changed = true
                val target = next.intent.component?.className
                if (target != null && app.packageManager.queryIntentActivities(next.intent, 0).isNotEmpty()) {
                    stack.last().controller.pause().stop()
                    push(next.intent, next.requestCode)
                } else if (next.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) { // answered below
                    println("== outside the app: ${next.intent.action ?: target} ${next.intent.dataString ?: ""} -> RESULT_OK")
                    if (next.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) TestSupport.takePhoto(next.intent)
                    if (next.requestCode >= 0) shadowOf(requester()).receiveResult(next.intent, Activity.RESULT_OK, null)
                }
            }
            stack.filter { it !== stack.last() && it.controller.get().isFinishing }.forEach { it.controller.destroy(); stack.remove(it) }
            if (top().isFinishing) {
                val done = stack.removeAt(stack.size - 1)
                val activity = done.controller.pause().stop().destroy().get()
                if (stack.isEmpty()) {
                    println("== the app closed")
                    continue
                }
                if (done.requestCode >= 0) shadowOf(top()).receiveResult(done.request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                stack.last().controller.restart().resume()
                resumed()
                changed = true
            }
            val permissions = shadowOf(top()).lastRequestedPermission
            if (permissions != null && shown.add(permissions)) {
                changed = true
                println("== permission request ${permissions.requestedPermissions.joinToString()} -> granted")
                shadowOf(app).grantPermissions(*permissions.requestedPermissions)
                top().onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions,
                    IntArray(permissions.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
                changed = true
                println("== biometric prompt -> authenticated")
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            }
            if (!changed && steps.isNotEmpty() && second >= waitUntil && step(steps.first(), second)) steps.removeFirst()
            toasts()
        }
        if (steps.isNotEmpty()) println("== never on screen, not done: " + steps.joinToString(";"))
        server.stop(0)
    }

    /** Starts an app screen on top, as the system does for the intent. */
    private fun push(intent: Intent, requestCode: Int) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode))
        resumed()
    }

    /**
     * A device hands a receiver the sticky connectivity broadcast on the main thread after it registers, when the
     * screen's onResume is over; Robolectric hands it inside registerReceiver, so it is sent again once a screen is on.
     */
    private fun resumed() {
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** The windows on screen, the topmost first: a popup, a dialog, the top activity. */
    private fun windows(): List<View> = listOfNotNull(popup(), dialog(), top().window.decorView)

    private fun popup() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.rootView

    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    /** Once the app is idle: the window on top, printed (and its picture saved) when its texts changed since it was last printed. */
    private fun settled() {
        val root = windows().first()
        show(when (root) { popup() -> "popup on "; dialog() -> "dialog on "; else -> "" } + top().javaClass.simpleName, root)
    }

    /** Each toast that showed since the last look, printed once. */
    private fun toasts() {
        for (toast in shadowOf(app).shownToasts) if (shown.add(toast))
            println("== toast: " + toast.view?.findViewById<TextView>(android.R.id.message)?.text)
    }

    /** The view on screen with that id name (the app's, else Android's own, such as an alert's button1). */
    private fun find(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(name, "id", "android")
        return windows().firstNotNullOfOrNull { window -> window.findViewById<View>(id)?.takeIf { it.isShown } }
    }

    private fun findText(view: View, label: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), label) }
        else -> null
    }

    /** A finger on the middle of a view, lifted after [hold] ms, dispatched to its window where a touch arrives. */
    private fun finger(view: View, hold: Long = 0) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val middle = at[0] + view.width / 2f to at[1] + view.height / 2f
        TestSupport.touch(view.rootView, middle, middle, hold = hold)
    }

    /** Plays one step of the clicks option; false while its view is not on screen yet, so it is tried again. */
    private fun step(step: String, second: Int): Boolean {
        val parts = step.split(":")
        if (stack.isEmpty() && parts[0] !in listOf("launch", "wait", "offline", "online")) return false
        when {
            step == "launch" -> { // the app's icon, once the app has closed; its data stay on the device
                if (stack.isNotEmpty()) return false
                push(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
            }
            step == "back" || step == "back2" -> repeat(if (step == "back2") 2 else 1) {
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.onBackPressed() ?: top().onBackPressed()
            }
            parts[0] == "wait" -> waitUntil = second + parts[1].toInt()
            step == "offline" || step == "online" -> TestSupport.setOnline(step == "online")
            parts[0] == "menu" -> {
                val menu = top().findViewById<Toolbar>(R.id.toolbar)?.menu ?: return false
                val id = app.resources.getIdentifier(parts[1], "id", app.packageName)
                if (menu.findItem(id)?.isVisible != true) return false
                menu.performIdentifierAction(id, 0)
            }
            parts[0] == "date" -> {
                val picker = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as? DatePickerDialog ?: return false
                val (year, month, day) = parts[1].split("-").map { it.toInt() }
                picker.updateDate(year, month - 1, day)
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            parts[0] == "text" -> finger(windows().firstNotNullOfOrNull { findText(it, step.substring(5)) } ?: return false)
            parts[0] in listOf("row", "longrow", "swipe") -> {
                val list = find(parts[1]) as? RecyclerView ?: return false
                val position = parts[2].toInt()
                if ((list.adapter?.itemCount ?: 0) <= position) return false
                list.scrollToPosition(position)
                TestSupport.idle()
                when (parts[0]) {
                    "swipe" -> TestSupport.swipe(list, position, toLeft = parts[3] == "left")
                    else -> TestSupport.tapRow(list, position, hold = if (parts[0] == "longrow") 1000 else 0)
                }
            }
            "=" in step -> (find(step.substringBefore("=")) as? TextView ?: return false).text = step.substringAfter("=")
            else -> (find(step) ?: return false).performClick()
        }
        println("== $step")
        return true
    }

    /** Fills the media store as the media scanner would: each subfolder of the photos option an album of its JPEGs. */
    private fun scanPhotos() {
        val folder = System.getProperty("photos")?.let { File(it) } ?: File(app.getExternalFilesDir(null), "Pictures").also {
            for ((album, names) in listOf("Camera" to listOf("IMG_0001.jpg", "IMG_0002.jpg"), "Receipts" to listOf("scan.jpg")))
                for (name in names) TestSupport.jpeg(File(it, album), name)
        }
        for (album in folder.listFiles { f -> f.isDirectory }.orEmpty().sorted())
            for (photo in album.listFiles { f -> f.name.endsWith(".jpg", ignoreCase = true) }.orEmpty().sorted())
                MediaStoreProvider.scan(photo, album.name, photo.lastModified() / 1000)
    }

    private fun show(name: String, root: View) {
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        val line = texts.joinToString(" | ")
        if (printed.put(root, line) == line) return
        println("== $name: $line")
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(screens, "%02d-%s.png".format(screens.list()!!.size + 1, name.replace(' ', '-')))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
