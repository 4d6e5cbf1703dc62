/*
 * Handles banner ad events. A loaded banner replaces the container's content and is shown. After
 * 60 seconds it is destroyed, bannerads is reset to 0 and, if appstatus is 1, another banner is
 * loaded. On failure the container is hidden and the banner is destroyed at once. bannerads is
 * reset after 60 seconds, but no new banner is loaded from here.
 */
package com.sydetia.russiavpn

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

class IronSourceBannerListener(
    private val adContainer: RelativeLayout,
    private val bannerLayout: IronSourceBannerLayout,
    private val activity: DashboardActivity
) : BannerListener {

    override fun onBannerAdLoaded() {
        // Clearing the container first keeps only one banner view in it.
        adContainer.removeAllViews()
        adContainer.addView(bannerLayout)
        adContainer.visibility = View.VISIBLE

        Handler(Looper.getMainLooper()).postDelayed({
            activity.bannerads = 0
            IronSource.destroyBanner(bannerLayout)
            if (appstatus == 1) {
                activity.loadBannerAds()
            }
        }, 60000L)
    }

    override fun onBannerAdLoadFailed(error: IronSourceError) {
        adContainer.removeAllViews()
        adContainer.visibility = View.GONE

        IronSource.destroyBanner(bannerLayout)

        Handler(Looper.getMainLooper()).postDelayed({
            activity.bannerads = 0
        }, 60000L)
    }

    /**
     * The remaining banner events need no action here.
     */
    override fun onBannerAdClicked() {}
    override fun onBannerAdLeftApplication() {}
    override fun onBannerAdScreenDismissed() {}
    override fun onBannerAdScreenPresented() {}
}
