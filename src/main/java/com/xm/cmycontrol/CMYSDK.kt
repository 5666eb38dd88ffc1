/*
 * Acts as the single entry point through which the game sets up and shows splash, banner, reward
 * video, full-screen video, native and three-size native ads. init runs once and hands the
 * context, parameters and scheme callback to CMYData. Each ad type reads its entry in dataHashMap
 * by a short key ("k", "b", "j", "q", "y", "NativeAD_S/M/L") and checks it with checkAdDataConfig.
 * It then builds a control and calls initAd with an AdHolder; the show and hide methods only
 * forward to that control. Server values and the shuffled multi-size order are cached in the
 * "data" SharedPreferences so later launches can reuse them.
 */
package com.xm.cmycontrol

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.core.content.edit
import com.xm.cmycontrol.adsource.IBannerAd
import com.xm.cmycontrol.adsource.IFullScreenVideoAd
import com.xm.cmycontrol.adsource.INativeAd
import com.xm.cmycontrol.adsource.IRewardVideoAd
import com.xm.cmycontrol.adsource.ISplashAd
import com.xm.cmycontrol.callback.AdReportCallBack
import com.xm.cmycontrol.callback.AdSchemeCallBack
import com.xm.cmycontrol.callback.RewardCallBack
import com.xm.cmycontrol.callback.SplashCallBack
import com.xm.cmycontrol.control.AdHolder
import com.xm.cmycontrol.control.BannerAdControl
import com.xm.cmycontrol.control.BaseAdControl
import com.xm.cmycontrol.control.FullScreenVideoAdControl
import com.xm.cmycontrol.control.IAdControl
import com.xm.cmycontrol.control.Position
import com.xm.cmycontrol.control.RewardVideoAdControl
import com.xm.cmycontrol.control.SplashAdControl
import com.xm.cmycontrol.control.WaterFallNativeAdControl
import com.xm.cmycontrol.control.WaterFallNativeAdMultiSizeControl
import com.xm.cmycontrol.utils.subFirstLast
import com.xm.newcmysdk.CMYData
import com.xm.newcmysdk.bean.FusionData
import com.xm.newcmysdk.callback.SchemeCallBack
import com.ym.sdk.utils.LogUtil
import java.util.Collections

object CMYSDK {
    /**
     * Only its ac field is read in this object, through getAc, and null yields "0".
     */
    internal var psData: FusionData? = null
    /**
     * Supplies cp, log, reg, loop and unlock to the getters below; when it is null each getter
     * returns its own default.
     */
    internal var cpData: FusionData? = null
    /**
     * Per-spot ad config. When it is null, checkAdDataConfig returns false and every init method
     * returns before creating a control.
     */
    internal var dataHashMap: HashMap<String, FusionData>? = null

    /**
     * Passed to every initAd call below; reading it before the first init has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adReportCallBack: AdReportCallBack

    /**
     * Assigned by initAllAdSource just before Routers.initAD runs.
     */
    @JvmStatic
    var appIdParameter: AdParameter? = null //初始化的appid
    /**
     * Each control field is created by its init method (showSplash for splash). The show and hide
     * methods use safe calls, so they do nothing until the control exists.
     */
    var splashAdControl: IAdControl<ISplashAd?>? = null
        private set
    var nativeAdControl: IAdControl<INativeAd?>? = null
        private set
    var bannerAdControl: IAdControl<IBannerAd?>? = null
        private set
    var rewardVideoAdControl: IAdControl<IRewardVideoAd?>? = null
        private set
    var fullScreenVideoAdControl: IAdControl<IFullScreenVideoAd?>? = null
        private set
    var nativeAdMultiSizeSmallControl: IAdControl<INativeAd?>? = null
        private set
    var nativeAdMultiSizeMiddleControl: IAdControl<INativeAd?>? = null
        private set
    var nativeAdMultiSizeLargeControl: IAdControl<INativeAd?>? = null
        private set
    /**
     * Holds the last activity passed to onStart or onStop.
     */
    var gameActivity: Activity? = null
    @JvmStatic
    var gameActivityIsStop = true
        private set
    @JvmStatic
    var ydk = "0"
    /**
     * Set at the start of the first init, before any data has come back.
     */
    private var isInit = false
    /**
     * Holds one parameter list per NativeAD entry, appended by saveMultiSizeParameters and read by
     * index 0 to 2 in initNativeMultiSize.
     */
    private val parameterList: ArrayList<List<String>> = ArrayList()
    @JvmStatic
    var isBlackBox = false

    fun init(
        context: Context, adParameter: AdParameter, isBlackBox: Boolean,
        adSchemeCallBack: AdSchemeCallBack, adReportCallBack: AdReportCallBack
    ) {
        // On a repeat call only the new scheme callback is used; the new context, parameters,
        // isBlackBox and report callback are ignored.
        if (isInit) {
            adSchemeCallBack.onPositioningCallBack(ydk) //单例模式，不再重复初始化
            return
        }
        isInit = true
        this.isBlackBox = isBlackBox
        this.adReportCallBack = adReportCallBack
        // The caller's scheme callback goes inside InitSchemeCallBack, not straight to CMYData.
        CMYData.getInstance().initData(context, InitSchemeCallBack(context, adParameter, adSchemeCallBack))
    }

    internal fun saveData(context: Context) {
        // An empty loop or unlock, as when cpData is missing, is not stored. getLoop and getUnlock
        // then fall back to the cached value or to their defaults.
        val loop = if (cpData != null) {
            cpData?.loop ?: ""
        } else {
            ""
        }
        val unlock = if (cpData != null) {
            cpData?.unlock ?: ""
        } else {
            ""
        }

        // 缓存下放量参数
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit {
            if (loop.isNotEmpty()) putString("cmy_loop", loop)
            if (unlock.isNotEmpty()) putString("cmy_unlock", unlock)
        }
    }

    internal fun initAllAdSource(context: Context, initAdParameter: AdParameter) {
        appIdParameter = initAdParameter
        Routers.getInstance().initAD(context)
    }

    private fun initSplash(
        activity: Activity, adParameter: AdParameter,
        adContainer: ViewGroup, callBack: SplashCallBack, isStartSchedule: Boolean
    ) {
        // The splash control is built once, so the container and SplashCallBack from later calls
        // never reach its constructor. A new container reaches it only through createAdContainer
        // in showSplash.
        if (splashAdControl != null) return
        // The "k" lookup is asserted non-null; showSplash runs checkAdDataConfig("k") first, which
        // returns false when the entry is missing.
        val hashMap = dataHashMap ?: return
        splashAdControl = SplashAdControl(adContainer, callBack)
        splashAdControl?.initAd(
            activity, AdHolder(
                hashMap["k"]!!, adParameter,
                null, isStartSchedule
            ), adReportCallBack
        )
    }

    fun showSplash(activity: Activity, adParameter: AdParameter,
                   adContainer: ViewGroup, callBack: SplashCallBack) {
        // When splash is not configured, onAdClose is called so the caller carries on as if the
        // splash had ended, and no control is created.
        val enableShow = checkAdDataConfig("k", "splash")
        if (!enableShow) {
            callBack.onAdClose()
            return
        }
        initSplash(activity, adParameter, adContainer, callBack, false)
        splashAdControl?.createAdContainer(adContainer, null)
        splashAdControl?.showAd(activity, "showSplash")
    }

    fun showSplash(activity: Activity, adParameter: AdParameter,
                   adSource: String, adContainer: ViewGroup, callBack: SplashCallBack) {
        val enableShow = checkAdDataConfig("k", "splash")
        if (!enableShow) {
            callBack.onAdClose()
            return
        }
        initSplash(activity, adParameter, adContainer, callBack, false)
        splashAdControl?.createAdContainer(adContainer, null)
        // Same flow as the other overload, except that adSource is passed on to showAd.
        splashAdControl?.showAd(activity, "showSplash", adSource)
    }


    /**
     * init and show banner
     *
     * @param activity       context
     * @param adParameter    appKey and appId
     * @param isTop          gravity top or bottom
     * @param isLandscape     whether ad is show on Landscape
     * @param marginRight    right margin of the view
     */
    fun initBanner(activity: Activity, adParameter: AdParameter, isTop: Boolean,
                   isLandscape: Boolean, marginRight: Int) {
        // The banner control is created once. Its Position takes isTop and isLandscape
        // positionally plus the right margin, and the schedule flag is always true.
        val enableShow = checkAdDataConfig("b", "banner")
        if (!enableShow) return
        if (null == bannerAdControl) {
            val hashMap = dataHashMap ?: return
            val adPosition = Position(isTop, isLandscape, right = marginRight)
            bannerAdControl = BannerAdControl()
            bannerAdControl?.initAd(activity, AdHolder(hashMap["b"]!!, adParameter,
                    adPosition, true), adReportCallBack)
        }
    }

    /**
     * showBanner
     *
     * @param activity       context
     * @param adPoint        adPoint
     */
    fun showBanner(activity: Activity, adPoint: String) {
        // Does nothing until initBanner has created the control.
        bannerAdControl?.showAd(activity, adPoint)
    }

    fun showBanner(activity: Activity, adPoint: String, adSourceName: String) {
        bannerAdControl?.showAd(activity, adPoint, adSourceName)
    }


    /**
     * close banner
     */
    fun hideBanner() {
        bannerAdControl?.hideAd()
    }

    /**
     * init video
     *
     * @param activity       context
     * @param adParameter    appKey and appId
     * @param isStartSchedule     whether start loop
     */
    fun initRewardVideo(activity: Activity, adParameter: AdParameter, isStartSchedule: Boolean) {
        // Like the banner, the reward control is created only on the first call that finds "j"
        // configured.
        val enableShow = checkAdDataConfig("j", "reward video")
        if (!enableShow) return
        if (null == rewardVideoAdControl) {
            val hashMap = dataHashMap ?: return
            rewardVideoAdControl = RewardVideoAdControl()
            rewardVideoAdControl?.initAd(activity, AdHolder(hashMap["j"]!!, adParameter,
                    null, isStartSchedule), adReportCallBack)
        }
    }


    /**
     * showRewardVideo
     *
     * @param activity       context
     * @param adPoint        adPoint
     */
    fun showRewardVideo(activity: Activity, adPoint: String) {
        rewardVideoAdControl?.showAd(activity, adPoint)
    }

    fun showRewardVideo(activity: Activity, adPoint: String, adSource: String) {
        rewardVideoAdControl?.showAd(activity, adPoint, adSource)
    }

    fun addRewardCallBack(callBack: RewardCallBack) {
        // The callback is dropped if initRewardVideo has not yet created the control.
        rewardVideoAdControl?.addRewardCallBack(callBack)
    }

    /**
     * init video
     *
     * @param activity       context
     * @param adParameter    appKey and appId
     * @param isStartSchedule     whether start loop
     */
    fun initFullScreenVideo(
        activity: Activity, adParameter: AdParameter,
        isStartSchedule: Boolean
    ) {
        // Same once-only pattern, using the "q" entry.
        val enableShow = checkAdDataConfig("q", "full screen video")
        if (!enableShow) return
        if (null == fullScreenVideoAdControl) {
            val hashMap = dataHashMap ?: return
            fullScreenVideoAdControl = FullScreenVideoAdControl()
            fullScreenVideoAdControl?.initAd(activity, AdHolder(hashMap["q"]!!, adParameter,
                    null, isStartSchedule), adReportCallBack)
        }
    }


    /**
     * showFullScreenVideo
     *
     * @param activity       context
     * @param adPoint        adPoint
     */
    fun showFullScreenVideo(activity: Activity, adPoint: String) {
        fullScreenVideoAdControl?.showAd(activity, adPoint)
    }

    fun showFullScreenVideo(
        activity: Activity, adPoint: String,
        adSource: String
    ) {
        fullScreenVideoAdControl?.showAd(activity, adPoint, adSource)
    }


    /**
     * native ad
     *
     * @param activity       context
     * @param adParameter    appKey and appId
     * @param isStartSchedule     whether start loop
     * @param left          left of the ad view
     * @param top           top of the ad view
     * @param right         right of the ad view
     * @param bottom        bottom of the ad view
     */
    fun initNative(activity: Activity, adParameter: AdParameter, isStartSchedule: Boolean,
                   left: Int, top: Int, right: Int, bottom: Int) {
        val enableShow = checkAdDataConfig("y", "native")
        if (!enableShow) return
        val hashMap = dataHashMap ?: return
            val adPosition = Position(left = left, top = top, right = right, bottom = bottom)
            // Unlike the other init methods there is no null check, so each call replaces
            // nativeAdControl with a fresh control.
            nativeAdControl = WaterFallNativeAdControl()
            nativeAdControl?.initAd(activity, AdHolder(hashMap["y"]!!, adParameter,
                    adPosition, isStartSchedule), adReportCallBack)
    }

    fun showNative(activity: Activity, adPoint: String) {
        nativeAdControl?.showAd(activity, adPoint)
    }

    fun showNative(activity: Activity, adPoint: String, adSourceName: String) {
        nativeAdControl?.showAd(activity, adPoint, adSourceName)
    }

    fun hideNative() {
        nativeAdControl?.hideAd()
    }

    fun initNativeMultiSize(activity: Activity, adParameter: AdParameter, isStartSchedule: Boolean,
                            left: Int, top: Int, right: Int, bottom: Int
    ) {
        // Three-size native setup proceeds if any one of the three sizes is configured.
        val enableShow = checkAdDataConfig("NativeAD_S", "nativeS")
                || checkAdDataConfig("NativeAD_M", "nativeM")
                || checkAdDataConfig("NativeAD_L", "nativeL")
        if (!enableShow) return
        val hashMap = dataHashMap ?: return
        val adPosition = Position(left = left, top = top, right = right, bottom = bottom)
        // A size that the data leaves out gets no control, so it is neither initialised nor shown.
        nativeAdMultiSizeSmallControl = hashMap["NativeAD_S"]?.let { WaterFallNativeAdMultiSizeControl("nativeS") } //根据广告类型对应广告池
        nativeAdMultiSizeMiddleControl = hashMap["NativeAD_M"]?.let { WaterFallNativeAdMultiSizeControl("nativeM") }
        nativeAdMultiSizeLargeControl = hashMap["NativeAD_L"]?.let { WaterFallNativeAdMultiSizeControl("nativeL") }

        // parameterList is filled by saveMultiSizeParameters in this process.
        if (parameterList.size >= 3) {
            //根据保存的值，开始走三个瀑布流，不同尺寸中同一广告源的顺序可能不相同
            val adS = parameterList[0].toString()
            val adM = parameterList[1].toString()
            val adL = parameterList[2].toString()
            //拿到随机后的广告源，并赋值顺序
            val parameterS = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("NativeAD_S", adS.subFirstLast)!!.split(", ")
            // The defaults come from List.toString, which joins elements with ", ". Splitting on
            // the same separator turns the string back into a list.
            val parameterM = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("NativeAD_M", adM.subFirstLast)!!.split(", ")
            val parameterL = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("NativeAD_L", adL.subFirstLast)!!.split(", ")
            // A cached string in prefs wins over the list in memory. Each size gets its value back
            // as a list split on ", ".
            hashMap["NativeAD_S"]!!.parameters = parameterS
            hashMap["NativeAD_M"]!!.parameters = parameterM
            hashMap["NativeAD_L"]!!.parameters = parameterL
        }
        // A safe call skips its arguments as well, so each !! lookup runs only for a size whose
        // control was created, which means its key is in the map.
        nativeAdMultiSizeSmallControl?.initAd(activity, AdHolder(hashMap["NativeAD_S"]!!,
                adParameter, adPosition, isStartSchedule), adReportCallBack)
        nativeAdMultiSizeMiddleControl?.initAd(activity, AdHolder(hashMap["NativeAD_M"]!!,
                adParameter, adPosition, isStartSchedule), adReportCallBack)
        nativeAdMultiSizeLargeControl?.initAd(activity, AdHolder(hashMap["NativeAD_L"]!!,
                adParameter, adPosition, isStartSchedule), adReportCallBack)
    }

    /**
     * adType must be one of the three NativeAD keys; any other value is logged and nothing is
     * shown.
     */
    fun showNativeMultiSize(activity: Activity, adType: String, adSpot: String) {
        when (adType) {
            "NativeAD_S" -> nativeAdMultiSizeSmallControl?.showAd(activity, adSpot)
            "NativeAD_M" -> nativeAdMultiSizeMiddleControl?.showAd(activity, adSpot)
            "NativeAD_L" -> nativeAdMultiSizeLargeControl?.showAd(activity, adSpot)
            else -> LogUtil.e("cmy", "展示多尺寸信息流广告点位不符合定义")
        }
    }

    /**
     * Hiding expects the "_End" form of the key, so passing a plain "NativeAD_S" falls into the
     * else branch and hides nothing.
     */
    fun hideNativeMultiSize(adType: String) {
        when (adType) {
            "NativeAD_S_End" -> nativeAdMultiSizeSmallControl?.hideAd()
            "NativeAD_M_End" -> nativeAdMultiSizeMiddleControl?.hideAd()
            "NativeAD_L_End" -> nativeAdMultiSizeLargeControl?.hideAd()
            else -> LogUtil.e("cmy", "关闭多尺寸信息流广告点位不符合定义")
        }
    }

    internal fun saveMultiSizeParameters(
        context: Context,
        dataHashMap: HashMap<String, FusionData>?
    ) { //保持随机值保持一致
        // Every call appends to parameterList, so calling this twice in one process gives six or
        // more lists. HashMap iteration order is not defined, so their order before the shuffle
        // can vary.
        if (dataHashMap != null) {
            for ((key, value) in dataHashMap) {
                if (key.contains("NativeAD")) {
                    parameterList.add(value.parameters)
                }
            }
        }
       // Because also is inline, the return leaves the whole function. On later launches the list
       // is filled but neither shuffled nor saved.
       context.getSharedPreferences("data", Context.MODE_PRIVATE)
           .getString("NativeAD_S", "")!!.isNotEmpty().also { isCache ->
               if (isCache) {
                   LogUtil.d("cmy", "非首次进入游戏不再重写多尺寸广告随机id")
                   return
               }
           }
        LogUtil.d("cmy", "saveMultiSizeParameters random begin = $parameterList")
        // Whole lists are shuffled between sizes, so a size can get another size's list. For
        // example [S, M, L] may become [L, S, M], which stores L's list under NativeAD_S.
        Collections.shuffle(parameterList)
        LogUtil.d("cmy", "saveMultiSizeParameters random end = $parameterList")
        // With fewer than three lists nothing is saved, and the next launch shuffles again.
        if (parameterList.size >= 3) {
            context.getSharedPreferences("data", Context.MODE_PRIVATE).edit {
                putString("NativeAD_S", parameterList[0].toString().subFirstLast)
                putString("NativeAD_M", parameterList[1].toString().subFirstLast)
                putString("NativeAD_L", parameterList[2].toString().subFirstLast)
            }
        }
    }

    private fun checkAdDataConfig(spot: String, msg: String): Boolean {
        // A missing map returns false without logging; a missing or empty entry is logged below.
        val hashMap = dataHashMap ?: return false
        val result: FusionData? = hashMap[spot]
        var enableShow = true
        // An absent entry and an entry with an empty adSource list both count as not configured.
        if (null == result || result.adSource.isEmpty()) {
            enableShow = false
            LogUtil.e("cmy", "后台未配置 $msg 广告数据!!!")
        }
        return enableShow
    }

    fun application(application: Application) {
        Routers.getInstance().init(application)
    }

    /**
     * Each getter falls back to a fixed default when the server data is absent: "0" here, "0" for
     * cp, "1" for log, "100" for reg.
     */
    fun getAc(): String {
        return psData?.ac ?: "0"
    }

    fun getCp(): String {
        return cpData?.cp ?: "0"
    }

    fun getLog(): String {
        return cpData?.log ?: "1"
    }

    fun getReg(): String {
        return cpData?.reg ?: "100"
    }

    fun getLoop(context: Context): String? {
        // The value from cpData wins; if it is null or empty, the cached cmy_loop is used, and
        // then "0,120".
        var loopStr: String? = cpData?.loop ?: ""
        if (TextUtils.isEmpty(loopStr)) {
            val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
            loopStr = sharedPreferences.getString("cmy_loop", "0,120")
        }
        return loopStr
    }

    fun getUnlock(context: Context): String? {
        // Same order as getLoop: cpData first, then cached cmy_unlock, then "0".
        var unlockStr: String? = cpData?.unlock ?: ""
        if (TextUtils.isEmpty(unlockStr)) {
            val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
            unlockStr = sharedPreferences.getString("cmy_unlock", "0")
        }
        return unlockStr
    }

    fun getKsx(): Int? {
        var ksx: Int? = null
        // The empty message only affects the log text; the check just requires the "y" entry to be
        // configured.
        if (checkAdDataConfig("y", "")) {
            val ksxStr = dataHashMap?.get("y")?.ksx
            if (null != ksxStr) {
                // Takes the third comma-separated field as an Int, so "1,2,30" gives 30. Fewer
                // than three fields throws IndexOutOfBoundsException, and a non-numeric field
                // throws NumberFormatException.
                ksx = ksxStr.split(",")[2].toInt()
            }
        }
        return ksx
    }

    fun getVx(): Int? {
        var vx: Int? = null
        if (checkAdDataConfig("y", "")) {
            val vxStr = dataHashMap?.get("y")?.vx
            if (null != vxStr) {
                // Parsed the same way as ksx, for example "4,8,15" gives 15.
                vx = vxStr.split(",")[2].toInt()
            }
        }
        return vx
    }


    @JvmStatic
    fun onStart(activity: Activity) {
        // onStart and onStop both record the activity; only the stop flag differs.
        gameActivity = activity
        gameActivityIsStop = false
    }

    @JvmStatic
    fun onStop(activity: Activity) {
        gameActivity = activity
        gameActivityIsStop = true
    }

    /**
     * Turns true as soon as init is entered, not when the scheme data has arrived.
     */
    fun isInit(): Boolean {
        return isInit
    }

    fun getNativeAdSourceSizeByName(name: String): Int {
        var size = 0
        // Returns 0 before initNative has run. Otherwise how many times the name appears, for
        // example 2 for ["a","b","a"] and "a".
        val adSourceNames = (nativeAdControl as BaseAdControl<INativeAd>?)?.getAdSourceNames() ?: emptyList()
        for (sourceName in adSourceNames) {
            if (sourceName == name) {
                size++
            }
        }
        return size
    }
}
