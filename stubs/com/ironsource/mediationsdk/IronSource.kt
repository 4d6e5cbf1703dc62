// Stand-in for the ad SDK, which no registry here serves: no ad network, only a placeholder banner that loads at once.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.ironsource.mediationsdk.sdk.BannerListener

enum class ISBannerSize { BANNER }

/** The banner: one solid colour with the word "Ad". */
class IronSourceBannerLayout(context: Context) : TextView(context) {
    var bannerListener: BannerListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFFFC107.toInt())
    }
}

object IronSource {
    /** No advertising id on this device. */
    fun getAdvertiserId(context: Context) = ""

    fun createBanner(activity: Activity, size: ISBannerSize) = IronSourceBannerLayout(activity)

    /**
     * This stub always reports a loaded banner; the real SDK requests an ad over the network and
     * may report failure.
     */
    fun loadBanner(banner: IronSourceBannerLayout) =
        Handler(Looper.getMainLooper()).post { banner.bannerListener?.onBannerAdLoaded() }

    fun destroyBanner(banner: IronSourceBannerLayout) = (banner.parent as? ViewGroup)?.removeView(banner)
}
