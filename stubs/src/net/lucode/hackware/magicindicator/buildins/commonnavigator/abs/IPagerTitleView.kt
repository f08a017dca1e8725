// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

/** A title view (an android View) of a CommonNavigator. */
interface IPagerTitleView {
    /** 0: not selected, 1: selected; values between while the pager scrolls. */
    fun onSelectionFraction(fraction: Float)
}
