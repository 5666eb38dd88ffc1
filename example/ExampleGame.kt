// A small game that uses CMYSDK, and the launcher that runs it under Robolectric: mvn -Pexample test
package com.xm.example

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.xm.cmycontrol.AdParameter
import com.xm.cmycontrol.CMYSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CMYSDK.application(this)
    }
}

class ExampleActivity : Activity() {
    private val adParameter = AdParameter("example-id", "example-key")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).also { setContentView(it) }
        // Every ad starts from inside this positioning callback, which CMYSDK calls with the ydk
        // once the configuration is known or has failed, so the splash never runs ahead of it.
        CMYSDK.init(this, adParameter, false, { ydk ->
            println("game: positioning ydk=$ydk")
            // showAds runs from the splash's close callback. SplashAdControl also fires that
            // callback on "no ad", so the other ads follow the splash whether or not one was
            // shown.
            CMYSDK.showSplash(this, adParameter, container) { println("game: splash closed"); showAds() }
        }) { adPoint, adSource, event -> println("game: ad $adPoint $adSource $event") }
    }

    private fun showAds() {
        CMYSDK.initBanner(this, adParameter, false, false, 0)
        CMYSDK.showBanner(this, "banner")
        CMYSDK.initRewardVideo(this, adParameter, false)
        CMYSDK.addRewardCallBack { adPoint, isReward -> println("game: reward $adPoint $isReward") }
        CMYSDK.showRewardVideo(this, "reward")
        CMYSDK.initFullScreenVideo(this, adParameter, false)
        CMYSDK.showFullScreenVideo(this, "fullscreen")
        // The four numbers are left, top, right and bottom, as CMYSDKTest checks for initNative:
        // here they make a 300 by 200 box at the top left corner.
        CMYSDK.initNative(this, adParameter, false, 0, 0, 300, 200)
        CMYSDK.showNative(this, "native")
        CMYSDK.initNativeMultiSize(this, adParameter, false, 0, 200, 300, 400)
        // Each size is shown with its own name as the ad point. The names match the NativeAD_
        // entries of the configuration document used in CMYSDKTest.
        for (size in listOf("NativeAD_S", "NativeAD_M", "NativeAD_L")) CMYSDK.showNativeMultiSize(this, size, size)
        println("game: ac=${CMYSDK.getAc()} cp=${CMYSDK.getCp()} log=${CMYSDK.getLog()} reg=${CMYSDK.getReg()} " +
            "loop=${CMYSDK.getLoop(this)} unlock=${CMYSDK.getUnlock(this)} ksx=${CMYSDK.getKsx()} vx=${CMYSDK.getVx()}")
    }

    override fun onStart() {
        super.onStart()
        // BaseAdControl.display keeps re-posting itself every 500 ms while
        // CMYSDK.gameActivityIsStop is set, and the tests show that nothing appears before onStart
        // is forwarded.
        CMYSDK.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        CMYSDK.onStop(this)
    }
}

/** Starts the game's Application and Activity, then runs the main looper until the videos end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {
    @Test
    fun run() {
        // setup() drives the Activity through create, start and resume, so onStart forwards to
        // CMYSDK right after init has been called.
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // idleFor moves the main looper's clock forward ten seconds and runs every task posted
        // within that time, so delayed splash closes and video ends get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }
}
