/*
 * String extension functions declared at top level beside an empty ExtendClass. Two keep only the
 * characters that match a regex, and one tests a whole string against a regex.
 */
package com.telrorex.hhcx.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

class ExtendClass() {

    companion object

}

/**
 * 提取汉字
 */
fun String.extractChinese() : String{
        val regExp = "[\\u4e00-\\u9fa5]"
        val p: Pattern = Pattern.compile(regExp)
        val m: Matcher = p.matcher(this)
        val sb = StringBuffer()
        while (m.find()) {
            sb.append(m.group())
        }
        return sb.toString()
    }
    /**
     * 提取0-9的数字
     */
    fun String.extractNumber(): String {
        val regExp = "[0-9]"
        val p: Pattern = Pattern.compile(regExp)
        val m: Matcher = p.matcher(this)
        val sb = StringBuffer()
        while (m.find()) {
            sb.append(m.group())
        }
        return sb.toString()
    }

    /**
     * 判断是否为由汉字，英语组成
     */
    fun String.isLetterOrChinese(): Boolean {
        // The anchors and "+" require at least one character, so an empty string gives false.
        val regExp = "^[A-Za-z\\u4E00-\\u9FA5]+$"
        val p: Pattern = Pattern.compile(regExp)
        val m: Matcher = p.matcher(this)
        return m.matches()
    }
