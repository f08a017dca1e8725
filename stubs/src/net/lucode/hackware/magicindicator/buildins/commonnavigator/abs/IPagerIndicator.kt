// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.view.View

/** The indicator view (an android View) drawn over the titles of a CommonNavigator. */
interface IPagerIndicator {
    /** The title views, laid out in the same parent as the indicator. */
    fun onPositionsChanged(titles: List<View>)

    /**
     * The library's indicator also gets page-selected and scroll-state calls; this one gets
     * neither.
     */
    fun onPageScrolled(position: Int, positionOffset: Float)
}
