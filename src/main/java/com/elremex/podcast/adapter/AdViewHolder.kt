/*
 * Binds one AdMob native ad into a recycled row. The adapter passes the ad under "data", each text
 * and image view is filled from it, and each is registered with the UnifiedNativeAdView root
 * before setNativeAd hands the ad to that view.
 */
package com.elremex.podcast.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elremex.podcast.R
import com.google.android.gms.ads.formats.AdChoicesView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdViewHolder(item: View, private val context: Context) : EventViewHolder(item) {
    private val icon: ImageView = item.findViewById(R.id.img_icon)
    private val title: TextView = item.findViewById(R.id.txt_title)
    private val content: TextView = item.findViewById(R.id.txt_content)
    private val callToAction: TextView = item.findViewById(R.id.txt_call)
    private val adChoices: AdChoicesView = item.findViewById(R.id.v_adchoices)
    private val adImage: ImageView = item.findViewById(R.id.img_ad)

    override fun bind(position: Int, param: HashMap<String, Any>) {
        val ad = param["data"] as UnifiedNativeAd
        // The cast needs the inflated layout's root to be a UnifiedNativeAdView; otherwise it
        // throws ClassCastException.
        val adView = itemView as UnifiedNativeAdView

        // Cleared first because the holder is reused, so an ad without a usable first image does
        // not keep the previous ad's icon.
        this.icon.setImageDrawable(null)
        adView.iconView = null
        if (ad.images.size > 0) {
            val image = ad.images[0]
            if (image.drawable != null) {
                this.icon.setImageDrawable(image.drawable)
                adView.iconView = this.icon
            }
        }

        title.text = ad.headline
        adView.headlineView = title
        content.text = ad.body
        adView.bodyView = content

        callToAction.text = ad.callToAction
        adView.callToActionView = callToAction

        // Every view is registered before setNativeAd, the order the native ad API expects.
        adView.adChoicesView = adChoices
        adView.advertiserView = adImage
        adView.setNativeAd(ad)
    }
}
