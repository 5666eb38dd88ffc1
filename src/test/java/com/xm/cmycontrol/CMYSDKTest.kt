/*
 * Drives CMYSDK end to end under Robolectric. Each test calls launch, which resets CMYSDK's static
 * fields by reflection and writes a JSON configuration document to a temporary file. launch also
 * points the cmydata.url property at that file, creates an Activity and calls init, recording the
 * ydk and each report as "adPoint adSource event" in events. Ads come from the source "standin",
 * while "none" names no registered source, so it fails at once and moves the waterfall on. idle
 * advances the main looper so delayed shows, closes and video ends run, and ads reads back the
 * TextViews placed on screen.
 */
package com.xm.cmycontrol

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.xm.cmycontrol.adsource.StandInAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Drives CMYSDK as a game does, with a configuration document written to a temporary file. */
@RunWith(RobolectricTestRunner::class)
class CMYSDKTest {
    /**
     * Apart from ps and cp, each entry lists a spot's sources in waterfall order. The NativeAD_
     * entries have one, two and three steps, so the multi-size test can tell them apart by their
     * events.
     */
    private val doc = """{"ps":{"ac":"1","ydk":"7"},"cp":{"cp":"2","log":"0","reg":"50","loop":"1,60","unlock":"3"},
        "k":{"adSource":"standin","parameters":["standin"]},"b":{"adSource":"standin","parameters":["standin"]},
        "j":{"adSource":"standin","parameters":["none","standin"]},"q":{"adSource":"standin","parameters":["standin"]},
        "y":{"adSource":"standin","parameters":["none","standin","standin"],"ksx":"1,2,30","vx":"0,5,12"},
        "NativeAD_S":{"adSource":"standin","parameters":["standin"]},
        "NativeAD_M":{"adSource":"standin","parameters":["none","standin"]},
        "NativeAD_L":{"adSource":"standin","parameters":["none","none","standin"]}}"""
    private val param = AdParameter("id", "key")
    private val events = ArrayList<String>()
    private var ydk: String? = null
    private lateinit var activity: Activity

    /** A new launch: CMYSDK as a new process has it, the game's activity created, and init with [json]. */
    private fun launch(json: String, start: Boolean = true) {
        // This puts CMYSDK in the state a new process has: lists are emptied, Booleans are false
        // except gameActivityIsStop, which is true until onStart, and Strings are "0". Every other
        // field becomes null, except the CMYSDK instance itself.
        for (field in CMYSDK::class.java.declaredFields) {
            field.isAccessible = true
            when (val value = field.get(null)) {
                is ArrayList<*> -> value.clear()
                is Boolean -> field.set(null, field.name == "gameActivityIsStop")
                is String -> field.set(null, "0")
                !is CMYSDK -> field.set(null, null)
            }
        }
        val file = File.createTempFile("cmy", ".json").apply { writeText(json) }
        // The CMYData used here reads the document from the URL this property names.
        System.setProperty("cmydata.url", file.toURI().toString())
        CMYSDK.application(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // With start false, gameActivityIsStop stays true, so any show waits for a later onStart.
        if (start) CMYSDK.onStart(activity)
        CMYSDK.init(activity, param, false, { ydk = it }) { adPoint, adSource, event -> events.add("$adPoint $adSource $event") }
    }

    /**
     * The default is StandInAd.SHOW_MS, 3000 ms, after which a splash closes or a video ends.
     */
    private fun idle(ms: Long = StandInAd.SHOW_MS) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The ads on screen, and their words. */
    private fun adViews(view: View = activity.window.decorView): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { adViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun ads(view: View = activity.window.decorView) = adViews(view).map { it.text.toString() }

    @Test
    fun initFetchesTheConfigurationOnce() {
        launch(doc)
        assertEquals("7", ydk)
        assertTrue(CMYSDK.isInit())
        // ydk is cleared so the assertion shows that the second init calls back again, still with
        // 7.
        ydk = null
        CMYSDK.init(activity, param, false, { ydk = it }) { _, _, _ -> }
        assertEquals("7", ydk)
    }

    @Test
    fun configurationValuesComeFromTheDocumentThenTheCache() {
        launch(doc)
        // ksx "1,2,30" gives 30 and vx "0,5,12" gives 12, so those two getters return the third
        // number as an Int. loop stays the string "1,60".
        assertEquals(listOf("1", "2", "0", "50", "1,60", "3", 30, 12), listOf(CMYSDK.getAc(), CMYSDK.getCp(),
            CMYSDK.getLog(), CMYSDK.getReg(), CMYSDK.getLoop(activity), CMYSDK.getUnlock(activity), CMYSDK.getKsx(), CMYSDK.getVx()))
        launch("not json")
        // After an unreadable document, loop and unlock still come from the first launch, while
        // ydk and ac are left at "0" and ksx is null.
        assertEquals(listOf("0", "0", "1", "1,60", "3", null), listOf(ydk, CMYSDK.getAc(), CMYSDK.getLog(),
            CMYSDK.getLoop(activity), CMYSDK.getUnlock(activity), CMYSDK.getKsx()))
        // With the cp entry renamed, loop and unlock still read "1,60" and "3".
        launch(doc.replace("\"cp\":", "\"x\":"))
        assertEquals(listOf("1,60", "3"), listOf(CMYSDK.getLoop(activity), CMYSDK.getUnlock(activity)))
    }

    @Test
    fun anUnreadableDocumentOrASpotThatIsOffShowsNoSplash() {
        // The replacement blanks every entry's adSource while ps still gives ydk 7. In both cases
        // the splash callback must run at once with nothing shown.
        for ((json, expectedYdk) in listOf("not json" to "0", doc.replace("standin\",\"par", "\",\"par") to "7")) {
            launch(json)
            var closed = false
            CMYSDK.showSplash(activity, param, FrameLayout(activity)) { closed = true }
            assertEquals(expectedYdk to true, ydk to closed)
        }
    }

    @Test
    fun splashShownFromOnCreateWaitsForOnStartThenCloses() {
        launch(doc, start = false)
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        var closed = 0
        CMYSDK.showSplash(activity, param, container) { closed++ }
        // Before onStart the splash is only re-posted, so nothing is on screen.
        idle(500)
        assertEquals(emptyList<String>(), ads())
        CMYSDK.onStart(activity)
        // After onStart, the next 500 ms retry puts the splash in the container.
        idle(500)
        assertEquals(listOf("SplashAd"), ads(container))
        // After SHOW_MS, StandInAd removes the view and reports "close", which calls the callback
        // once.
        idle()
        assertEquals(emptyList<String>() to 1, ads(container) to closed)
        // The filter to "none" leaves the splash spot's list empty, so "no ad" is reported and the
        // callback runs a second time.
        CMYSDK.showSplash(activity, param, "none", container) { closed++ }
        assertEquals(listOf("showSplash standin show", "showSplash standin close", "showSplash none no ad"), events)
        assertEquals(2, closed)
    }

    @Test
    fun bannerShowsAtItsPositionAndHides() {
        launch(doc)
        CMYSDK.initBanner(activity, param, true, false, 5)
        CMYSDK.showBanner(activity, "b1")
        assertEquals(listOf("BannerAd"), ads())
        // The TextView's parent is the container built from BannerAdControl.layoutParams, so its
        // gravity and right margin show where the banner went.
        val position = (adViews()[0].parent as View).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP or Gravity.END to 5, position.gravity to position.rightMargin)
        CMYSDK.hideBanner()
        assertEquals(emptyList<String>(), ads())
        CMYSDK.showBanner(activity, "b2", "standin")
        assertEquals(listOf("BannerAd"), ads())
        assertEquals(listOf("b1 standin show", "b2 standin show"), events)
    }

    @Test
    fun rewardVideoGoesDownItsWaterfallAndTellsTheReward() {
        launch(doc)
        CMYSDK.initRewardVideo(activity, param, false)
        val rewards = ArrayList<String>()
        CMYSDK.addRewardCallBack { adPoint, isReward -> rewards.add("$adPoint $isReward") }
        CMYSDK.showRewardVideo(activity, "r1")
        // No idle is needed here: "none" fails at once and StandInAd loads synchronously.
        assertEquals(listOf("r1 none failed", "r1 standin show"), events)
        // The idle lets the video post "complete", which earns r1 its reward.
        idle()
        // Only "none" is tried, so r2 reports failed then no ad, and the reward callback gets
        // false.
        CMYSDK.showRewardVideo(activity, "r2", "none")
        assertEquals(listOf("r1 true", "r2 false"), rewards)
    }

    @Test
    fun fullScreenVideoPlaysToItsEnd() {
        launch(doc)
        CMYSDK.initFullScreenVideo(activity, param, true)
        CMYSDK.showFullScreenVideo(activity, "f1")
        idle()
        CMYSDK.showFullScreenVideo(activity, "f2", "standin")
        // f2, limited to standin, shows with no failure before it.
        assertEquals(listOf("f1 standin show", "f1 standin complete", "f1 standin close", "f2 standin show"), events)
    }

    @Test
    fun nativeShowsInItsBoxAndHides() {
        launch(doc)
        assertEquals(0, CMYSDK.getNativeAdSourceSizeByName("standin"))
        CMYSDK.initNative(activity, param, false, 10, 20, 110, 70)
        CMYSDK.showNative(activity, "n1")
        val box = (adViews()[0].parent as View).layoutParams as FrameLayout.LayoutParams
        // The box (10, 20, 110, 70) gives width 110 minus 10 = 100 and height 70 minus 20 = 50.
        assertEquals(listOf(10, 20, 100, 50), listOf(box.leftMargin, box.topMargin, box.width, box.height))
        CMYSDK.hideNative()
        CMYSDK.showNative(activity, "n2", "standin")
        assertEquals(listOf("n1 none failed", "n1 standin show", "n2 standin show"), events)
        // Only one NativeAd remains, so hideNative removed the first one before n2 showed.
        assertEquals(listOf("NativeAd"), ads())
        assertEquals(2, CMYSDK.getNativeAdSourceSizeByName("standin"))
    }

    @Test
    fun multiSizeNativeKeepsTheFirstLaunchAssignment() {
        launch(doc)
        val sizes = listOf("NativeAD_S", "NativeAD_M", "NativeAD_L")
        val stored = sizes.map { activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString(it, null)!! }
        // The comparison is by set, so it doesn't depend on which size got which list.
        assertEquals(setOf("standin", "none, standin", "none, none, standin"), stored.toSet())
        // Every "none" is taken out of the new document. The events below still follow the first
        // launch's stored lists.
        launch(doc.replace("\"none\",", ""))
        CMYSDK.initNativeMultiSize(activity, param, false, 0, 0, 100, 100)
        for ((i, size) in sizes.withIndex()) {
            events.clear()
            CMYSDK.showNativeMultiSize(activity, size, "m")
            // Example: the stored "none, standin" expects "m none failed" followed by "m standin
            // show".
            assertEquals(stored[i].split(", ").map { "m $it " + if (it == "none") "failed" else "show" }, events)
        }
        CMYSDK.hideNativeMultiSize("NativeAD_M_End")
        // After hiding with "NativeAD_M_End", two of the three NativeAd views remain.
        assertEquals(listOf("NativeAd", "NativeAd"), ads())
        // The regex strips the NativeAD_M and NativeAD_L entries, and after that only one show
        // event results from the three calls.
        launch(doc.replace(Regex(",\\s*\"NativeAD_[ML]\"[^}]*\\}"), ""))
        CMYSDK.initNativeMultiSize(activity, param, false, 0, 0, 100, 100)
        events.clear()
        sizes.forEach { CMYSDK.showNativeMultiSize(activity, it, "m") }
        assertEquals(listOf("m standin show"), events)
    }

    @Test
    fun nothingShowsWhileTheGameIsStopped() {
        launch(doc)
        CMYSDK.initBanner(activity, param, false, false, 0)
        // onStop sets the stopped flag, so the banner keeps re-posting instead of showing.
        CMYSDK.onStop(activity)
        CMYSDK.showBanner(activity, "b")
        idle()
        assertEquals(emptyList<String>(), ads())
        CMYSDK.onStart(activity)
        idle(500)
        // Within 500 ms of onStart, the pending retry shows the banner.
        assertEquals(listOf("BannerAd"), ads())
    }
}
