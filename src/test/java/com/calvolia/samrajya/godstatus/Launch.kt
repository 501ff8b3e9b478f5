/*
 * Reuses the test helpers launch and awaitLoad, so it sees the app exactly as the tests do, but it
 * asserts nothing and only prints.
 */
package com.calvolia.samrajya.godstatus

import android.widget.TextView
import com.calvolia.samrajya.godstatus.utilsfile.AppConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.VideoService

// The start, left out of the test run: `mvn -q test -Dtest=Launch -Dname=Shiva` serves stubs/videos.tsv
// with the stand-in video service, starts the launcher activity under Robolectric with the extra
// name, waits for the first page and prints the title and each grid row as it is shown.
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val service = VideoService(AppConfig.categoryVideosEndpoint, AppConfig.secureToken)
        AppConfig.baseUrl = service.url
        // Without -Dname, the category is Shiva.
        val activity = launch(System.getProperty("name", "Shiva"))
        awaitLoad(activity)
        println(activity.findViewById<TextView>(R.id.title)!!.text)
        val grid = activity.recyclerView!!
        // Only rows the RecyclerView has laid out are its children, so rows off screen are not
        // printed.
        for (i in 0 until grid.childCount) println((grid.getChildAt(i) as TextView).text)
        service.stop()
    }
}
