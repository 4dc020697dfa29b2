/*
 * Encrypts and decrypts text with AES through javax.crypto, using the key string's UTF-8 bytes
 * directly as the key and Base64 for the cipher bytes. Each call builds a new Cipher, so nothing
 * is kept between calls.
 */
package com.selvinor.adeasy.utils.security

import android.util.Base64
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES with a 128-bit key, as Base64 text: the format of the stored user info and of the online
 * config file. Text that can't be encrypted or decrypted gives null.
 */
object AES128Helper {

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    private fun cipher(mode: Int, key: String): Cipher {
        return Cipher.getInstance(TRANSFORMATION).apply {
            // AES accepts only 16, 24 or 32 key bytes. A key of 16 ASCII characters gives 16
            // bytes; other lengths make init throw, and the callers then return null.
            init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        }
    }

    @JvmStatic
    fun encryptBase64(text: String, key: String): String? {
        return try {
            // PKCS5 padding rounds up to whole 16-byte blocks: 20 bytes of text give 32 cipher
            // bytes and 44 Base64 characters, which NO_WRAP keeps on one line.
            Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            ADEasyLogUtil.exception(e)
            null
        }
    }

    @JvmStatic
    fun decryptBase64(text: String, key: String): String? {
        return decryptBase64(text, key, Charsets.UTF_8)
    }

    @JvmStatic
    fun decryptBase64(text: String, key: String, charset: Charset): String? {
        return try {
            // DEFAULT accepts line breaks in the input. Text that isn't Base64, or whose padding
            // doesn't check after decryption, throws and gives null.
            String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), charset)
        } catch (e: Exception) {
            ADEasyLogUtil.exception(e)
            null
        }
    }
}
