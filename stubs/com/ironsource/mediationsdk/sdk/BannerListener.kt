// Stand-in for the ad SDK's banner callbacks.
package com.ironsource.mediationsdk.sdk

import com.ironsource.mediationsdk.logger.IronSourceError

interface BannerListener {
    fun onBannerAdLoaded()
    fun onBannerAdLoadFailed(error: IronSourceError)
    fun onBannerAdClicked()
    fun onBannerAdLeftApplication()
    fun onBannerAdScreenDismissed()
    fun onBannerAdScreenPresented()
}
