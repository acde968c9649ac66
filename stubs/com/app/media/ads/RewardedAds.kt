// A plain stand-in for the rewarded-ad service: no ad service can be reached here, so it shows
// nothing and reports the ad as watched at once.
package com.app.media.ads

import android.app.Activity

object RewardedAds {
    fun show(activity: Activity, onRewarded: () -> Unit) {
        onRewarded()
    }
}
