// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

/** Supplies the titles and the indicator of a CommonNavigator. */
abstract class CommonNavigatorAdapter {
    /**
     * This adapter has no notifyDataSetChanged, unlike the library's; setting it again rebuilds
     * the titles.
     */
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator?
}
