package com.telrorex.hhcx.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of a ViewPager, one per given fragment, in list order. Pages that leave the offscreen
 * window are destroyed (state kept), so long repeated lists stay cheap.
 */
class VpAdapter(fragmentManager: FragmentManager, val fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
