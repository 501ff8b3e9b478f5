/*
 * Shows one category's videos in a two-column grid, fetched page by page through POST requests and
 * kept in the shared list AppConfig.videoList. loadFirstPage replaces that list and creates the
 * adapter on it, while loadNextPage appends to the same list and notifies the adapter; both
 * advance pageNumber only after a parsed response. Video entries have viewType 1, and placeholder
 * entries with viewType 2 are inserted for the grid's full-width ad rows. A tap goes through
 * onVideoClick, which on some taps shows an interstitial from a chain of ad providers and
 * otherwise calls openDetail directly; each ad path calls openDetail once the ad is closed or not
 * shown.
 */
package com.calvolia.samrajya.godstatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.adapters.LatestAdapter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.godstatus.R
import com.calvolia.samrajya.godstatus.utilsfile.AppConfig
import com.calvolia.samrajya.godstatus.utilsfile.JsonPostRequest
import com.calvolia.samrajya.godstatus.utilsfile.MyApplication
import com.calvolia.samrajya.godstatus.utilsfile.QuoteItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import org.json.JSONException
import org.json.JSONObject

class CategoryActivity : AppCompatActivity() {

    private var categoryName: String? = null

    /**
     * Written only by the scroll listener, from the grid layout manager, just before the load-more
     * check.
     */
    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0

    /**
     * The page to request next: it starts at 1 and rises by one after each successfully parsed
     * page, and the retry text uses it to pick the loader.
     */
    var pageNumber = 1

    var canLoadMore = true

    var adapter: LatestAdapter? = null

    /**
     * Index into AppConfig.videoList of the last tapped cell. It is kept in a field because
     * openDetail can run later from an ad callback, after the tap has returned.
     */
    private var selectedPosition = 0

    private var interstitialAd: InterstitialAd? = null
    private var admobInterstitial: com.google.android.gms.ads.InterstitialAd? = null

    private var adRequest: AdRequest? = null

    private var requestQueue: RequestQueue? = null

    private var bannerAdView: AdView? = null
    var adLayout: RelativeLayout? = null
    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var titleText: TextView? = null
    private var connectionLayout: RelativeLayout? = null

    var context: Context? = null

    var progressDialog: ProgressDialog? = null

    /**
     * Videos counted since the last ad placeholder, carried across pages. For example, a first
     * page of 10 videos places one placeholder after the 6th and leaves the counter at 4, so the
     * second page gets its placeholder after its 2nd video.
     */
    var adCounter = 0

    // every seventh cell is an ad row spanning both columns
    private class GridSpanSizeLookup: GridLayoutManager.SpanSizeLookup() {
        /**
         * Zero-based positions 6, 13, 20 and so on get both spans. This matches where the parsers
         * insert placeholders: six videos at indices 0 to 5, a placeholder at 6, then videos 7 to
         * 12 and a placeholder at 13.
         */
        override fun getSpanSize(position: Int): Int {
            return if ((position + 1) % 7 == 0) {
                2
            } else {
                1
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        // Read once. Both loaders dereference it with !!, so opening this screen without a "name"
        // extra throws when the first request is built.
        categoryName = intent.getStringExtra("name")

        context = this

        // The AdMob interstitial is only configured here. It is loaded only after the Facebook
        // interstitial reports an error.
        admobInterstitial = com.google.android.gms.ads.InterstitialAd(MyApplication.instance)
        admobInterstitial?.setAdUnitId(AppConfig.admobInterstitialId)
        adRequest = AdRequest.Builder().build()

        interstitialAd = InterstitialAd(
            context, AppConfig.facebookInterstitialId
        )

        // Starts loading the interstitial early so it can be ready by the time a tap is allowed to
        // show it.
        loadInterstitialAd()

        adLayout = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        titleText = findViewById(R.id.title)

        titleText?.text = categoryName + " Video Status"

        // Two columns; the value 2 returned by GridSpanSizeLookup depends on this span count.
        val gridLayoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(GridSpanSizeLookup())

        recyclerView?.setLayoutManager(gridLayoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())

        recyclerView?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition()
                    totalItemCount = gridLayoutManager.itemCount
                    visibleItemCount = gridLayoutManager.childCount

                    // canLoadMore is cleared before the request so later scroll events cannot
                    // queue a second one. A parsed response, a network error or a missing network
                    // sets it back to true; after a reply that is not the expected JSON no further
                    // page is requested from scrolling.
                    if (canLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        canLoadMore = false
                        loadNextPage()
                    }
                }
            }
        })

        // Not cancelable, so the user waits until a response or error handler dismisses it.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getString(R.string.loading_data))
        progressDialog?.setCancelable(false)

        retryText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Page 1 still pending means no first page has been parsed and no adapter exists
                // yet, so the first-page path is repeated; otherwise the pending next page is
                // requested again.
                if (pageNumber == 1) loadFirstPage() else loadNextPage()
            }
        })

        // Must exist before loadFirstPage, which adds its request to this queue.
        requestQueue = Volley.newRequestQueue(this)
        loadFirstPage()

        // Created in every case, so onDestroy can release it, but attached and loaded only when a
        // network is available.
        bannerAdView = AdView(this, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50)

        if (AppConfig.isNetworkAvailable(this)){
            adLayout?.removeAllViews()
            adLayout?.addView(bannerAdView)

            val adListener: AdListener = object : AdListener {
                // If the Facebook banner fails, the container is cleared and an AdMob banner is
                // loaded in its place.
                override fun onError(ad: Ad, adError: AdError) {
                    adLayout?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@CategoryActivity)
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    adView.setAdUnitId(AppConfig.admobBannerId)
                    adLayout?.addView(adView)
                    adView.loadAd(AdRequest.Builder().build())
                }

                override fun onAdLoaded(ad: Ad) {}

                override fun onAdClicked(ad: Ad) {}

                override fun onLoggingImpression(ad: Ad) {}
            }

            val loadAdConfig = bannerAdView?.buildLoadAdConfig()?.withAdListener(adListener)?.build()
            bannerAdView?.loadAd(loadAdConfig)
        }
    }

    private fun loadFirstPage() {
        // context was assigned in onCreate before any call to this method.
        if (AppConfig.isNetworkAvailable(context!!)) {
            if (connectionLayout != null)
                connectionLayout?.setVisibility(View.GONE)
            if (progressDialog != null)
                progressDialog?.show()
            val url = AppConfig.baseUrl + AppConfig.categoryVideosEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = categoryName!!
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            // On the first run this sends "1". After a failure pageNumber is unchanged, so a retry
            // asks for the same page.
            params["page_no"] = pageNumber.toString()

            val jsonRequest: Request<JSONObject> =
                JsonPostRequest(Request.Method.POST, url, params, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            // A missing "data" array throws before the list is reset and is
                            // handled by the catch below. A missing field inside an item throws
                            // mid-loop, after earlier items have already been added.
                            val arrayData = response.getJSONArray("data")

                            // A new list replaces whatever a previous screen left in the shared
                            // field. The adapter below is given this same instance, and later
                            // pages append to it.
                            AppConfig.videoList = ArrayList()
                            for (i in 0 until arrayData.length()) {
                                val jsonObject = arrayData.getJSONObject(i)

                                val quoteItem = QuoteItem()
                                quoteItem.videoId = jsonObject.getString("video_id")
                                quoteItem.videoDispName = jsonObject.getString("video_disp_name")
                                quoteItem.videoThumbnail = jsonObject.getString("video_thumbnail")
                                quoteItem.videoName = jsonObject.getString("video_name")
                                quoteItem.userView = jsonObject.getString("user_view")
                                quoteItem.userDownload = jsonObject.getString("user_download")
                                quoteItem.viewType = 1
                                AppConfig.videoList.add(quoteItem)

                                // an ad placeholder follows every six videos
                                ++adCounter
                                if (adCounter == 6) {
                                    val quoteItemAds = QuoteItem()
                                    quoteItemAds.viewType = 2
                                    AppConfig.videoList.add(quoteItemAds)
                                    adCounter = 0
                                }
                            }

                            adapter =
                                LatestAdapter(
                                    context!!, AppConfig.videoList
                                )

                            // The adapter is attached only after the whole page has been parsed,
                            // so the grid first appears with the full page.
                            recyclerView?.setAdapter(adapter)
                            // The next scroll-triggered request asks for page 2.
                            pageNumber++
                            canLoadMore = true
                            if (progressDialog != null)
                                progressDialog?.dismiss()
                        } catch (e: JSONException) {
                            // On malformed JSON only the dialog is closed. pageNumber is left
                            // unchanged.
                            if (progressDialog != null)
                                progressDialog?.dismiss()
                        }
                    }
                }, object : Response.ErrorListener {
                    // A failed first request only closes the dialog. The connection layout is
                    // shown only when no network is detected.
                    override fun onErrorResponse(error: VolleyError?) {
                        if (progressDialog != null)
                            progressDialog?.dismiss()
                    }
                })
            // Turns off Volley's response cache, so repeated requests for a page go to the server.
            jsonRequest.setShouldCache(false)
            // Both loaders share the activity's one request queue, stopped in onDestroy.
            requestQueue?.add(jsonRequest)
        } else {
            if (connectionLayout != null)
                // The layout holding the retry text is shown so the user can start the load again.
                connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    private fun loadNextPage() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            if (connectionLayout != null)
                connectionLayout?.setVisibility(View.GONE)
            if (progressDialog != null)
                progressDialog?.show()
            val url = AppConfig.baseUrl + AppConfig.categoryVideosEndpoint

            val params = HashMap<String, String>()
            params["category_name"] = categoryName!!
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            params["page_no"] = pageNumber.toString()

            val jsonRequest: Request<JSONObject> =
                JsonPostRequest(Request.Method.POST, url, params, object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        try {
                            // New entries go onto the end of the list instance the adapter already
                            // holds, so a notify is enough to show them.
                            val arrayData = response.getJSONArray("data")

                            for (i in 0 until arrayData.length()) {
                                val jsonObject = arrayData.getJSONObject(i)
                                val quoteItem = QuoteItem()
                                quoteItem.videoId = jsonObject.getString("video_id")
                                quoteItem.videoDispName = jsonObject.getString("video_disp_name")
                                quoteItem.videoThumbnail = jsonObject.getString("video_thumbnail")
                                quoteItem.videoName = jsonObject.getString("video_name")
                                quoteItem.userView = jsonObject.getString("user_view")
                                quoteItem.userDownload = jsonObject.getString("user_download")
                                quoteItem.viewType = 1
                                // adCounter continues from the previous page, keeping placeholders
                                // at every seventh position across page boundaries.
                                AppConfig.videoList.add(quoteItem)

                                ++adCounter
                                if (adCounter == 6) {
                                    val quoteItemAds = QuoteItem()
                                    quoteItemAds.viewType = 2
                                    AppConfig.videoList.add(quoteItemAds)
                                    adCounter = 0
                                }
                            }

                            if (adapter != null)
                                // Rebinds the whole grid instead of notifying only the inserted
                                // range.
                                adapter!!.notifyDataSetChanged()

                            // Advanced only after a full parse, so the same page is never
                            // requested twice after a success.
                            pageNumber++
                            canLoadMore = true
                            if (progressDialog != null)
                                progressDialog?.dismiss()
                        } catch (e: JSONException) {
                            if (progressDialog != null)
                                progressDialog?.dismiss()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        // pageNumber is unchanged, so the next downward scroll requests the same
                        // page again.
                        canLoadMore = true
                        if (progressDialog != null)
                            progressDialog?.dismiss()
                    }
                })
            jsonRequest.setShouldCache(false)
            requestQueue?.add(jsonRequest)
        } else {
            // Re-enabled so scrolling can try again once a network is back.
            canLoadMore = true
            if (connectionLayout != null)
                connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    private fun loadInterstitialAd() {
        // When the Facebook ad is dismissed the detail screen opens. When it fails, loading falls
        // back to AdMob.
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}

            override fun onInterstitialDismissed(ad: Ad) {
                openDetail()
            }

            override fun onError(ad: Ad, adError: AdError) {
                loadAdmobInterstitial()
            }

            override fun onAdLoaded(ad: Ad) {}

            override fun onAdClicked(ad: Ad) {}

            override fun onLoggingImpression(ad: Ad) {}
        }

        // interstitialAd is set in onCreate before this is called, so the safe calls here do run.
        val loadAdConfig: InterstitialAd.InterstitialLoadAdConfig? = interstitialAd?.buildLoadAdConfig()
            ?.withAdListener(interstitialAdListener)
            ?.build()
        interstitialAd?.loadAd(loadAdConfig)
    }

    private fun loadAdmobInterstitial() {
        admobInterstitial?.setAdListener(object : com.google.android.gms.ads.AdListener() {
            // Closing the AdMob ad leads to the detail screen, as with the Facebook ad.
            override fun onAdClosed() {
                openDetail()
            }

            override fun onAdLoaded() {

            }
        })
        admobInterstitial?.loadAd(adRequest)
    }

    private fun openDetail() {
        // The index is also stored globally for other screens to read.
        AppConfig.selectedPosition = selectedPosition

        val i = Intent(this, DetailActivity::class.java)
        // The extras are read from the entry at selectedPosition. The video file name is sent
        // under "VideoLink" and the display name under "VideoName".
        i.putExtra("VideoLink", AppConfig.videoList.get(selectedPosition).videoName)
        i.putExtra("VideoName", AppConfig.videoList.get(selectedPosition).videoDispName)
        i.putExtra("view", AppConfig.videoList.get(selectedPosition).userView)
        i.putExtra("download", AppConfig.videoList.get(selectedPosition).userDownload)
        i.putExtra("videoId", AppConfig.videoList.get(selectedPosition).videoId)

        startActivity(i)
    }

    fun onVideoClick(position: Int) {
        selectedPosition = position

        // An ad is shown only when the shared counter is at 2, and the counter then returns to 1.
        // Starting from 1, taps alternate: a direct open that raises the count to 2, then an ad
        // that resets it.
        if (AppConfig.clickCount == 2) {
            AppConfig.clickCount = 1
            // The Facebook ad is tried first, then AdMob if it has loaded. The !! on each result
            // relies on both objects being created in onCreate.
            if (interstitialAd?.isAdLoaded()!!) {
                interstitialAd?.show()
            } else if (admobInterstitial?.isLoaded()!!) {
                admobInterstitial?.show()
            } else {
                // StartApp is the last fallback. Both adHidden and adNotDisplayed open the detail
                // screen, so this branch still reaches it when no ad appears.
                StartAppAd(this).showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        openDetail()
                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}

                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}

                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        openDetail()
                    }
                })
            }
        } else {
            // Counts the tap and opens the detail screen without an ad.
            AppConfig.clickCount = AppConfig.clickCount + 1
            openDetail()
        }
    }

    override fun onDestroy() {
        // Releases the Facebook banner and interstitial and the request queue before the activity
        // goes away.
        if (requestQueue != null) {
            // Stopping the queue halts the dispatching of any page request still queued.
            requestQueue?.stop()
        }
        if (bannerAdView != null) {
            bannerAdView?.destroy()
        }
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Takes a View so it matches a click callback; it only performs back navigation.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }
}
