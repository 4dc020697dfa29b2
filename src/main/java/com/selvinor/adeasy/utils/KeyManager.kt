/*
 * Holds encoded keys indexed by the USER_INFO and AD_CONFIG_FILE slots. The constructor picks one
 * by position, and get decodes it again on every call.
 */
package com.selvinor.adeasy.utils

import android.util.Base64

/**
 * Description: KeyManager 用来管理使用到的密钥
 */
class KeyManager(private val position: Int) {

    companion object {
        private val KEY_ARRAY: Array<String> = arrayOf(
            "NjQ2MjRjNDE0ZjQ3MzA2NjQyNjEzMDMwNGM0ZTdhNmY=",
            "NjIzNTM1MzcyNTRmNWQ0NzczM2Q0NzJlMjUzNjU5NTQ="
        )
        const val USER_INFO = 0
        const val AD_CONFIG_FILE = 1
    }

    /**
     * Assigned only when position falls inside KEY_ARRAY's range.
     */
    lateinit var key: String

    init {
        if (position >= 0 && position < KEY_ARRAY.size) {
            key = KEY_ARRAY[position]
        }
    }

    /**
     * Decoding has two layers. URL-safe Base64 decoding gives hex text, then each pair of hex
     * digits becomes one byte; for example, "4a" gives 0x4A, so the output is half the hex length.
     */
    private fun decode(): String {
        val keyString = String(Base64.decode(key, Base64.URL_SAFE))
        val bytes = ByteArray(keyString.length / 2)
        for (i in keyString.indices step 2) {
            bytes[i / 2] = keyString.substring(i, i + 2).toInt(16).toByte()
        }
        return String(bytes)
    }

    fun get(): String = decode()

}
