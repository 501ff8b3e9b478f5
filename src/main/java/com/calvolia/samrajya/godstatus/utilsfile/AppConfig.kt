/*
 * Holds process-wide settings and shared screen state as mutable fields of one object, so tests
 * can point baseUrl elsewhere, and checks connectivity.
 */
package com.calvolia.samrajya.godstatus.utilsfile

import android.content.Context
import android.net.ConnectivityManager

object AppConfig {

    // Settings: the video web service and the ad units.
    var baseUrl = "http://localhost:8080/"
    var categoryVideosEndpoint = "category_videos.php"
    var secureToken = "godstatus"
    var facebookBannerId = "facebook-banner"
    var facebookInterstitialId = "facebook-interstitial"
    var admobBannerId = "admob-banner"
    var admobInterstitialId = "admob-interstitial"

    // The grid's rows, shared with the detail screen.
    var videoList = ArrayList<QuoteItem>()
    var selectedPosition = 0
    /**
     * This counter outlives each screen, so the tests reset it to 1 before every case.
     */
    var clickCount = 1

    /**
     * Gives true only when an active network exists and is connected; with no active network it
     * gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
