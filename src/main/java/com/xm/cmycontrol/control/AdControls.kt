package com.xm.cmycontrol.control

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xm.cmycontrol.adsource.IBannerAd
import com.xm.cmycontrol.adsource.IFullScreenVideoAd
import com.xm.cmycontrol.adsource.INativeAd
import com.xm.cmycontrol.adsource.IRewardVideoAd
import com.xm.cmycontrol.adsource.ISplashAd
import com.xm.cmycontrol.callback.SplashCallBack

/**
 * The splash in the game's container; [callBack] is told when it closes or none could be shown.
 */
class SplashAdControl(adContainer: ViewGroup, private val callBack: SplashCallBack) :
    BaseAdControl<ISplashAd>(ISplashAd::class.java) {
    init {
        createAdContainer(adContainer, null)
    }

    override fun report(adPoint: String, adSource: String, event: String) {
        super.report(adPoint, adSource, event)
        if (event == "close" || event == "no ad") callBack.onAdClose()
    }
}

class BannerAdControl : BaseAdControl<IBannerAd>(IBannerAd::class.java) {
    /** At the top or bottom, right margin [Position.right], not full width in landscape. */
    override fun layoutParams(position: Position) = FrameLayout.LayoutParams(
        if (position.isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, (if (position.isTop) Gravity.TOP else Gravity.BOTTOM) or Gravity.END
    ).apply { rightMargin = position.right }
}

class RewardVideoAdControl : BaseAdControl<IRewardVideoAd>(IRewardVideoAd::class.java)

class FullScreenVideoAdControl : BaseAdControl<IFullScreenVideoAd>(IFullScreenVideoAd::class.java)

open class WaterFallNativeAdControl(adType: String = "native") :
    BaseAdControl<INativeAd>(INativeAd::class.java, adType)

/** One size of the multi-size native ad, named by [adType] in the log. */
class WaterFallNativeAdMultiSizeControl(adType: String) : WaterFallNativeAdControl(adType)
