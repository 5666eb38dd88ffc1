package com.xm.cmycontrol

import android.app.Application
import android.content.Context
import com.xm.cmycontrol.adsource.IAd
import com.xm.cmycontrol.adsource.StandInAd

/**
 * Keeps the ad sources that the SDK ships and hands the controls their ads by source name.
 */
class Routers private constructor() {
    private val adSources = HashMap<String, (Class<*>) -> IAd>()
    private var adParameter: AdParameter? = null

    /** Registers the ad sources that the SDK ships. */
    fun init(application: Application) {
        adSources[StandInAd.NAME] = ::StandInAd
    }

    /** Sets the ad sources up with CMYSDK.appIdParameter. */
    fun initAD(context: Context) {
        adParameter = CMYSDK.appIdParameter
    }

    /** A new ad of [kind] from the source [name]; null when no set-up source answers to it. */
    fun getAd(name: String, kind: Class<*>): IAd? = adParameter?.let { adSources[name]?.invoke(kind) }

    companion object {
        private val instance = Routers()

        @JvmStatic
        fun getInstance() = instance
    }
}
