/*
 * Tests the category screen end to end under Robolectric against the loopback VideoService. launch
 * starts the launcher activity, awaitLoad pumps the main looper until the progress dialog closes,
 * and each test then checks the grid, the shared AppConfig state or the forms the service
 * received. AppConfig lives for the whole run, so @Before points baseUrl at this test's service
 * and resets clickCount, and tests that change secureToken or baseUrl restore them. The ad stubs
 * never deliver an ad, so every banner and interstitial takes its failure path.
 */
package com.calvolia.samrajya.godstatus

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.NetworkDispatcher
import com.calvolia.samrajya.godstatus.activity.CategoryActivity
import com.calvolia.samrajya.godstatus.activity.DetailActivity
import com.calvolia.samrajya.godstatus.utilsfile.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.VideoService

// Starts the manifest's launcher activity with the category in the extra "name", as `am start` would.
fun launch(name: String): CategoryActivity {
    val app = RuntimeEnvironment.getApplication()
    // The launcher intent comes from the manifest, so the test follows whatever activity the app
    // declares; the cast below assumes it is CategoryActivity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("name", name)
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<CategoryActivity>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

// Idles the main looper, where Volley delivers its replies, until the activity's load has ended.
fun awaitLoad(activity: CategoryActivity) {
    val end = System.currentTimeMillis() + 10_000
    do {
        // Sleeping first gives Volley's network thread time to reply before the looper is idled;
        // without the idle, the reply would never be delivered.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    } while (activity.progressDialog!!.isShowing && System.currentTimeMillis() < end)
}

@RunWith(RobolectricTestRunner::class)
class CategoryActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port
     * and an empty received list.
     */
    private val service = VideoService(AppConfig.categoryVideosEndpoint, AppConfig.secureToken)

    @Before
    fun pointAtService() {
        AppConfig.baseUrl = service.url
        AppConfig.clickCount = 1
    }

    @After
    fun stopService() = service.stop()

    @Test
    fun browseShowsFirstPageInTwoColumnGridWithAdRow() {
        val activity = launch("Shiva")
        awaitLoad(activity)

        assertEquals("Shiva Video Status", activity.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(activity.progressDialog, ShadowDialog.getLatestDialog())
        assertFalse(activity.progressDialog!!.isShowing)
        val request = service.received.single()
        // The first load asks for page 1 of the launched category, with pagination on.
        assertEquals(listOf("Shiva", "yes", "1"), listOf("category_name", "pagination", "page_no").map { request[it] })
        // Page 1 holds seven videos, and an ad row after the sixth makes eight rows: ids 1 to 6,
        // null for the ad, then 7.
        assertEquals(listOf("1", "2", "3", "4", "5", "6", null, "7"), AppConfig.videoList.map { it.videoId })
        val grid = activity.recyclerView!!
        assertEquals(activity.adapter, grid.adapter)
        assertEquals("Om Namah Shivaya", (grid.getChildAt(0) as TextView).text.toString())
        assertEquals(2, grid.adapter!!.getItemViewType(6))
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        // Each video takes one of the two columns, and the ad row at 6 takes both.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1), (0..7).map { spans.getSpanSize(it) })
    }

    @Test
    fun scrollingNearTheEndAppendsNextPagesKeepingAdSpacing() {
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        val before = dispatchers()
        val activity = launch("Shiva")
        awaitLoad(activity)
        val grid = activity.recyclerView!!
        for (page in listOf("2", "3")) {
            // Scrolling past the loaded rows triggers the request for the next page.
            grid.scrollBy(0, 10_000)
            awaitLoad(activity)
            assertEquals(page, service.received.last()["page_no"])
        }

        val list = AppConfig.videoList
        // The 18 videos get an ad after every sixth, so 6 + ad + 6 + ad + 6 + ad gives 21 rows,
        // with ads at 6, 13 and 20.
        assertEquals(21, grid.adapter!!.itemCount)
        assertEquals((1..18).map { "$it" }, list.mapNotNull { it.videoId })
        assertEquals(listOf(6, 13, 20), list.indices.filter { list[it].viewType == 2 })
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(6, 13, 20), list.indices.filter { spans.getSpanSize(it) == 2 })
        // All three loads went through one request queue and its four network threads.
        assertEquals(4, dispatchers() - before)
    }

    @Test
    fun offlineShowsConnectionLayoutAndRetryLoadsThePage() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        // With no active network, launch sends nothing, as received.single() after the retry
        // shows, and the connection layout appears instead of a load.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch("Shiva")
        val connection = activity.findViewById<View>(R.id.layoutConnection)!!
        assertEquals(View.VISIBLE, connection.visibility)
        assertEquals(0, activity.adLayout!!.childCount)

        shadowOf(connectivity).setActiveNetworkInfo(network)
        activity.findViewById<View>(R.id.txtRetry)!!.performClick()
        awaitLoad(activity)

        assertEquals(View.GONE, connection.visibility)
        assertEquals("1", service.received.single()["page_no"])
        assertEquals(8, activity.recyclerView!!.adapter!!.itemCount)

        // Offline at the next page: retry appends page 2, and after another offline scroll a
        // scroll with the network back appends page 3.
        val grid = activity.recyclerView!!
        for ((page, resume) in listOf("2" to { activity.findViewById<View>(R.id.txtRetry)!!.performClick() },
                                      "3" to { grid.scrollBy(0, -10_000); grid.scrollBy(0, 10_000) })) {
            shadowOf(connectivity).setActiveNetworkInfo(null)
            grid.scrollBy(0, 10_000)
            assertEquals(View.VISIBLE, connection.visibility)
            shadowOf(connectivity).setActiveNetworkInfo(network)
            resume()
            awaitLoad(activity)
            assertEquals(page, service.received.last()["page_no"])
            // The first row staying as id 1 shows that each page was appended rather than
            // replacing the list.
            assertEquals("1", AppConfig.videoList.first().videoId)
        }
        assertEquals((1..18).map { "$it" }, AppConfig.videoList.mapNotNull { it.videoId })
        // The offline detours end with the same 18 videos and 21 rows as plain scrolling.
        assertEquals(21, grid.adapter!!.itemCount)
    }

    @Test
    fun failedNextPageDismissesDialogAndOnlyABadReplyStopsPaging() {
        val token = AppConfig.secureToken
        val activity = launch("Shiva")
        awaitLoad(activity)
        // The service answers a wrong token with a message and no data.
        AppConfig.secureToken += "-expired"
        val grid = activity.recyclerView!!
        grid.scrollBy(0, 10_000)
        awaitLoad(activity)
        AppConfig.secureToken = token

        assertFalse(activity.progressDialog!!.isShowing)
        // A reply without data turns paging off, so scrolling back to the end sends nothing and
        // the grid stays at eight rows.
        assertFalse(activity.canLoadMore)
        grid.scrollBy(0, -10_000)
        grid.scrollBy(0, 10_000)
        assertFalse(activity.progressDialog!!.isShowing)
        assertEquals(8, grid.adapter!!.itemCount)

        // A server error leaves paging on: the next scroll asks for page 2 again.
        val again = launch("Shiva")
        awaitLoad(again)
        // No context exists under missing/, so the server answers 404 and Volley reports an error
        // instead of a reply.
        AppConfig.baseUrl = service.url + "missing/"
        again.recyclerView!!.scrollBy(0, 10_000)
        awaitLoad(again)
        AppConfig.baseUrl = service.url

        assertFalse(again.progressDialog!!.isShowing)
        again.recyclerView!!.scrollBy(0, -10_000)
        again.recyclerView!!.scrollBy(0, 10_000)
        awaitLoad(again)
        assertEquals("2", service.received.last()["page_no"])
        // Page 2 adds seven videos, so 6 + ad + 6 + ad + 2 gives 16 rows.
        assertEquals(16, again.recyclerView!!.adapter!!.itemCount)
    }

    @Test
    fun tapsOpenDetailAtOnceThenThroughInterstitialFallbacks() {
        val activity = launch("Shiva")
        awaitLoad(activity)
        val grid = activity.recyclerView!!
        // Each pair is a tapped position and the clickCount expected after that tap; position 7 is
        // video 7, just after the ad row.
        for ((position, clickCount) in listOf(0 to 2, 7 to 1)) {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

            val started = shadowOf(activity).nextStartedActivity
            val item = AppConfig.videoList[position]
            assertEquals(DetailActivity::class.java.name, started.component!!.className)
            assertEquals(
                listOf(item.videoName, item.videoDispName, item.userView, item.userDownload, item.videoId),
                listOf("VideoLink", "VideoName", "view", "download", "videoId").map { started.getStringExtra(it) })
            assertEquals(position, AppConfig.selectedPosition)
            assertEquals(clickCount, AppConfig.clickCount)
            grid.scrollBy(0, 10_000)
            // Between taps, the grid scrolls to the end and waits out any load that starts.
            awaitLoad(activity)
        }
    }

    @Test
    fun detailShowsTheTappedVideo() {
        val activity = launch("Shiva")
        awaitLoad(activity)
        // Position 1 is the second video of page 1.
        activity.recyclerView!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

        assertEquals(
            listOf("Har Har Mahadev", "74 views", "10 downloads"),
            listOf(R.id.txtName, R.id.txtView, R.id.txtDownload).map { detail.findViewById<TextView>(it)!!.text.toString() })
        // The video view gets the raw videoName as its URI, unchanged.
        assertEquals("shiva2.mp4", shadowOf(detail.findViewById<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test
    fun facebookBannerErrorPutsAdMobBannerInTheSlot() {
        // There is no awaitLoad here: the slot is already settled after setup, because the
        // Facebook stub reports no-fill from inside loadAd.
        val slot = launch("Shiva").adLayout!!
        assertEquals(1, slot.childCount)
        assertTrue(slot.getChildAt(0) is com.google.android.gms.ads.AdView)
    }

    @Test
    fun backControlFinishesTheScreen() {
        val activity = launch("Shiva")
        activity.findViewById<View>(R.id.back)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
