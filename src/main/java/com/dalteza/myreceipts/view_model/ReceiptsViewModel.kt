/*
 * Keeps the local receipt records and sends chosen ones to the server. Database writes go through
 * the repository and run as coroutines in viewModelScope. The stored list is exposed as LiveData.
 * submitReceipts works through its receipts in order and turns each one into a map of strings. For
 * a receipt with images, createPdf runs first and leaves the PDF's name and Base64 content in two
 * fields, which that same pass then reads. The finished list becomes JSON, is encrypted and is
 * sent under the key "data", and the reply is posted to a LiveData that the call returns.
 */
package com.dalteza.myreceipts.view_model

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.PageInfo
import android.util.Base64
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalteza.myreceipts.api_controller.APIController
import com.dalteza.myreceipts.api_controller.RetrofitServiceGenerator
import com.dalteza.myreceipts.db.MyReceiptsDatabase
import com.dalteza.myreceipts.db.entity.ReceiptEntity
import com.dalteza.myreceipts.db.repository.ReceiptsRepository
import com.dalteza.myreceipts.home.CommonViewModel
import com.dalteza.myreceipts.model.SelectedImagesModel
import com.dalteza.myreceipts.model.SubmitReceiptsModel
import com.dalteza.myreceipts.utils.Logcat
import com.dalteza.myreceipts.utils.SessionManager
import com.dalteza.myreceipts.utils.ValidationUtils
import com.dalteza.myreceipts.utils.encrypt.Cryptography
import com.dalteza.myreceipts.utils.image_compressor.CameraUtils
import com.google.gson.Gson

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.launch

class ReceiptsViewModel(application: Application) : CommonViewModel(application) {

    /**
     * Kept as the Application rather than an Activity, so createPdf and the session lookups can
     * use it for the whole life of the ViewModel.
     */
    val context: Application = application
    private val repository: ReceiptsRepository
    val allReceiptsList: LiveData<List<ReceiptEntity>>
    /**
     * Only createPdf writes these, and submitReceipts reads them in the same loop pass, after
     * resetting them for each receipt.
     */
    private var pdfFileBase64 = ""
    private var pdfFileName = ""
    /**
     * Null until submitReceipts is first called; each call puts a new MutableLiveData here and
     * returns it.
     */
    var submitReceiptsModel: MutableLiveData<SubmitReceiptsModel>? = null


    init {
        val receiptsDao = MyReceiptsDatabase.getDatabase(application, viewModelScope).receiptsDao()
        repository = ReceiptsRepository(receiptsDao)
        // Taken once here, so every observer watches the repository's own LiveData object.
        allReceiptsList = repository.getAllReceipts
    }


    /**
     * Each write returns the Job from launch; viewModelScope cancels it if the ViewModel is
     * cleared before it finishes.
     */
    fun update(receiptsListModel: ReceiptEntity) = viewModelScope.launch {
        repository.update(receiptsListModel)
    }


    fun insert(receiptsListModel: ReceiptEntity) = viewModelScope.launch {
        repository.insert(receiptsListModel)
    }

    fun deleteAll() = viewModelScope.launch {
        repository.deleteAll()
    }

    //for deleting the item list wise
    fun deleteItem(receiptsListModel: ReceiptEntity) = viewModelScope.launch {
        repository.delete(receiptsListModel)
    }



    fun getReceiptByID(id: Long): LiveData<ReceiptEntity?> {
        // The cast makes the element type nullable, so observers must handle an id that matches no
        // row.
        return repository.getReceiptByID(id) as LiveData<ReceiptEntity?>
    }

    fun submitReceipts(receiptEntity: ArrayList<ReceiptEntity>): MutableLiveData<SubmitReceiptsModel> {
        submitReceiptsModel = MutableLiveData()

        val getImages = ArrayList<SelectedImagesModel>()
        // Every submitted image, for deleting once the server has taken the receipts.
        val submittedImages = ArrayList<SelectedImagesModel>()
        val sendReceiptsListModel = ArrayList<MutableMap<String, String>>()
        val sendReceiptsListModelForLogging = ArrayList<MutableMap<String, String>>()

        for (i in 0 until receiptEntity.size) {

            // The images field is one string that getArrayListFromString splits into paths; a null
            // field throws here through !!, before any request is sent.
            val imgList = ValidationUtils.getArrayListFromString(receiptEntity[i].images!!)
            // A receipt without images sends no PDF, not the one of the receipt before it.
            pdfFileName = ""
            pdfFileBase64 = ""
            // getImages is shared across passes and cleared after each PDF, so a PDF holds only
            // its own receipt's images, while submittedImages collects every path for deletion
            // later.
            if (imgList.size > 0) {
                for (k in 0 until imgList.size) {
                    val imagePath = imgList[k]
                    getImages.add(SelectedImagesModel(imagePath))
                }
                createPdf(getImages)
                submittedImages.addAll(getImages)
                getImages.clear()
            }

            val sendReceiptsModel = HashMap<String, String>()
            val sendReceiptsModelForLogging = HashMap<String, String>()
            sendReceiptsModel["empId"] = SessionManager.getInt(context, "empID").toString()
            // date is the current date, while transDate is the receipt's own date; both go through
            // convertMonthWord.
            sendReceiptsModel["date"] = ValidationUtils.convertMonthWord(ValidationUtils.getCSTCurrentDate())
            sendReceiptsModel["transDate"] = ValidationUtils.convertMonthWord(receiptEntity[i].date!!)
            sendReceiptsModel["subDate"] = getCurrentDateTimeType()
            try {
                // The catch also covers a null billingType, because !! throws and the key still
                // gets an empty string, the same as for an empty value.
                if (receiptEntity[i].billingType!!.isEmpty()) {
                    sendReceiptsModel["billCode"] = ""
                } else {
                    sendReceiptsModel["billCode"] = receiptEntity[i].billingType!!
                }
            } catch (e: Exception) {
                e.printStackTrace()
                sendReceiptsModel["billCode"] = ""
            }
            // Any paymentType other than "C" or "O" leaves out paymentType, expensiveType and
            // merchant altogether.
            if (receiptEntity[i].paymentType == "C") {
                sendReceiptsModel["paymentType"] = "C"
                sendReceiptsModel["expensiveType"] = "0"
                sendReceiptsModel["merchant"] = "0"
            } else if (receiptEntity[i].paymentType == "O") {
                sendReceiptsModel["paymentType"] = "O"
                sendReceiptsModel["expensiveType"] = receiptEntity[i].expenseType!!
                sendReceiptsModel["merchant"] = receiptEntity[i].merchant!!
            }
            sendReceiptsModel["amount"] = receiptEntity[i].amount!!
            sendReceiptsModel["currency"] = ValidationUtils.splitCurrencyKey(receiptEntity[i].currency!!)
            sendReceiptsModel["expensiveDescription"] = receiptEntity[i].expenseDescription!!
            sendReceiptsModel["seqNum"] = ValidationUtils.getSeqNumber().toString()
            sendReceiptsModel["processedFlag"] = "N"
            // The file name and Base64 content are this receipt's PDF, or empty without images.
            sendReceiptsModel["fileName"] = pdfFileName
            sendReceiptsModel["pdfFile"] = pdfFileBase64

            sendReceiptsListModel.add(sendReceiptsModel)

            // logged copy leaves out the pdf content
            sendReceiptsModelForLogging.putAll(sendReceiptsModel)
            sendReceiptsModelForLogging.remove("pdfFile")

            sendReceiptsListModelForLogging.add(sendReceiptsModelForLogging)
        }
        Logcat.i("currentTimeDate", getCurrentDateTimeType())
        // Only the full JSON, which still holds the Base64 PDFs, is encrypted and sent; if encrypt
        // returns null, the !! below throws before the call.
        val jsonPosts = Gson().toJson(sendReceiptsListModel)
        val jsonPostsForLogging = Gson().toJson(sendReceiptsListModelForLogging)
        Logcat.i("jsonString", jsonPostsForLogging)
        val data = Cryptography.encrypt(jsonPosts)
        val hashMap = HashMap<String, String>()
        hashMap["data"] = data!!

        // The returned LiveData gets a value only when one of these callbacks runs; until then
        // observers see nothing.
        APIController.getInstance().serviceCall(
            RetrofitServiceGenerator.getInstance().retrofitApi.submitReceiptsAPI(hashMap),
            object : APIController.ServiceCallBack {
                override fun successful(response: String) {
                    // Observers see a parsed SubmitReceiptsModel on success and null on any
                    // failure or proxy error. The images go only when the server took the
                    // receipts; an error reply keeps them for a retry.
                    val model = Gson().fromJson(response, SubmitReceiptsModel::class.java)
                    submitReceiptsModel!!.value = model
                    if (model?.is_error == false) CameraUtils.deleteImages(submittedImages)
                }

                override fun fail(t: Throwable) {
                    submitReceiptsModel!!.value = null
                }

                override fun failProxy(responseCode: Int) {
                    submitReceiptsModel!!.value = null
                }
            })
        return submitReceiptsModel!!

    }

    private fun createPdf(getImages: ArrayList<SelectedImagesModel>) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val display = wm!!.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)

        // open a new document
        val document = PdfDocument()
        // one page per image
        for (i in 0 until getImages.size) {
            val myBitmap=ValidationUtils.convertImagePathToBitMap(getImages[i].imagePath)

            // Each page takes the bitmap's pixel size, so a 1080 by 1920 image gives a 1080 by
            // 1920 page, and pages can differ in size within one PDF.
            val pageInfo = PageInfo.Builder(myBitmap.width, myBitmap.height, 1).create()
            // start a page
            val page = document.startPage(pageInfo)
            val canvas = page.canvas

            val paint = Paint()
            paint.setColor(Color.parseColor("#FFFFFF"))
            // Fills the whole page first, so any part the bitmap leaves uncovered has a solid
            // background.
            canvas.drawPaint(paint)

            // Scaling to the bitmap's own width and height keeps its size, so drawing it at 0,0
            // fills the page exactly.
            val bitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.width, myBitmap.height, true)

            paint.setColor(Color.BLUE)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
        }
        // write the document content
        val targetPdf = CameraUtils.getOutputMediaFilePDF()
        try {
            // use closes the stream even when writeTo throws; after an IOException the method
            // still goes on and encodes whatever the file holds.
            FileOutputStream(targetPdf).use { document.writeTo(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            Logcat.showToast("Something went wrong: $e")
        }
        // close the document
        document.close()
        pdfFileBase64 = convertToBase64(targetPdf)
        pdfFileName = targetPdf.name
    }

    private fun getCurrentDateTimeType(): String {
        // The result keeps the first two space-separated tokens and replaces the rest with AM or
        // PM. The choice depends on whether token three holds an a or a p, with AM as the default,
        // so "X Y pm" becomes "X Y PM". A string with fewer than three tokens throws an index
        // error.
        var dateTime = ValidationUtils.convertMonthWord(ValidationUtils.getCSTCurrentDate()) + " " + ValidationUtils.getCSTCurrentTime()
        var timeType = "AM"
        var timeValue = dateTime.split(" ")[2]
        if (timeValue.contains("a") || timeValue.contains("A")) {
            timeType = "AM"
        } else if (timeValue.contains("p") || timeValue.contains("P")) {
            timeType = "PM"
        }
        return dateTime.split(" ")[0] + " " + dateTime.split(" ")[1] + " " + timeType
    }


    private fun getFileSizeKiloBytes(file: File): String {
        // Divides the byte count by 1024 as a double, so 2048 bytes gives "2.0  kb".
        return (file.length().toDouble() / 1024).toString() + "  kb"
    }

    fun convertToBase64(attachment: File): String {
        val encode: String? = try {
            //Read File Content
            val fileInputStreamReader =
                FileInputStream(attachment)
            // The buffer is sized from the file length and filled by one read call; Base64.DEFAULT
            // wraps the output with line breaks every 76 characters.
            val bytes = ByteArray(attachment.length().toInt())
            fileInputStreamReader.use { it.read(bytes) }
            Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        // On a missing or unreadable file, encode is null and !! throws to the caller, which is
        // createPdf inside submitReceipts.
        return encode!!
    }
}
