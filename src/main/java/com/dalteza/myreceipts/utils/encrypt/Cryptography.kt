package com.dalteza.myreceipts.utils.encrypt

import android.util.Base64
import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.api_controller.MyApplication
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Request and response encryption shared with the server: AES/CBC/PKCS5Padding over UTF-8 text,
 * carried as Base64. Key and IV are the crypto_key and crypto_iv settings in config.xml.
 */
object Cryptography {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    private fun cipher(mode: Int): Cipher {
        val context = MyApplication.instance!!.applicationContext
        val key = SecretKeySpec(context.getString(R.string.crypto_key).toByteArray(Charsets.UTF_8), "AES")
        val iv = IvParameterSpec(context.getString(R.string.crypto_iv).toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, key, iv)
        return cipher
    }

    /**
     * Returns null when the text can't be encrypted.
     */
    fun encrypt(text: String): String? {
        return try {
            val encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(encrypted, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns an empty string when the text can't be decrypted, which Gson reads as no reply.
     */
    fun decrypt(text: String): String {
        return try {
            val decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT))
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
