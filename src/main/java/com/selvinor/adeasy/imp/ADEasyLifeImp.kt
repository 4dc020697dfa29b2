/*
 * Lifecycle callbacks without an Activity argument: create, resume, pause and destroy, plus
 * forwarding of activity results and permission request results.
 */
package com.selvinor.adeasy.imp

import android.content.Intent

interface ADEasyLifeImp {

    fun onCreate()

    fun onResume()

    fun onPause()

    fun onDestroy()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )

}
