package com.xm.cmycontrol.callback

/** Told the ydk once the ad configuration is known ("0" when it can't be had). */
fun interface AdSchemeCallBack {
    fun onPositioningCallBack(ydk: String)
}

/** Told each ad event: the ad point, the ad source and what happened (show, close, failed...). */
fun interface AdReportCallBack {
    fun onAdReport(adPoint: String, adSource: String, event: String)
}

fun interface SplashCallBack {
    fun onAdClose()
}

/** Told whether the reward of an ad point was earned. */
fun interface RewardCallBack {
    fun onReward(adPoint: String, isReward: Boolean)
}
