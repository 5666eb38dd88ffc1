package com.xm.cmycontrol.adsource

import android.app.Activity
import android.view.ViewGroup
import com.xm.cmycontrol.AdParameter

/**
 * What a control asks of one ad from an ad source.
 */
interface IAd {
    /** Loads the ad; [onLoad] is told whether it loaded. */
    fun load(activity: Activity, adParameter: AdParameter, onLoad: (Boolean) -> Unit)

    /**
     * Shows the loaded ad in [container], or full screen when it is null (a video), and tells
     * [onEvent] "show", "complete" (a video played to its end) and "close".
     */
    fun show(activity: Activity, container: ViewGroup?, onEvent: (String) -> Unit)
}

interface ISplashAd : IAd

interface IBannerAd : IAd

interface INativeAd : IAd

interface IRewardVideoAd : IAd

interface IFullScreenVideoAd : IAd
