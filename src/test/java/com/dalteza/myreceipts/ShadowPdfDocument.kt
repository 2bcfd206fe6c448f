package com.dalteza.myreceipts

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

/**
 * What Robolectric lacks: PdfDocument's native side (a device's Skia PDF backend; here every native call
 * is a no-op, so startPage throws "document is closed!"). Keeps each finished page's size and writes
 * a PDF 1.4 file with one page of that size per finished page; what is drawn on a page's canvas is
 * not rendered.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = ArrayList<IntArray>()

    @Implementation
    protected fun nativeCreateDocument(): Long = ++documents

    @Implementation
    protected fun nativeFinishPage(document: Long) {
        pages.add(pending.remove(document)!!)
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val body = StringBuilder("%PDF-1.4\n")
        val offsets = ArrayList<Int>()
        fun obj(text: String) { offsets.add(body.length); body.append("${offsets.size} 0 obj\n$text\nendobj\n") }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Count ${pages.size} /Kids [${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}] >>")
        for (p in pages) obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${p[0]} ${p[1]}] >>")
        val xref = body.length
        body.append("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (o in offsets) body.append("%010d 00000 n \n".format(o))
        body.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(body.toString().toByteArray(Charsets.ISO_8859_1))
    }

    @Implementation
    protected fun nativeClose(document: Long) {
        pages.clear()
    }

    companion object {
        private var documents = 0L
        private val pending = HashMap<Long, IntArray>()

        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, l: Int, t: Int, r: Int, b: Int): Long {
            pending[document] = intArrayOf(width, height)
            // a canvas handle as the host's Canvas keeps them (released by finishPage)
            return ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
        }
    }
}
