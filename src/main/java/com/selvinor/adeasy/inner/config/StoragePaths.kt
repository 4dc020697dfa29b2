/*
 * Builds an ADEasy folder path under the external storage root, ending with a separator so file
 * names can be appended. The folder is created the first time the object is accessed.
 */
package com.selvinor.adeasy.inner.config

import android.os.Environment
import com.selvinor.adeasy.utils.FileUtil
import java.io.File

object StoragePaths {
    private val separator: String = File.separator
    val path: String =
        "${Environment.getExternalStorageDirectory().path}${separator}ADEasy${separator}"

    init {
        FileUtil.createFolder(path)
    }
}
