// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network, so a banner
// stays empty and an interstitial never loads.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdLoaded() {}
}

enum class AdSize { BANNER }

class AdView(context: Context) : View(context) {
    fun setAdSize(adSize: AdSize) {}
    fun setAdUnitId(adUnitId: String) {}
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    fun setAdUnitId(adUnitId: String) {}
    fun setAdListener(listener: AdListener) {}
    fun loadAd(request: AdRequest?) {}
    /**
     * Always false here; the SDK's isLoaded turns true once a requested ad has loaded.
     */
    fun isLoaded() = false
    fun show() {}
}
