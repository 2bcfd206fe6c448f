/*
 * Produces bitmaps clipped to a bordered circle, a rounded rectangle or a fixed 100-pixel circle.
 * It also reads the full display size and tests whether a regex matches a whole string. Each
 * bitmap method scales its input first, then paints a mask or shader onto a new transparent
 * ARGB_8888 bitmap, never onto the source. getScreenSize needs context set beforehand and stores
 * the WindowManager in wm. patternmatching keeps its last pattern, matcher and result in the
 * private fields.
 */
package com.dalteza.myreceipts.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

import java.util.regex.Matcher
import java.util.regex.Pattern

class FunctionScreen(var context: Context?=null) {
     var wm: WindowManager? = null
     private var pattern: Pattern? = null
     private var matcher: Matcher? = null
     private var found: Boolean? = null

    fun getCircularBitmapWithWhiteBorder(bitmap: Bitmap?, bwidth: Int, borderWidth: Int): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        // Example: bwidth 100 and borderWidth 10 give a 110-pixel output with radius and center
        // 55.
        val width = bwidth + borderWidth // Final image size
        val radius = width / 2.0f // Radius of the circle
        val center = width.toFloat() / 2
        val shader: Shader
        val paint: Paint
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, bwidth, bwidth, true)
        val output =
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        // The shader is not offset, so the scaled image sits at the top-left and CLAMP repeats its
        // edge pixels over the rest of the circle.
        shader = BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint = Paint()
        paint.isAntiAlias = true
        paint.shader = shader
        val canvas = Canvas(output)
        canvas.drawCircle(
            center,
            center,
            radius,
            paint
        )  // Draw bitmap here

        // Draw white border
        paint.shader = null
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.strokeWidth = borderWidth.toFloat()
        // The stroke is centered on its path. With the example values, radius 50 and width 10
        // cover 45 to 55, so the white ring stays inside the output.
        canvas.drawCircle(center, center, radius - (borderWidth / 2).toFloat(), paint)
        return output
    }

    fun getRoundedCornerBitmap(bitmap: Bitmap?, width: Int, height: Int, pixels: Int): Bitmap {
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, width, height, true)
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()
        val roundPy = pixels.toFloat()

        paint.isAntiAlias = true

        canvas.drawARGB(0, 0, 0, 0)
        paint.setColor(-0xbdbdbe)

        canvas.drawRoundRect(rectF, roundPx, roundPy, paint)

        // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the fill
        // colour never shows and the corners stay transparent from the earlier clear.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(scaledBitmap, rect, rect, paint)

        return output
    }

    fun getRoundedRectBitmap(bitmap: Bitmap?): Bitmap? {
        var result: Bitmap? = null
        try {
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, 100, 100, true)
            result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result!!)
            val paint = Paint()
            val rect = Rect(0, 0, 100, 100)
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.BLACK
            canvas.drawCircle(50f, 50f, 50f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(scaledBitmap, rect, rect, paint)
            return result
        } catch (e: NullPointerException) {
            return result
        } catch (e: OutOfMemoryError) {
            return result
        }
    }


    fun getScreenSize(): Array<Int?> {
        wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm!!.defaultDisplay
        val metrics = DisplayMetrics()
        // metrics is never filled from the display, so both values start at 0 and stay 0 if the
        // reflective call below fails.
        var widthPixels = metrics.widthPixels
        var heightPixels = metrics.heightPixels
        try {
            // real display size, including window decorations (status bar/menu bar)
            val realSize = Point()
            Display::class.java.getMethod("getRealSize", Point::class.java)
                .invoke(display, realSize)
            widthPixels = realSize.x
            heightPixels = realSize.y
        } catch (ignored: Exception) {
        }
        return arrayOf(widthPixels, heightPixels)
    }


    fun patternmatching(reg: String?, str: String?): Boolean {
        // Compiled on every call. matches() needs all of str to fit, so \d+ against "12a" gives
        // false.
        pattern = Pattern.compile(reg)
        matcher = pattern!!.matcher(str)
        found = (matcher as Matcher).matches()
        return (found as Boolean)
    }
}
