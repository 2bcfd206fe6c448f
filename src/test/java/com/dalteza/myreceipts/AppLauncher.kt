package com.dalteza.myreceipts

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalteza.myreceipts.activity.SplashActivity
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
 * when the one on top finishes. Activities outside the app get a plain RESULT_OK, a biometric prompt is
 * passed and permission requests are granted. Each screen and dialog is printed with its visible texts and
 * saved as target/screens/NN-name.png.
 * Options (system properties): offline=true; clicks=id,id,... (views tapped in turn once the app is idle and
 * they are on screen); seconds (how long to run); the stand-ins' settings adal.account, force_update_required
 * and force_update_current_version_code (defaults true and 41: the online start reaches the SSO login).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class, LegacyTextToast::class])
class AppLauncher {
    private class Screen(val controller: ActivityController<out Activity>, val request: Intent?, val requestCode: Int)

    private val shown = HashSet<Any>()
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        if (System.getProperty("force_update_required") == null) System.setProperty("force_update_required", "true")
        if (System.getProperty("force_update_current_version_code") == null) System.setProperty("force_update_current_version_code", "41")
        val app = RuntimeEnvironment.getApplication()
        val server = TestSupport.startServer(File(ReceiptServer.DEFAULT_STORE_DIR))
        if (System.getProperty("offline") == "true") {
            shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        }
        TestSupport.device()
        val clicks = ArrayDeque(System.getProperty("clicks", "").split(",").filter { it.isNotBlank() })
        val stack = arrayListOf(Screen(Robolectric.buildActivity(SplashActivity::class.java).setup(), null, -1))
        fun top() = stack.last().controller.get()
        show(top().javaClass.simpleName, top().window.decorView)
        for (second in 1..Integer.getInteger("seconds", 20)) {
            TestSupport.idle(1) // with real pauses, so the server and OkHttp threads can answer
            var changed = false
            while (true) {
                val next = shadowOf(top()).nextStartedActivityForResult ?: break
                changed = true
                val target = next.intent.component?.className
                if (target != null && app.packageManager.queryIntentActivities(next.intent, 0).isNotEmpty()) {
                    stack.last().controller.pause().stop()
                    val type = Class.forName(target).asSubclass(Activity::class.java)
                    stack.add(Screen(Robolectric.buildActivity(type, next.intent).setup(), next.intent, next.requestCode))
                    show(top().javaClass.simpleName, top().window.decorView)
                } else if (next.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) { // answered below
                    println("== outside the app: ${next.intent.action ?: target} ${next.intent.dataString ?: ""} -> RESULT_OK")
                    if (next.requestCode >= 0) shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, null)
                }
            }
            stack.filter { it !== stack.last() && it.controller.get().isFinishing }.forEach { it.controller.destroy(); stack.remove(it) }
            if (top().isFinishing) {
                val done = stack.removeAt(stack.size - 1)
                val activity = done.controller.pause().stop().destroy().get()
                if (stack.isEmpty()) {
                    println("== the app closed")
                    break
                }
                if (done.requestCode >= 0) shadowOf(top()).receiveResult(done.request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                stack.last().controller.restart().resume()
                show(top().javaClass.simpleName, top().window.decorView)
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
            val dialog: Dialog? = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing && shown.add(dialog)) {
                changed = true
                show("dialog on ${top().javaClass.simpleName}", dialog.window!!.decorView)
            }
            if (!changed && clicks.isNotEmpty()) {
                val name = clicks.first()
                val id = app.resources.getIdentifier(name, "id", app.packageName)
                    .takeIf { it != 0 } ?: app.resources.getIdentifier(name, "id", "android") // e.g. button1 of an alert
                val root = if (dialog != null && dialog.isShowing) dialog.window!!.decorView else top().window.decorView
                // A view not on screen yet (e.g. a dialog still on a timer) is tapped once it shows.
                val view = root.findViewById<View>(id)
                if (view != null) {
                    clicks.removeFirst()
                    println("== tap $name")
                    view.performClick()
                }
            }
        }
        if (clicks.isNotEmpty()) println("== never on screen, not tapped: " + clicks.joinToString(","))
        server.stop(0)
    }

    private fun show(name: String, root: View) {
        shown.add(root)
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        println("== $name: " + texts.joinToString(" | "))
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
