// Stand-in for the zhpan IndicatorView (com.zhpan.indicator, not served here): only the members this app calls.
package com.zhpan.indicator.enums

/** How the checked slider moves between dots. */
object IndicatorSlideMode {
    /** The slider jumps from dot to dot. */
    const val NORMAL = 0
    /** The slider stretches towards the next dot, then its tail follows. */
    const val WORM = 3
}
