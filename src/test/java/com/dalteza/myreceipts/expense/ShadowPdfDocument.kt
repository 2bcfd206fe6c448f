package com.dalteza.myreceipts.expense

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.OutputStream

/**
 * The device's native PDF writer, which Robolectric lacks: PdfDocument's Java code runs as it is, and its
 * native part keeps each page's size and writes a plain PDF with one (blank) page per finished page.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    companion object {
        private val documents = HashMap<Long, MutableList<IntArray>>()
        private var lastId = 0L

        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, l: Int, t: Int, r: Int, b: Int): Long {
            documents.getValue(document).add(intArrayOf(width, height))
            // The page's canvas: one the host's graphics know, as a native raster canvas without a bitmap.
            return Canvas::class.java.getDeclaredMethod("nInitRaster", java.lang.Long.TYPE)
                .apply { isAccessible = true }.invoke(null, 0L) as Long
        }
    }

    @Implementation
    fun nativeCreateDocument(): Long {
        documents[++lastId] = ArrayList()
        return lastId
    }

    @Implementation
    fun nativeFinishPage(document: Long) {}

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pages = documents.getValue(document)
        val objects = ArrayList<String>()
        objects.add("<< /Type /Catalog /Pages 2 0 R >>")
        objects.add("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}] /Count ${pages.size} >>")
        pages.forEach { objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${it[0]} ${it[1]}] >>") }
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            val offset = pdf.length
            pdf.append("${i + 1} 0 obj\n$body\nendobj\n")
            offset
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.US_ASCII))
    }

    @Implementation
    fun nativeClose(document: Long) {
        documents.remove(document)
    }
}
