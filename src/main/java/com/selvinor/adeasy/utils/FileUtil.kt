/*
 * Plain java.io helpers on paths: folder creation, an existence check, and whole-file text read
 * and write that report failure as null or false instead of throwing.
 */
package com.selvinor.adeasy.utils

import java.io.File
import java.io.IOException

object FileUtil {

    @JvmStatic
    fun createFolder(path: String): Boolean {
        val folder = File(path)
        // An existing folder gives true without calling mkdirs. A path taken by a regular file
        // gives false, because mkdirs can't create it.
        return folder.isDirectory || folder.mkdirs()
    }

    @JvmStatic
    fun exists(path: String): Boolean {
        return File(path).exists()
    }

    object Reader {

        /**
         * The file's text, or null when it can't be read.
         */
        @JvmStatic
        fun readToText(path: String): String? {
            return try {
                // readText decodes as UTF-8. A missing file throws FileNotFoundException, which is
                // an IOException, so it also gives null.
                File(path).readText()
            } catch (e: IOException) {
                null
            }
        }
    }

    object Writer {

        /**
         * Writes the text, creating the parent folders first.
         */
        @JvmStatic
        fun writeFile(text: String, path: String): Boolean {
            return try {
                val file = File(path)
                // The mkdirs result is not checked; if the folders can't be made, writeText throws
                // and the method returns false. An existing file is overwritten.
                file.parentFile?.mkdirs()
                file.writeText(text)
                true
            } catch (e: IOException) {
                false
            }
        }
    }
}
