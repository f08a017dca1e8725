// Stand-in for the zhpan IndicatorView (com.zhpan.indicator, not served here): only the members this app calls.
package com.zhpan.indicator.enums

/** Shape of the dots. */
object IndicatorStyle {
    const val CIRCLE = 0
}
