/*
 * Runs ad loading and showing for one Activity on top of a platform handler, while the companion
 * registry ties handlers, listeners, task consoles and error counts together across screens. A
 * caller gets a handler from createHandler, registers it with onCreate, then calls loadAd, which
 * queues a ParameterLoadTask per ad code on a TaskConsole keyed by the activity's class name, and
 * each task calls onLoadAd. Platform callbacks arrive at GroupAdListener, which fans them out
 * through forEachListener to ListenerDelegate wrappers. These close the console task and update
 * the per-code error count that gates later loads. showAd, showBanner and showSplash pick one
 * configured ad by weight and post the show to the main thread or the parent view, and onDestroy
 * undoes the registration.
 */
package com.selvinor.adeasy.inner.activity

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.imp.BaseHandlerImp
import com.selvinor.adeasy.base.imp.PlatformHandlerImp
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.listener.ADInitListener
import com.selvinor.adeasy.base.listener.BaseAdHandlerListener
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.utils.TaskConsole

/**
 * 单一 Activity 下的广告处理
 */
abstract class ActivityAdHandler(activity: Activity) : BaseHandlerImp, PlatformHandlerImp {

    /**
     * Process-wide state shared by every handler: consoles and listeners are keyed by activity
     * class name, groupHandlers by group and errorCounts by ad code.
     */
    companion object AdRegistry {

        private val adConfig: AdConfig = AdConfig.getAdConfig()

        /**
         * One console per activity class name, created lazily by the console getter and dropped by
         * the newest handler of that name in onDestroy.
         */
        private val consoles = mutableMapOf<String, TaskConsole<RegistryTask>>()

        /**
         * Handlers per group in onCreate order; the last entry counts as the group's current
         * handler for findHandler, countAllAds and forEachListener.
         */
        private val groupHandlers = mutableMapOf<String, MutableList<ActivityAdHandler>>()

        /**
         * One listener per activity class name; a later onCreate for the same name replaces the
         * earlier entry.
         */
        private val listeners = mutableMapOf<String, ADHandlerListener>()

        /**
         * Failed load count per ad code, where a missing entry reads as zero; ListenerDelegate
         * raises it on errors while online and clears it on a successful load.
         */
        private val errorCounts = mutableMapOf<String, Int>()

        private val log = ADEasyLog.create(ADEasyLog.TYPE_HANDLER_BASE)

        fun errorCountFor(code: String): Int {
            return errorCounts[code] ?: 0
        }

        /* 该分组下最后创建的处理器 */
        fun findHandler(group: String): ActivityAdHandler? {
            // Locked on the map so a removal in onDestroy cannot change the list between the empty
            // check and last().
            synchronized(groupHandlers) {
                val list = groupHandlers[group]
                if (!list.isNullOrEmpty()) {
                    return list.last()
                }
            }
            return null
        }

        private fun clearErrorCountFor(code: String) {
            errorCounts.remove(code)
        }

        /**
         * Wraps the group's platform handler and routes its callbacks through a GroupAdListener
         * bound to the new wrapper; gives null when BaseAdHandler yields no handler. The result
         * needs onCreate before the registry knows it.
         */
        fun createHandler(group: String, activity: Activity): ActivityAdHandler? {
            return BaseAdHandler.createHandler(group)?.let {
                val handler = DelegatingAdHandler(it, activity)
                it.setAdListener(handler.GroupAdListener(group))
                handler
            }
        }

        /**
         * Sums only the newest handler of each group, so older screens of the same group are not
         * counted again.
         */
        fun countAllAds(type: String): Int {
            var count = 0
            for (group in groupHandlers.keys) {
                val list = groupHandlers[group]
                if (!list.isNullOrEmpty()) {
                    count += list.last().countAds(type)
                }
            }
            return count
        }

        private fun canLoadFor(code: String): Boolean {
            // With maxErrorNum 3, a code that failed three times reads 3 < 3 and loadType skips it
            // until a success or clearErrorCounts resets it.
            return errorCountFor(code) < adConfig.baseCtrl.maxErrorNum
        }

        fun initApplication(context: Application, group: String) {
            BaseAdHandler.initApplication(group, context)
        }

        fun createInfo(config: PlatformConfig, type: String, code: String?, name: String?, id: String?): ADInfo {
            val info = ADInfo()
            info.type = type
            info.code = code
            info.name = name
            info.group = config.group
            info.id = id
            return info
        }

        fun createInfoFromParameter(config: PlatformConfig, parameter: AdParameter, name: String?, id: String?): ADInfo {
            val info = ADInfo()
            info.type = parameter.type
            info.code = parameter.code
            info.name = name
            info.id = id
            info.group = config.group
            return info
        }

        fun setInitListener(listener: ADInitListener) {
            BaseAdHandler.setInitListener(listener)
        }

        private fun incrementErrorCountFor(code: String) {
            val count = errorCounts[code] ?: 0
            errorCounts[code] = count + 1
        }

        /**
         * Resets the gate for every code at once, letting loadType queue codes that canLoadFor had
         * been skipping.
         */
        fun clearErrorCounts() {
            errorCounts.clear()
        }

        /**
         * Base for tasks queued on the consoles; ParameterLoadTask is the only kind this code
         * creates.
         */
        abstract class RegistryTask : TaskConsole.Task()

    }

    /**
     * Main-looper handler so onShowAd and onShowBanner run on the UI thread whatever thread calls
     * the show methods.
     */
    private val mainHandler: Handler

    /**
     * Class simple name of the current activity; it keys consoles and listeners, so live screens
     * of one class share them.
     */
    lateinit var activityTag: String
        private set

    var activity: Activity? = activity
        private set

    /**
     * Set only by attachBannerParent; showBanner returns false while it is null.
     */
    private var bannerParent: ViewGroup? = null

    /* 控制台 */
    private val console: TaskConsole<RegistryTask>
        get() {
            val existing = consoles[activityTag]
            val console: TaskConsole<RegistryTask>
            if (existing != null) {
                console = existing
            } else {
                console = TaskConsole(5000L)
                consoles[activityTag] = console
            }

            // Limits are reapplied on each access, so fill settings in the ad config apply to the
            // next task added; tasks are grouped by ad type, so these names must match the type
            // strings.
            console.setGroupLimit("ins", adConfig.insCtrl.maxFill)
            console.setGroupLimit("ins_video", adConfig.insCtrl.maxFill)
            console.setGroupLimit("video", adConfig.videoCtrl.maxFill)
            console.setGroupLimit("banner", adConfig.bannerCtrl.maxFill)
            return console
        }

    init {
        mainHandler = Handler(Looper.getMainLooper())
        // Set here as well as in onCreate so console access before onCreate already has a key.
        activityTag = activity.javaClass.simpleName
    }

    /**
     * Rebinds to the given activity, wraps the listener so load results update console and error
     * counts, and appends this handler as newest of its group.
     */
    override fun onCreate(activity: Activity, listener: ADHandlerListener) {
        this.activity = activity
        activityTag = activity.javaClass.simpleName
        listeners[activityTag] = ListenerDelegate(listener)
        groupHandlers.getOrPut(config.group) {
            mutableListOf()
        }.add(this)
    }

    override fun onDestroy(activity: Activity) {
        this.activity = null
        // The tag's listener and console belong to the newest screen of this class, so an older
        // one leaves them to it.
        val isNewestOfTag = groupHandlers[config.group]?.lastOrNull { it.activityTag == activityTag }.let { it == null || it === this }
        if (isNewestOfTag) {
            listeners.remove(activityTag)
        }
        bannerParent?.removeAllViews()
        // This handler leaves its group's list wherever it stands, so findHandler returns a live one.
        synchronized(groupHandlers) {
            groupHandlers[config.group]?.remove(this)
        }
        // Runs after this handler left the group list; queued loads for the tag are cleared before
        // the console is dropped, and the next console access builds a fresh one.
        if (isNewestOfTag) synchronized(consoles) {
            consoles[activityTag]?.clearTasks()
            consoles.remove(activityTag)
        }
    }

    /**
     * Does nothing but log while offline; with no types given it loads video, ins, ins_video and
     * banner in that order, never splash.
     */
    override fun loadAd(activity: Activity, vararg types: String) {
        if (!ADEasyTools.isNetworkConnected(activity)) {
            log.logError("Network not available!")
            return
        }
        if (types.isNotEmpty()) {
            for (type in types) {
                loadType(type)
            }
        } else {
            loadType("video")
            loadType("ins")
            loadType("ins_video")
            loadType("banner")
        }
    }

    override fun showAd(activity: Activity, type: String): Boolean {
        // Only interstitial and video types have a switch here; any other type goes straight to
        // selection.
        when (type) {
            "ins", "ins_video" -> {
                if (!adConfig.insCtrl.switch) {
                    return false
                }
            }
            "video" -> {
                if (!adConfig.videoCtrl.switch) {
                    return false
                }
            }
        }
        val list = config.parameterValues(type)

        // True means a parameter was chosen; the show itself runs later on the main thread, so
        // true does not mean the ad was displayed.
        return showWeighted(activity, list) {
            log.logInfo("[showAdParameter][${it.type}]:${it.code}")
            mainHandler.post {
                onShowAd(activity, it)
            }
        }
    }

    override fun showBanner(activity: Activity): Boolean {
        if (!adConfig.bannerCtrl.switch) {
            return false
        }
        // Captured so the posted block uses the parent seen now, even if attachBannerParent
        // replaces it before the post runs.
        val parent = bannerParent
        if (parent != null) {
            val list = config.parameterValues("banner")
            return showWeighted(activity, list, true) {
                mainHandler.post {
                    // Clears the previous banner before onShowBanner adds the new one.
                    parent.removeAllViews()
                    onShowBanner(activity, parent, it)
                }
            }
        } else {
            log.logWarning("no banner parent")
        }
        return false
    }

    /**
     * Empties the parent before onHideBanner, and still calls onHideBanner when no parent is
     * attached.
     */
    override fun hideBanner(activity: Activity) {
        bannerParent?.removeAllViews()
        onHideBanner()
    }

    override fun showSplash(activity: Activity, parent: ViewGroup): Boolean {
        if (!adConfig.splashCtrl.switch) {
            return false
        }
        val list = config.parameterValues("splash")
        // Posted to the parent view, so the splash shows when that view's queue runs the block;
        // markSplashShown has an empty body.
        val showing = showWeighted(activity, list, true) {
            parent.post {
                log.logInfo("[showAdParameter][${it.type}]:${it.code}")
                onShowSplash(activity, parent, it)
                markSplashShown(true)
            }
        }
        return showing
    }

    override fun onInitActivity(activity: Activity) {

    }

    /**
     * True when any parameter of the type reports an ad; an empty or unconfigured type gives
     * false.
     */
    override fun hasAd(type: String): Boolean {
        val list = config.parameterValues(type)
        for (parameter in list) {
            if (onHasAd(parameter)) {
                return true
            }
        }
        return false
    }

    /**
     * Same switch checks as showAd; banner is not checked against its switch here.
     */
    private fun loadType(type: String) {
        when (type) {
            "ins", "ins_video" -> {
                if (!adConfig.insCtrl.switch) {
                    return
                }
            }
            "video" -> {
                if (!adConfig.videoCtrl.switch) {
                    return
                }
            }
        }

        // Queues nothing while any parameter of the type already holds an ad, even if others have
        // none.
        val hasAd = hasAd(type)
        if (!hasAd) {

            log.logInfo(activityTag, "callLoadAd", null, "${config.group}:$type")

            val list = config.parameterValues(type)
            for (parameter in list) {
                // Each code is queued as its own task, with the code as task id, so
                // ListenerDelegate can finish it by code.
                if (canLoadFor(parameter.code)) {
                    val task = ParameterLoadTask(parameter)
                    console.addTask(task)
                } else {
                    log.logInfo(
                        activityTag,
                        "callLoadAd-ignore",
                        null,
                        "${config.group}:$type:${parameter.code}"
                    )
                }
            }
        }

    }

    /* 按权重随机选取广告位,没有广告时从剩余的里面重新选取 */
    private fun showWeighted(
        activity: Activity, list: List<AdParameter>, checkAd: Boolean = true,
        function: (AdParameter) -> Unit
    ): Boolean {
        // Works on a copy so removals never touch the caller's list.
        val copyList = mutableListOf<AdParameter>()
        copyList.addAll(list)
        var weight = 0
        list.forEach {
            weight += it.weight
        }

        // Draws a point in [0, total) and walks cumulative weights. With weights 3 and 1, total is
        // 4; draws 0 to 2 pick the first and 3 picks the second, so the first wins three times in
        // four.
        val tagWeight = (Math.random() * weight).toInt()
        var currentWeight = 0
        for (it in list) {
            currentWeight += it.weight
            if (tagWeight < currentWeight) {
                // A pick without a ready ad is removed and the draw repeats over the rest, so each
                // recursion shrinks the list by one and ends at empty.
                if (checkAd && !onHasAd(it)) {
                    copyList.remove(it)
                    return showWeighted(activity, copyList, checkAd, function)
                } else {
                    function(it)
                    return true
                }
            }
        }
        // Reached for an empty list or a total weight of zero, since no cumulative weight then
        // exceeds the draw of 0.
        return false
    }

    /**
     * Counts parameters of the type whose onHasAd is true, one per parameter.
     */
    fun countAds(type: String): Int {
        var count = 0
        for (parameter in config.parameterValues(type)) {
            if (onHasAd(parameter)) {
                count++
            }
        }
        return count
    }

    /**
     * Visits only entries whose tag equals this handler's activityTag; with all true the tag must
     * also be that of the group's newest handler, while with all false every matching entry is
     * called.
     */
    fun forEachListener(all: Boolean = true, function: (ADHandlerListener) -> Unit) {
        for (entry in listeners.values) {
            if (entry.tag == activityTag) {
                if (all) {
                    if (entry.tag == findHandler(config.group)?.activityTag) {
                        function(entry)
                    }
                } else {
                    function(entry)
                }
            }
        }
    }

    /**
     * Stores the parent for showBanner and hideBanner, and lets the platform prepare a banner with
     * the first configured banner parameter.
     */
    fun attachBannerParent(activity: Activity, parent: ViewGroup) {
        bannerParent = parent
        val list = config.parameterValues("banner")

        /* 可能也没配置banner */
        if (list.isNotEmpty()) {
            onCreateBanner(activity, parent, list.first())
        }
    }

    /* 开屏已展示,暂无处理 */
    fun markSplashShown(result: Boolean) {
    }

    fun createAdInfo(parameter: AdParameter, name: String? = null, id: String? = null): ADInfo {
        return createInfoFromParameter(config, parameter, name, id)
    }

    fun createTypeAdInfo(type: String, code: String?, name: String? = null, id: String? = null): ADInfo {
        return createInfo(config, type, code, name, id)
    }

    /**
     * 广告加载任务
     */
    private inner class ParameterLoadTask(val parameter: AdParameter) : RegistryTask() {

        /**
         * Id is the ad code and group the ad type, matching the console's per-type limits and the
         * code passed to finishTask.
         */
        init {
            setId(parameter.code)
            setGroup(parameter.type)
        }

        /**
         * Checked when the console runs the task, not when it was queued, so a task for a gone or
         * finishing screen, or one whose ad arrived meanwhile, does nothing.
         */
        override fun onRun() {
            if (activity != null) {
                val current = activity!!
                if (!current.isFinishing && !onHasAd(parameter)) {
                    onLoadAd(current, parameter)
                }
            }
        }

        override fun onTimeout() {
            ADEasyLogUtil.i("[TaskConsole] timeOut:" + this@ActivityAdHandler.tag + "," + parameter.type)
        }

    }

    /**
     * Forwards every callback to the wrapped listener unchanged and adds registry upkeep on load
     * results and errors.
     */
    private inner class ListenerDelegate(val listener: ADHandlerListener) : ADHandlerListener {

        override var tag: String
            get() = listener.tag
            set(value) {
                listener.tag = value
            }

        override fun onAdClick(adInfo: ADInfo) {
            listener.onAdClick(adInfo)
        }

        override fun onAdClose(adInfo: ADInfo, onActivityClose: Boolean) {
            listener.onAdClose(adInfo, onActivityClose)
        }

        /**
         * Counts only while online, so offline failures do not push a code toward maxErrorNum;
         * unlike onAdLoadFail it does not finish the console task.
         */
        override fun onAdError(adInfo: ADInfo?, error: String?) {
            listener.onAdError(adInfo, error)
            if (adInfo?.code != null && activity != null) {
                if (ADEasyTools.isNetworkConnected(activity!!)) {
                    incrementErrorCountFor(adInfo.code!!)
                }
            }
        }

        /**
         * A success finishes the code's task and resets its error count, reopening canLoadFor.
         */
        override fun onAdLoad(result: Boolean, adInfo: ADInfo) {
            listener.onAdLoad(result, adInfo)
            adInfo.code?.let { code ->
                console.finishTask(code)
                clearErrorCountFor(code)
            }
        }

        /**
         * Finishes the task whatever the network state, but counts the failure only when online.
         */
        override fun onAdLoadFail(adInfo: ADInfo?, error: String?) {
            listener.onAdLoadFail(adInfo, error)
            adInfo?.code?.let {
                console.finishTask(it)
                if (activity != null && ADEasyTools.isNetworkConnected(activity!!)) {
                    incrementErrorCountFor(it)
                }
            }
        }

        override fun onAdShow(adInfo: ADInfo) {
            listener.onAdShow(adInfo)
        }

        override fun onAdShowFail(adInfo: ADInfo?, error: String?) {
            listener.onAdShowFail(adInfo, error)
        }

    }

    /**
     * Created in createHandler for one group and bound to that handler, turning parameter
     * callbacks into ADInfo built from this handler's config.
     */
    private inner class GroupAdListener(private val group: String) : BaseAdHandlerListener {

        /**
         * Reloads through the group's newest handler and its activity with the default type set,
         * not through this handler.
         */
        override fun loadAd() {
            findHandler(group)?.let { handler ->
                handler.activity?.let { activity ->
                    handler.loadAd(activity)
                }
            }
        }

        override fun onAdClick(parameter: AdParameter) {
            forEachListener { listener ->
                listener.onAdClick(createAdInfo(parameter))
            }
        }

        override fun onAdClose(parameter: AdParameter, onActivityClose: Boolean) {
            forEachListener { listener ->
                listener.onAdClose(createAdInfo(parameter), onActivityClose)
            }
        }

        override fun onAdError(parameter: AdParameter?, error: String?) {
            forEachListener { listener ->
                if (parameter == null) {
                    // Without a parameter the info falls back to type video, with the group name
                    // put in the code field.
                    listener.onAdError(createTypeAdInfo("video", group), error)
                } else {
                    listener.onAdError(createAdInfo(parameter), error)
                }
            }
        }

        override fun onAdLoad(parameter: AdParameter) {
            // Passes false, so every entry with this handler's tag hears the load, not only when
            // this tag belongs to the group's newest handler.
            forEachListener(false) { listener ->
                listener.onAdLoad(listener.tag == activityTag, createAdInfo(parameter))
            }
        }

        override fun onAdLoadFail(parameter: AdParameter, error: String?) {
            forEachListener { listener ->
                listener.onAdLoadFail(createAdInfo(parameter), error)
            }
        }

        override fun onAdShow(parameter: AdParameter) {
            forEachListener { listener ->
                listener.onAdShow(createAdInfo(parameter))
            }
        }

        override fun onAdShowFail(parameter: AdParameter, error: String?) {
            forEachListener { listener ->
                listener.onAdShowFail(createAdInfo(parameter), error)
            }
        }

    }

}
