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

    private val homeFragment = HomeFragment()
    private val carInfoFragment = CarInfoFragment.instance
    private val currentLocationFragment = CurrentLocationFragment()
    private val remoteControlFragment = RemoteControlFragment()
    private val mineFragment = MineFragment()


    /**
     * Any count above 5 repeats the home page for the extra positions.
     */
    override fun getItemCount(): Int {
        return count
    }

    /**
     * Each call returns the same instance built with this adapter. Positions outside 0 to 4 get
     * homeFragment.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> homeFragment
            1 -> carInfoFragment
            2 -> currentLocationFragment
            3 -> remoteControlFragment
            4 -> mineFragment
            else -> homeFragment
        }
    }
}
