package com.xm.cmycontrol.control

import android.app.Activity
import android.view.ViewGroup
import com.xm.cmycontrol.callback.AdReportCallBack
import com.xm.cmycontrol.callback.RewardCallBack

/**
 * One ad spot: a waterfall of ad sources of one kind of ad.
 */
interface IAdControl<T> {
    fun initAd(activity: Activity, adHolder: AdHolder, adReportCallBack: AdReportCallBack)

    /** Uses [container], or puts a new one in the activity at [position]. */
    fun createAdContainer(container: ViewGroup?, position: Position?)

    /** Shows the first ad of the waterfall that loads, of [adSource]'s entries alone if given. */
    fun showAd(activity: Activity, adPoint: String, adSource: String? = null)

    fun hideAd()

    fun addRewardCallBack(callBack: RewardCallBack)
}
