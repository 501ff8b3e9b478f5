// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): no ad network, so every load
// reports a no-fill error to its listener and nothing is ever loaded.
package com.facebook.ads

import android.content.Context
import android.view.View

interface Ad

class AdError(errorCode: Int, errorMessage: String)

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

enum class AdSize { BANNER_HEIGHT_50 }

private val noFill = AdError(1001, "No fill")

class AdView(context: Context, placementId: String, adSize: AdSize) : View(context), Ad {
    class AdViewLoadConfig(var listener: AdListener? = null) {
        fun withAdListener(adListener: AdListener) = apply { listener = adListener }
        fun build() = this
    }

    fun buildLoadAdConfig() = AdViewLoadConfig()

    fun loadAd(config: AdViewLoadConfig?) {
        // Calls onError at once, inside loadAd; the real SDK loads in the background and reports
        // the result to the listener later.
        config?.listener?.onError(this, noFill)
    }

    fun destroy() {}
}

class InterstitialAd(context: Context?, placementId: String) : Ad {
    class InterstitialLoadAdConfig(var listener: InterstitialAdListener? = null) {
        fun withAdListener(adListener: InterstitialAdListener) = apply { listener = adListener }
        fun build() = this
    }

    fun buildLoadAdConfig() = InterstitialLoadAdConfig()

    fun loadAd(config: InterstitialLoadAdConfig?) {
        config?.listener?.onError(this, noFill)
    }

    fun isAdLoaded() = false

    fun show() {}

    fun destroy() {}
}
