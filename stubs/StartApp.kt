// Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon): no ad network, so showAd
// reports the ad as not displayed.
package com.startapp.android.publish.adsCommon

import android.content.Context
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener

open class Ad

class StartAppAd(context: Context) : Ad() {
    fun showAd(listener: AdDisplayListener) {
        listener.adNotDisplayed(this)
    }
}
