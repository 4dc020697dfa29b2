/*
 * Holds the path separator and an ADEasy folder path under external storage, and calls
 * FileUtil.createFolder on that path when the object is first accessed.
 */
package com.selvinor.adeasy.utils

import android.os.Environment

import java.io.File

object ConstantUtil {

    val SEPARATOR: String = File.separator
    val STORAGE_HOME_PATH: String = Environment.getExternalStorageDirectory().path + SEPARATOR + "ADEasy" + SEPARATOR

    init {
        FileUtil.createFolder(STORAGE_HOME_PATH)
    }
}
