// Stand-in for the ad networks, which are not rebuilt: one ad source, named "standin", that serves
// every kind of ad. A view ad is a solid placeholder with a word in the control's container (a splash
// closes after a while); a video plays and ends on the main looper, as a network's would.
package com.xm.cmycontrol.adsource

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.xm.cmycontrol.AdParameter

class StandInAd(private val kind: Class<*>) :
    ISplashAd, IBannerAd, INativeAd, IRewardVideoAd, IFullScreenVideoAd {
    override fun load(activity: Activity, adParameter: AdParameter, onLoad: (Boolean) -> Unit) {
        onLoad(true)
    }

    override fun show(activity: Activity, container: ViewGroup?, onEvent: (String) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        if (container == null) {
            handler.postDelayed({ onEvent("complete"); onEvent("close") }, SHOW_MS)
            return onEvent("show")
        }
        val view = TextView(activity).apply {
            text = kind.simpleName.substring(1) // SplashAd, BannerAd, NativeAd
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(when (kind) {
                ISplashAd::class.java -> Color.BLUE
                IBannerAd::class.java -> Color.rgb(0, 100, 0)
                else -> Color.rgb(128, 0, 64)
            })
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        onEvent("show")
        if (kind == ISplashAd::class.java) handler.postDelayed({ container.removeView(view); onEvent("close") }, SHOW_MS)
    }

    companion object {
        const val NAME = "standin"
        const val SHOW_MS = 3000L
    }
}
