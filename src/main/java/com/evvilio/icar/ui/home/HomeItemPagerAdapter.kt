/*
 * Supplies a ViewPager2 with the app's main pages, chosen by position: home, car info, current
 * location, remote control and mine. The number of pages comes from the constructor rather than
 * from the positions mapped.
 */
package com.evvilio.icar.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.evvilio.icar.ui.control.RemoteControlFragment
import com.evvilio.icar.ui.info.CarInfoFragment
import com.evvilio.icar.ui.location.CurrentLocationFragment
import com.evvilio.icar.ui.mine.MineFragment

class HomeItemPagerAdapter(
        homeViewModel: HomeViewModel,
        fa: FragmentActivity,
        private val count: Int
) : FragmentStateAdapter(fa) {

    /**
     * With a count of 3, only home, car info and current location are reachable. With a count of
     * 7, positions 5 and 6 show further home pages.
     */
    override fun getItemCount(): Int {
        return count
    }

    /**
     * Each call builds a new fragment, as FragmentStateAdapter requires. Positions outside 0 to 4
     * get a home page.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> CarInfoFragment.instance
            2 -> CurrentLocationFragment()
            3 -> RemoteControlFragment()
            4 -> MineFragment()
            else -> HomeFragment()
        }
    }
}
