package com.telrorex.hhcx.utils

/**
 * Empty holder; the extension functions live in the ExtendClassKt file.
 */
class ExtendClass() {

    companion object

}
