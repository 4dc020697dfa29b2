/*
 * Wraps a platform ad handler for one screen and keeps state shared by every instance in its
 * companion: task consoles and listeners keyed by the screen's class name, handler stacks keyed by
 * ad group, and load-error counts keyed by ad code. A screen must call onCreate to register its
 * listener and push the handler onto its group's stack, and onDestroy to undo both. Loads queue
 * LoadAdTask items on the screen's task console. Platform callbacks enter through
 * MyBaseAdHandlerListener, fan out via listenerAll and reach TJADHandlerListener, which completes
 * tasks and counts errors. Shows pick one parameter by a weighted random draw among those whose ad
 * is ready.
 */
package com.selvinor.adeasy.handler

import android.app.Activity
import android.app.Application
import android.content.Intent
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
 * The constructor activity is stored and named in init, but listeners and the group stack are set
 * up only by onCreate.
 */
abstract class AdHandler(activity: Activity) : BaseHandlerImp, PlatformHandlerImp {

    /**
     * Set to null in onDestroy, so queued tasks and callbacks that run later must check it first.
     */
    var activity: Activity? = null
    /**
     * The activity class's simple name, so two live screens of the same class share one tag, one
     * listener slot and one task console.
     */
    lateinit var activityTag: String

    /**
     * Bound to the main looper, so shows and banner changes posted here run on the UI thread
     * whatever thread called them.
     */
    val handler = Handler(Looper.getMainLooper())

    var isShowBanner = false
    var bannerParent: ViewGroup? = null

    companion object {

        val adConfig: AdConfig = AdConfig.adConfig

        /**
         * One console per screen class name, created lazily by createTaskConsole and destroyed by
         * the newest handler of that name.
         */
        private val taskConsoleMap: MutableMap<String, TaskConsole<BaseLoadAdTask>> = mutableMapOf()
        /**
         * Per group, the handlers in onCreate order; the last entry is the top handler that
         * group-wide loads and isSelf checks use.
         */
        private val adHandlerListMap: MutableMap<String, MutableList<AdHandler>> = mutableMapOf()

        private val listenerList: MutableMap<String, ADHandlerListener> = mutableMapOf()

        /**
         * Counts failed loads per ad code while the network was up; loadAd skips a code once its
         * count reaches maxErrorNum, and a successful load removes the count.
         */
        private val errorParameterMap = mutableMapOf<String, Int>()

        private val log = ADEasyLog.create(ADEasyLog.TYPE_HANDLER_BASE)

        /**
         * True while the code's failure count is below the limit; for example, with maxErrorNum 3
         * a code is skipped after its third counted failure.
         */
        private fun checkErrorParameter(code: String) = getErrorParameterNum(code) < adConfig.baseCtrl.maxErrorNum

        private fun addErrorParameter(code: String) {
            val num = getErrorParameterNum(code)
            errorParameterMap[code] = num + 1
        }

        fun getErrorParameterNum(code: String): Int {
            return errorParameterMap[code] ?: 0
        }

        private fun removeErrorParameter(code: String) {
            errorParameterMap.remove(code)
        }

        fun cleanErrorParameter() {
            errorParameterMap.clear()
        }

        /**
         * Returns the most recently created handler still registered for the group, or null when
         * none is left.
         */
        fun getTopHandler(group: String): AdHandler? {
            synchronized(adHandlerListMap) {
                val list = adHandlerListMap[group]
                if (list.isNullOrEmpty()) {
                    return null
                }
                return list.last()
            }
        }

        /**
         * Adds, for each group, the number of ready ads of this type on that group's top handler
         * only; groups with an empty stack add nothing.
         */
        fun getAdFillAllSize(type: String): Int {
            var size = 0
            adHandlerListMap.keys.forEach {
                val list = adHandlerListMap[it]
                if (!list.isNullOrEmpty()) {
                    size += list.last().getAdFillSize(type)
                }
            }
            return size
        }

        fun initApplication(context: Application, group: String) {
            BaseAdHandler.initApplication(group, context)
        }

        fun setAdInitListener(listener: ADInitListener) {
            BaseAdHandler.initListener = listener
        }

        /**
         * Builds a DefAdHandler around the group's base handler and routes that base handler's
         * events to it; returns null when no base handler is created for the group.
         */
        fun createHandler(group: String, activity: Activity): AdHandler? {
            val baseHandler = BaseAdHandler.createHandler(group)
            if (baseHandler != null) {
                val adHandler = DefAdHandler(baseHandler, activity)
                baseHandler.adListener = adHandler.MyBaseAdHandlerListener(group)
                return adHandler
            }
            return null
        }

        /**
         * Copies type and code from the parameter and the group from the config; name and id stay
         * null unless given.
         */
        fun createADInfo(config: PlatformConfig, parameter: AdParameter, name: String? = null, id: String? = null): ADInfo {
            return ADInfo().apply {
                this.type = parameter.type
                this.code = parameter.code
                this.name = name
                this.id = id
                this.group = config.group
            }
        }

        /**
         * Calls the function only when the config finds a parameter for the code; an unknown or
         * null code does nothing.
         */
        fun createADInfo(config: PlatformConfig, code: String?, function: (adinfo: ADInfo) -> Unit) {
            val param = config.findParameter(code)
            param?.let {
                function(createADInfo(config, param))
            }
        }

        fun createADInfo(config: PlatformConfig, type: String, code: String?, name: String? = null, id: String? = null): ADInfo {
            return ADInfo().apply {
                this.type = type
                this.code = code
                this.name = name
                this.id = id
                this.group = config.group
            }
        }

        abstract class BaseLoadAdTask : TaskConsole.Task() {

        }

    }

    init {
        this.activity = activity
        activityTag = activity.javaClass.simpleName
    }

    fun createADInfo(parameter: AdParameter, name: String? = null, id: String? = null): ADInfo {
        return createADInfo(config, parameter, name, id)
    }

    fun createADInfo(code: String?, function: (adinfo: ADInfo) -> Unit) {
        val param = config.findParameter(code)
        param?.let {
            function(createADInfo(config, param))
        }
    }

    fun createADInfo(type: String, code: String?, name: String? = null, id: String? = null): ADInfo {
        return createADInfo(config, type, code, name, id)
    }

    override val tag: String
        get() = super<PlatformHandlerImp>.tag

    override fun onInitActivity(activity: Activity) {
        //empty
    }

    /**
     * Replaces any listener already stored under this tag, then pushes this handler onto its
     * group's stack so it becomes the top handler.
     */
    override fun onCreate(activity: Activity, listener: ADHandlerListener) {
        this.activity = activity
        activityTag = activity.javaClass.simpleName

        listenerList[activityTag] = TJADHandlerListener(listener)
        // The group's list is created and stored on first use.
        val list = adHandlerListMap[config.group] ?: ArrayList<AdHandler>().apply {
            adHandlerListMap[config.group] = this
        }
        list.add(this)
    }

    override fun onDestroy(activity: Activity) {
        this.activity = null
        // The tag's listener and console belong to the newest screen of this class, so an older
        // one leaves them to it.
        val isNewestOfTag = adHandlerListMap[config.group]?.lastOrNull { it.activityTag == activityTag }.let { it == null || it === this }
        if (isNewestOfTag) {
            listenerList.remove(activityTag)
        }
        isShowBanner = false
        bannerParent?.removeAllViews()
        synchronized(adHandlerListMap) {
            // This handler leaves its group's list wherever it stands, so the top stays a live one.
            adHandlerListMap[config.group]?.remove(this)
        }
        if (isNewestOfTag) synchronized(taskConsoleMap) {
            val taskConsole = taskConsoleMap[activityTag]
            taskConsole?.run {
                destroy()
            }
            taskConsoleMap.remove(activityTag)
        }
    }

    override fun onResume(activity: Activity) {
        super<BaseHandlerImp>.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        super<BaseHandlerImp>.onPause(activity)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super<BaseHandlerImp>.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super<BaseHandlerImp>.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Without a network nothing is queued; with no types given, all four known types are loaded in
     * turn.
     */
    override fun loadAd(activity: Activity, vararg types: String) {
        if (!ADEasyTools.isNetworkConnected(activity)) {
            log.logError("Network not available!")
            return
        }
        if (types.isEmpty()) {
            loadAd("video")
            loadAd("ins")
            loadAd("ins_video")
            loadAd("banner")
        } else {
            types.forEach {
                loadAd(it)
            }
        }
    }

    /**
     * True as soon as any parameter of the type reports a ready ad; a type with no parameters
     * gives false.
     */
    override fun hasAd(type: String): Boolean {
        val list = config.parameterValues(type)
        list.forEach {
            if (onHasAd(it)) {
                return true
            }
        }
        return false
    }

    /**
     * Only interstitial and video types are gated by a switch; any other type goes straight to
     * selection. The result is true once a parameter is picked, before the posted show runs.
     */
    override fun showAd(activity: Activity, type: String): Boolean {
        if (type == "ins" || type == "ins_video") {
            if (!adConfig.insCtrl.switch) {
                return false
            }
        } else if (type == "video") {
            if (!adConfig.videoCtrl.switch) {
                return false
            }
        }
        val list = config.parameterValues(type)
        return showAdParameter(activity, list) {
            log.logInfo("[showAdParameter][${it.type}]:${it.code}")
            handler.post {
                onShowAd(activity, it)
            }
        }
    }

    /**
     * Posts to the parent view rather than the handler, so the show waits until the view's message
     * queue runs it.
     */
    override fun showSplash(activity: Activity, parent: ViewGroup): Boolean {
        if (!adConfig.splashCtrl.switch) {
            return false
        }
        val list = config.parameterValues("splash")
        return showAdParameter(activity, list, true) {
            parent.post {
                log.logInfo("[showAdParameter][${it.type}]:${it.code}")
                onShowSplash(activity, parent, it)
            }
        }
    }

    /**
     * 获取Banner展示时的LayoutParams
     */
    fun getBannerViewParameter(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Remembers the parent for later showBanner and hideBanner calls and creates the banner from
     * the first banner parameter only; with no banner parameters nothing is created.
     */
    fun createBanner(activity: Activity, parent: ViewGroup) {
        bannerParent = parent
        val list = config.parameterValues("banner")
        if (list.isNotEmpty()) {
            onCreateBanner(activity, parent, list.first())
        }
    }

    /**
     * Returns false when createBanner has not yet set a parent; otherwise the parent is cleared
     * and filled on the main thread.
     */
    override fun showBanner(activity: Activity): Boolean {
        if (!adConfig.bannerCtrl.switch) {
            return false
        }
        bannerParent?.run {
            val list = config.parameterValues("banner")
            return showAdParameter(activity, list, true) {
                this@AdHandler.handler.post {
                    removeAllViews()
                    onShowBanner(activity, this, it)
                    isShowBanner = true
                }
            }
        }
        return false
    }

    override fun hideBanner(activity: Activity) {
        bannerParent?.removeAllViews()
        isShowBanner = false
        onHideBanner()
    }

    /**
     * Skips the type when its switch is off or an ad of that type is already ready; otherwise
     * every parameter under the error limit gets its own queued task.
     */
    private fun loadAd(type: String) {
        if (type == "ins" || type == "ins_video") {
            if (!adConfig.insCtrl.switch) {
                return
            }
        } else if (type == "video") {
            if (!adConfig.videoCtrl.switch) {
                return
            }
        }
        if (!hasAd(type)) {
            log.logInfo(activityTag, "callLoadAd", null, "${config.group}:${type}")
            val list = config.parameterValues(type)
            list.forEach {
                if (checkErrorParameter(it.code)) {
                    val task = LoadAdTask(it)
                    createTaskConsole().addTask(task)
                } else {
                    log.logInfo(activityTag, "callLoadAd-ignore", null, "${config.group}:${type}:${it.code}")
                }
            }
        }
    }

    /**
     * A new console is built with 5000 and stored under this tag; the per-type queue limits are
     * applied on every call, existing console included.
     */
    private fun createTaskConsole(): TaskConsole<BaseLoadAdTask> {
        val taskConsole = if (taskConsoleMap.containsKey(activityTag)) {
            taskConsoleMap[activityTag]!!
        } else {
            TaskConsole<BaseLoadAdTask>(5000).also {
                taskConsoleMap[activityTag] = it
            }
        }
        taskConsole.initMaxQueue("ins", adConfig.insCtrl.maxFill)
        taskConsole.initMaxQueue("ins_video", adConfig.insCtrl.maxFill)
        taskConsole.initMaxQueue("video", adConfig.videoCtrl.maxFill)
        taskConsole.initMaxQueue("banner", adConfig.bannerCtrl.maxFill)
        return taskConsole
    }

    /**
     * Weighted draw: with weights 1 and 3 the total is 4 and select falls in 0..3, so 0 picks the
     * first parameter and 1 to 3 pick the second.
     */
    private fun showAdParameter(
        activity: Activity,
        parameterList: List<AdParameter>,
        checkHas: Boolean = true,
        function: (adParameter: AdParameter) -> Unit
    ): Boolean {
        // The draw walks the original list while the copy collects the parameters still eligible
        // for the next recursive call.
        val copyList = mutableListOf<AdParameter>()
        copyList.addAll(parameterList)

        var weightTotal = 0
        parameterList.forEach {
            weightTotal += it.weight
        }

        // With an empty list or all weights zero, select is 0, no running sum exceeds it, and the
        // method returns false.
        val select = (Math.random() * weightTotal).toInt()
        var start = 0
        parameterList.forEach {
            start += it.weight
            if (select < start) {
                if (!checkHas || onHasAd(it)) {
                    function(it)
                    return true
                } else {
                    // The drawn parameter had no ready ad, so it is dropped and the draw repeats
                    // over the rest; each call removes one entry, so the recursion stops.
                    copyList.remove(it)
                    return showAdParameter(activity, copyList, checkHas, function)
                }
            }
        }
        return false
    }

    override fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
        super<PlatformHandlerImp>.onShowSplash(activity, parent, parameter)
    }

    /**
     * The task's tag is the ad code and its group the ad type, so completing by code and per-type
     * queue limits both match these tasks.
     */
    inner class LoadAdTask(val parameter: AdParameter) : BaseLoadAdTask() {

        init {
            tag = parameter.code
            group = parameter.type
        }

        override fun run() {
            activity?.run {
                // Skips the load when the screen has been destroyed, is finishing, or already
                // holds an ad for this parameter.
                if (!isFinishing && !onHasAd(parameter)) {
                    onLoadAd(activity!!, parameter)
                }
            }
        }

        override fun timeOut() {
            ADEasyLogUtil.i("[TaskConsole] timeOut:" + this@AdHandler.tag + "," + parameter.type)
        }

    }

    /**
     * Wraps the screen's listener, forwarding each event and keeping the task console and error
     * counts in step with load outcomes.
     */
    inner class TJADHandlerListener(val listener: ADHandlerListener) : ADHandlerListener {
        override var tag: String
            get() = listener.tag
            set(value) {
                listener.tag = value
            }

        override fun onAdClick(adInfo: ADInfo) {
            listener.onAdClick(adInfo)
        }

        override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
            listener.onAdClose(adInfo, isReward)
        }

        /**
         * Counts an error only when the screen is still alive and online, so offline failures
         * never push a code toward the limit; unlike a load failure, no task is completed.
         */
        override fun onAdError(adInfo: ADInfo?, msg: String?) {
            listener.onAdError(adInfo, msg)
            adInfo?.code?.let { code ->
                val currentActivity = activity
                if (currentActivity != null && ADEasyTools.isNetworkConnected(currentActivity)) {
                    addErrorParameter(code)
                }
            }
        }

        /**
         * Completes the queued task by ad code, the same value LoadAdTask uses as its tag, and
         * clears that code's error count.
         */
        override fun onAdLoad(isSelf: Boolean, adInfo: ADInfo) {
            listener.onAdLoad(isSelf, adInfo)
            adInfo.run {
                code?.run {
                    createTaskConsole().complete(this)
                    removeErrorParameter(this)
                }
            }
        }

        /**
         * Completes the queued task so the console can move on, then counts the failure only while
         * online.
         */
        override fun onAdLoadFail(adInfo: ADInfo?, msg: String?) {
            listener.onAdLoadFail(adInfo, msg)
            adInfo?.code?.let { code ->
                createTaskConsole().complete(code)
                val currentActivity = activity
                if (currentActivity != null && ADEasyTools.isNetworkConnected(currentActivity)) {
                    addErrorParameter(code)
                }
            }
        }

        override fun onAdShow(adInfo: ADInfo) {
            listener.onAdShow(adInfo)
        }

        override fun onAdShowFail(adInfo: ADInfo?, msg: String?) {
            listener.onAdShowFail(adInfo, msg)
        }

    }

    /**
     * Set as the base handler's listener in createHandler; it turns base events carrying an
     * AdParameter into ADInfo events for this screen's listeners.
     */
    inner class MyBaseAdHandlerListener(val group: String) : BaseAdHandlerListener {

        override fun onAdLoad(parameter: AdParameter) {
            // Passes isSelf false so the top-handler check is skipped; listenerAll only reaches
            // listeners whose tag equals activityTag, so the flag handed on is true for each one
            // reached.
            this@AdHandler.listenerAll(false) {
                it.onAdLoad(it.tag == activityTag, createADInfo(parameter))
            }
        }

        override fun onAdLoadFail(parameter: AdParameter, msg: String?) {
            this@AdHandler.listenerAll {
                it.onAdLoadFail(this@AdHandler.createADInfo(parameter), msg)
            }
        }

        override fun onAdShow(parameter: AdParameter) {
            this@AdHandler.listenerAll {
                it.onAdShow(createADInfo(parameter))
            }
        }

        override fun onAdShowFail(parameter: AdParameter, msg: String?) {
            this@AdHandler.listenerAll {
                it.onAdShowFail(this@AdHandler.createADInfo(parameter), msg)
            }
        }

        override fun onAdClick(parameter: AdParameter) {
            this@AdHandler.listenerAll {
                it.onAdClick(this@AdHandler.createADInfo(parameter))
            }
        }

        override fun onAdClose(parameter: AdParameter, isReward: Boolean) {
            this@AdHandler.listenerAll {
                it.onAdClose(this@AdHandler.createADInfo(parameter), isReward)
            }
        }

        override fun onAdError(parameter: AdParameter?, msg: String?) {
            this@AdHandler.listenerAll {
                // With no parameter, the error is reported with type video and the group name as
                // its code.
                if (parameter == null) {
                    it.onAdError(this@AdHandler.createADInfo("video", group), msg)
                } else {
                    it.onAdError(this@AdHandler.createADInfo(parameter), msg)
                }
            }
        }

        /**
         * Reloads all ad types on the group's top handler, provided that handler's screen is still
         * alive.
         */
        override fun loadAd() {
            getTopHandler(group)?.run {
                activity?.run {
                    loadAd(activity!!)
                }
            }
        }
    }

    /**
     * Only listeners whose tag equals this handler's activityTag are called; with isSelf true they
     * are called only when this tag is also the tag of the group's top handler.
     */
    fun listenerAll(isSelf: Boolean = true, function: (listener: ADHandlerListener) -> Unit) {
        listenerList.values.forEach {
            if (it.tag == activityTag) {
                if (isSelf) {
                    if (it.tag == getTopHandler(config.group)?.activityTag) {
                        function(it)
                    }
                } else {
                    function(it)
                }
            }
        }
    }

    /**
     * Counts the parameters of the type whose ad is ready right now.
     */
    internal fun getAdFillSize(type: String): Int {
        var size = 0
        config.parameterValues(type).forEach {
            if (onHasAd(it)) {
                size++
            }
        }
        return size
    }

}
