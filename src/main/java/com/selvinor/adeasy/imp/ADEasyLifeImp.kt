package com.selvinor.adeasy.imp

import android.content.Intent

/**
 * Mirrors the Activity lifecycle callbacks.
 */
interface ADEasyLifeImp {

    fun onCreate()

    fun onResume()

    fun onPause()

    fun onDestroy()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Permissions and grant arrays may be null, unlike the non-null arrays AdHandler receives.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    )

}
