/*
 * Runs one ad spot's waterfall. initAd must be called first, because it sets the lateinit
 * activity, holder and report callback that load, display and report use. load walks the holder's
 * FusionData.parameters in order and asks Routers for each ad. When a source gives no ad or its
 * load fails, it reports "failed" and recurses on the rest, handing back the first ad that loads,
 * or null. showAd uses the ad loaded ahead by the schedule when it fits, and otherwise runs the
 * waterfall. display then shows the ad, deferring while the game is stopped, and every event
 * passes through report.
 */
package com.xm.cmycontrol.control

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xm.cmycontrol.CMYSDK
import com.xm.cmycontrol.Routers
import com.xm.cmycontrol.adsource.IAd
import com.xm.cmycontrol.callback.AdReportCallBack
import com.xm.cmycontrol.callback.RewardCallBack
import com.ym.sdk.utils.LogUtil

/**
 * The waterfall that every kind of ad goes through: the spot's ad sources are tried in order,
 * going on to the next on each failure.
 */
abstract class BaseAdControl<T : IAd>(private val kind: Class<T>, private val type: String = kind.simpleName) :
    IAdControl<T?> {
    private lateinit var activity: Activity
    private lateinit var adHolder: AdHolder
    private lateinit var adReportCallBack: AdReportCallBack
    private var adContainer: ViewGroup? = null
    /**
     * Holds the source name and ad. It is set only when isStartSchedule is on, and it is used by
     * one showAd at most.
     */
    private var loaded: Pair<String, T>? = null //按计划预先加载的广告
    private val rewardCallBacks = ArrayList<RewardCallBack>()
    private val handler = Handler(Looper.getMainLooper())

    fun getAdSourceNames(): List<String> = adHolder.fusionData.parameters

    override fun initAd(activity: Activity, adHolder: AdHolder, adReportCallBack: AdReportCallBack) {
        this.activity = activity
        this.adHolder = adHolder
        this.adReportCallBack = adReportCallBack
        // This preload runs under the ad point "schedule", so its failures are reported as
        // "schedule <name> failed".
        if (adHolder.isStartSchedule) load("schedule", getAdSourceNames()) { loaded = it }
    }

    override fun createAdContainer(container: ViewGroup?, position: Position?) {
        adContainer = container ?: FrameLayout(activity).also {
            // A null container needs a position, or the !! throws.
            activity.addContentView(it, layoutParams(position!!))
        }
    }

    /** A native ad's box: from left, top to right, bottom. */
    protected open fun layoutParams(position: Position) =
        FrameLayout.LayoutParams(position.right - position.left, position.bottom - position.top).apply {
            leftMargin = position.left
            topMargin = position.top
        }

    override fun showAd(activity: Activity, adPoint: String, adSource: String?) {
        this.activity = activity
        // The preloaded ad counts only when no source was asked for, or when it came from the
        // source that was asked for. Otherwise it stays for a later call.
        val ready = loaded?.takeIf { adSource == null || it.first == adSource }
        if (ready != null) {
            // It is cleared before display so it can't be shown twice; display then starts the
            // next preload.
            loaded = null
            return display(adPoint, ready)
        }
        load(adPoint, getAdSourceNames().filter { adSource == null || it == adSource }) {
            // "no ad" comes when every named source fails or the filter leaves none. It is
            // reported with the requested source, or an empty name.
            if (it != null) display(adPoint, it) else report(adPoint, adSource ?: "", "no ad")
        }
    }

    private fun load(adPoint: String, names: List<String>, onLoad: (Pair<String, T>?) -> Unit) {
        // An empty list ends the waterfall with null.
        val name = names.firstOrNull() ?: return onLoad(null)
        val next = {
            report(adPoint, name, "failed")
            load(adPoint, names.drop(1), onLoad)
        }
        @Suppress("UNCHECKED_CAST")
        val ad = Routers.getInstance().getAd(name, kind) as T? ?: return next()
        ad.load(activity, adHolder.adParameter) { if (it) onLoad(name to ad) else next() }
    }

    private fun display(adPoint: String, ad: Pair<String, T>) {
        // 游戏在后台时不展示，回到前台后再展示
        if (CMYSDK.gameActivityIsStop) {
            // The same ad is tried again every 500 ms until the flag clears. hideAd drops these
            // pending retries.
            handler.postDelayed({ display(adPoint, ad) }, 500)
            return
        }
        // Banner and native controls get a container at the holder's position on first display.
        // Video controls have no position, keep a null container and play full screen.
        if (adContainer == null) adHolder.position?.let { createAdContainer(null, it) }
        ad.second.show(activity, adContainer) { report(adPoint, ad.first, it) }
        // When scheduling is on, each display starts loading the next ad ahead.
        if (adHolder.isStartSchedule) load("schedule", getAdSourceNames()) { loaded = it }
    }

    override fun hideAd() {
        handler.removeCallbacksAndMessages(null)
        adContainer?.removeAllViews()
    }

    override fun addRewardCallBack(callBack: RewardCallBack) {
        rewardCallBacks.add(callBack)
    }

    protected open fun report(adPoint: String, adSource: String, event: String) {
        LogUtil.d("cmy", "$type $adPoint $adSource $event")
        adReportCallBack.onAdReport(adPoint, adSource, event)
        // A "complete" tells every callback of this control true and a "no ad" tells them false;
        // other events give no reward.
        if (event == "complete" || event == "no ad") rewardCallBacks.forEach { it.onReward(adPoint, event == "complete") }
    }
}
