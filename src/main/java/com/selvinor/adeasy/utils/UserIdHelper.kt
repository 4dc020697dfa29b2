/*
 * Builds and keeps one set of user identifiers for the process: a random UUID user code plus
 * advertising IDs (oaid, vaid and aaid from the MDID SDK, gaid from Google Play services). init
 * loads the stored record from SharedPreferences, falls back to an encrypted file on external
 * storage, and creates a new code when neither has data. Only after that are the ID providers
 * started, each one only if its classes are present. Every change goes through saveUserInfo, which
 * turns the shared userInfo into JSON, AES-encrypts it as Base64 and writes it to preferences and,
 * with permission, to the file. Provider callbacks update and save userInfo again after init
 * returns.
 */
package com.selvinor.adeasy.utils

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.utils.security.AES128Helper

import java.io.File
import java.util.UUID

object UserIdHelper {

    /**
     * Shared folder under the storage home; each app's record sits in a subfolder named by its
     * package name, in a file called user.config.
     */
    private val configPath = "${ConstantUtil.STORAGE_HOME_PATH}.config${File.separator}"

    const val SHARE_USER_INFO_KEY: String = "user_info"

    /**
     * One mutable record shared by all methods; it is replaced by a new object only when stored
     * data fails to decrypt.
     */
    private var userInfo = UserInfo()

    private val log = ADEasyLog.create(ADEasyLog.TYPE_PRIVATE_USER_ID)

    class UserInfo {

        // utilUserInfo copies the other fields from stored data but not this one, so the saved
        // value is the time at which the current object was built.
        val createAt: Long = System.currentTimeMillis()

        var userCode: String? = null

        var oaid: String? = null

        var gaid: String? = null

        var aaid: String? = null

        var vaid: String? = null
    }

    /**
     * 检查 Google 服务
     */
    private fun checkGoogleServer(): Boolean {
        return ADEasyTools.containsClass("com.google.android.gms.ads.identifier.AdvertisingIdClient")
    }

    /**
     * 检查 MDID SDK
     */
    private fun checkMDID(): Boolean {
        return ADEasyTools.containsClass("com.bun.miitmdid.core.MdidSdkHelper") &&
                ADEasyTools.containsClass("com.bun.supplier.IIdentifierListener")
    }

    private fun success() {

    }

    /**
     * 创建 UserInfo 对象
     */
    private fun createUserInfo() {
        // Only the user code is set; the advertising ID fields keep whatever values they already
        // have.
        userInfo.userCode = UUID.randomUUID().toString()
    }

    /**
     * 初始化 Google 广告ID
     */
    private fun initGoogleADID(context: Context) {
        // The AdvertisingIdClient lookup must not run on the main thread, so it runs on a new
        // thread, and gaid may arrive after init has returned.
        object : Thread() {
            override fun run() {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    // gaid is recorded and saved only when ad tracking is not limited; otherwise
                    // any stored gaid is kept.
                    if (adInfo != null && !adInfo.isLimitAdTrackingEnabled) {
                        userInfo.gaid = adInfo.id
                        ADEasyLogUtil.i("gaid:${userInfo.gaid}")
                        success()
                        saveUserInfo(context)
                    }
                } catch (e: Exception) {
                    ADEasyLogUtil.w("get gaid fail!")
                }
            }
        }.start()
    }

    /**
     * 初始化移动安全联盟id体系
     */
    private fun initMDID(context: Context) {
        try {
            JLibrary.InitEntry(context)
            MdidSdkHelper.InitSdk(
                context,
                true,
                object : IIdentifierListener {
                    override fun OnSupport(isSupplier: Boolean, supplier: IdSupplier?) {
                        // The three IDs are copied and saved only when the SDK reports support and
                        // gives a supplier; otherwise the stored values remain.
                        if (isSupplier && supplier != null) {
                            userInfo.oaid = supplier.oaid
                            userInfo.vaid = supplier.vaid
                            userInfo.aaid = supplier.aaid
                            ADEasyLogUtil.i("oaid:${userInfo.oaid},vaid:${userInfo.vaid},aaid:${userInfo.aaid}")
                            saveUserInfo(context)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            ADEasyLogUtil.w("get oaid fail!!")
        }
    }

    /**
     * 初始化用户信息存储
     */
    private fun initUserInfo(context: Context) {
        var infoStr = SharedPreferencesHelper.getValue(SHARE_USER_INFO_KEY, "")
        // Lookup order: preferences first, then the external file (only with read permission),
        // then a newly created record.
        if (infoStr.isNullOrEmpty()) {
            // SP中没有，检测是否有读写权限
            if (ContextCompat.checkSelfPermission(
                    context,
                    READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // 有权限，检测SD卡
                val infoPath = "$configPath${context.packageName}${File.separator}user.config"
                if (FileUtil.exists(infoPath)) {
                    // 有数据则读取
                    infoStr = FileUtil.Reader.readToText(infoPath)
                }
            }
            // File contents use the same encrypted Base64 format as preferences, so both paths are
            // passed to utilUserInfo.
            if (infoStr.isNullOrEmpty()) {
                // 无任何存储，生成最新info
                createUserInfo()
                // 存储
                saveUserInfo(context)
            } else {
                // 有值，解析
                utilUserInfo(context, infoStr)
            }
        } else {
            // 有值，解析
            utilUserInfo(context, infoStr)
        }
    }

    /**
     * 保存用户信息到本地存储
     */
    private fun saveUserInfo(context: Context) {
        val gson = Gson()
        val infoStr = gson.toJson(userInfo)
        val aesKey = KeyManager(KeyManager.USER_INFO).get()
        val finalInfoStr = AES128Helper.encryptBase64(infoStr, aesKey)
        // If encryption returns null, neither the file nor preferences is written.
        if (finalInfoStr != null) {
            // 有值，检测是否有读写权限
            if (ContextCompat.checkSelfPermission(
                    context,
                    WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // 有权限，存在SD卡
                FileUtil.Writer.writeFile(
                    finalInfoStr,
                    "$configPath${context.packageName}${File.separator}user.config"
                )
            }
            // Preferences are written whether or not storage permission was granted.
            SharedPreferencesHelper.setValue(SHARE_USER_INFO_KEY, finalInfoStr)
        }
    }

    /**
     * 处理 UserInfo 数据
     */
    private fun utilUserInfo(context: Context, infoStr: String) {
        val aesKey = KeyManager(KeyManager.USER_INFO).get()
        val finalInfoStr = AES128Helper.decryptBase64(infoStr, aesKey)
        // When decryption yields null, a fresh record with a new UUID replaces the old one and
        // overwrites both stores.
        if (finalInfoStr != null) {
            val gson = Gson()
            val tempInfo: UserInfo? =
                gson.fromJson(
                    finalInfoStr,
                    object : TypeToken<UserInfo>() {}.type
                )
            // Fields are copied into the existing object, not swapped in, and the record is then
            // saved again, so a record read from the file is also written back to preferences.
            if (tempInfo != null) {
                userInfo.userCode = tempInfo.userCode
                userInfo.aaid = tempInfo.aaid
                userInfo.oaid = tempInfo.oaid
                userInfo.gaid = tempInfo.gaid
                userInfo.vaid = tempInfo.vaid
                saveUserInfo(context)
            }
        } else {
            userInfo = UserInfo()
            createUserInfo()
            saveUserInfo(context)
        }
    }

    /**
     * 初始化
     */
    fun init(context: Context) {
        // Creates the shared config folder before the user file is read or written.
        FileUtil.createFolder(configPath)

        // 初始化本地存储
        initUserInfo(context)

        // Logs the user code as loaded or created; provider IDs may still be on their way.
        log.logInfo("userId:${userInfo.userCode}")

        if (checkMDID()) {
            // 初始化移动安全联盟id体系
            initMDID(context)
        }

        if (checkGoogleServer()) {
            // 初始化获取gaid
            initGoogleADID(context)
        }

    }

}
