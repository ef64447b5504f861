/*
 * Hosts a two-tab pager with the subscription list and the new-episodes list, plus toolbar buttons
 * for back, sort and clear. The pager adapter records the SubscriptionFragment it creates for tab
 * 0. The sort and clear buttons call that fragment, so they work only after the pager has created
 * it. Message 40005 opens the ToppingFragment for the PodcastEntity it carries, and an intent
 * action of "new" starts the pager on the new-episodes tab.
 */
package com.elremex.podcast.subscription

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.database.PodcastEntity
import com.elremex.podcast.utils.AppUtils
import kotlinx.android.synthetic.main.activity_subscribed.*

class SubscribedActivity() : BaseActivity() {

    lateinit var pagerAdapter: SubscribedPagerAdapter

    // Assigned only in instantiateItem, for position 0.
    lateinit var subscriptionFragment: SubscriptionFragment

    init {
        // subscription menu event
        messages.add(40005)
    }

    private fun setupViewPager() {
        val fm = supportFragmentManager
        pagerAdapter = SubscribedPagerAdapter(fm)
        viewpager.adapter = pagerAdapter
        viewpager.offscreenPageLimit = 2
        viewpager.currentItem = 0
        // This runs after the adapter is set so that the tabs take their titles from getPageTitle.
        tabs.setupWithViewPager(viewpager)
    }

    override fun onEvent(msgId: Int, data: Any?) {
        if (msgId == 40005) {
            AppUtils.logMessage("subscribe MSG_SUBSCRIPTION_MENU")
            // topping_fragment must be a ToppingFragment and data must be a PodcastEntity, or the
            // casts throw.
            val toppingFragment = topping_fragment as ToppingFragment
            toppingFragment.subscription = data as PodcastEntity
            toppingFragment.show()
        }
    }

    fun updateSortIcon(ascending: Boolean) {
        if (ascending) {
            btn_sort.setIcon(MaterialIcon.download_sort_up)
        } else {
            btn_sort.setIcon(MaterialIcon.download_sort_down)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribed)

        btn_back.setOnClickListener {
            finish()
        }
        setupViewPager()

        btn_sort.setOnClickListener {
            subscriptionFragment?.toggleSortOrder()
        }

        btn_clear_corner.setOnClickListener {
            subscriptionFragment?.reloadAll()
        }
        AppUtils.logMessage("subscribed activity " + intent.action)
        if (intent.action == "new") {
            viewpager.currentItem = 1
        }
    }

    inner class SubscribedPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {

            return when (position) {
                // Any position other than 0 gives a NewEpisodesFragment.
                0 -> SubscriptionFragment()
                else -> NewEpisodesFragment()
            }
        }

        /**
         * FragmentPagerAdapter may return a fragment that the FragmentManager already holds, for
         * example after recreation, without calling getItem. The reference is captured here so it
         * covers both new and reused instances.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (position == 0) {
                subscriptionFragment = fragment as SubscriptionFragment
                subscriptionFragment.subscribedActivity = this@SubscribedActivity
            }
            return fragment
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> this@SubscribedActivity.getString(R.string.subscribed_title)
                else -> this@SubscribedActivity.getString(R.string.new_episodes_title)
            }
        }
    }
}
