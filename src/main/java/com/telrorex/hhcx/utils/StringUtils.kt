/*
 * Turns server values into display text: date-time strings into month-day, weekday or clock
 * labels, amounts into grouped decimal strings, order and tracking codes into labels or a text
 * color, and an HTML fragment into a full page. Each method is stateless and works only from its
 * arguments. None of them calls another, so they can be used in any order. Unknown codes give an
 * empty string rather than an error.
 */
package com.telrorex.hhcx.utils

import android.content.Context

import androidx.core.content.ContextCompat

import com.telrorex.hhcx.R

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class StringUtils {
    companion object {

        /**
         * 传入 yyyy-MM-DD
         */
        fun getDate(time: String): String {
            return if (time.isEmpty())
                ""
            else {
                // Keeps the part before the first space and drops its first five characters (the
                // year and its dash), so this needs at least five characters there. An MM-dd
                // remainder then has its dash swapped for 月 and gets 日 appended.
                val date = time.split(" ")[0].substring(5)
                date.replace("-", "月") + "日"
            }
        }

        /**
         * 获取星期
         */
        fun getWeek(time: String, showWeek: Boolean? = true, pattern: String = "yyyy-MM-dd"): String {
            val calendar = Calendar.getInstance()
            // SimpleDateFormat.parse throws ParseException when the start of time does not match
            // pattern. A fresh formatter is built on each call.
            val date = SimpleDateFormat(pattern).parse(time)
            calendar.time = date

            // A showWeek of true gives the short 周 form; false or null gives the long 星期 form.
            return when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> {
                    if (showWeek == true) "周一" else "星期一"
                }
                Calendar.TUESDAY -> {
                    if (showWeek == true) "周二" else "星期二"

                }
                Calendar.WEDNESDAY -> {
                    if (showWeek == true) "周三" else "星期三"
                }
                Calendar.THURSDAY -> {
                    if (showWeek == true) "周四" else "星期四"
                }
                Calendar.FRIDAY -> {
                    if (showWeek == true) "周五" else "星期五"
                }
                Calendar.SATURDAY -> {
                    if (showWeek == true) "周六" else "星期六"
                }
                Calendar.SUNDAY -> {
                    if (showWeek == true) "周日" else "星期日"
                }
                else -> ""
            }
        }

        /**
         * 传入 yyyy-MM-DD hh:mm
         */
        fun getTime(time: String): String {
            // With no space there is no clock part, so "-" is returned. Otherwise it takes the
            // token after the first space and keeps its first five characters, so "09:30:00" gives
            // "09:30". A token shorter than five characters throws.
            return if (time.contains(" "))
                time.split(" ")[1].substring(0, 5)
            else "-"
        }

        /**
         * 转换为 带千位分隔符的字符串
         */
        fun formatPrice(price: Double, unit: Int? = 100): String {
            val decimalFormat = DecimalFormat()
            decimalFormat.maximumFractionDigits = 2
            decimalFormat.groupingSize = 3
            // FLOOR rounds toward negative infinity, not toward zero. With the default unit,
            // 123456.7 becomes 1234.567, shown as "1,234.56", and -1234.567 would show as
            // "-1,234.57". The separator characters come from the default locale.
            decimalFormat.roundingMode = RoundingMode.FLOOR
            // A null unit divides by 1, so price is shown as given.
            return decimalFormat.format(price / (unit ?: 1))
        }

        /**
         * 根据订单状态码和订单类型返回状态文本
         */
        fun getOrderStatus(status: Int, type: String): String {
            // status picks the label and type only refines it for some codes. For example, 60 with
            // type "1", "2", "8" or anything else gives four different labels. Codes 20 and 40
            // have only an else branch, so type has no effect there.
            return when (status) {
                -20 -> {
                    "交易关闭"
                }
                -15 -> {
                    "已取消"
                }
                -10 -> {
                    "预约失败"
                }
                -5 -> {
                    "已退款"
                }
                10 -> {
                    when (type) {
                        "4" -> "待确认方案"
                        else -> "待确认"
                    }
                }
                20 -> {
                    when (type) {
                        else -> "待签署合同"
                    }
                }
                30 -> {
                    when (type) {
                        "4" -> "待线下支付"
                        else -> "待支付"
                    }
                }
                40 -> {
                    when (type) {
                        else -> "已付款"
                    }
                }
                50 -> {
                    when (type) {
                        "8" -> "待确认"
                        else -> "待发货"
                    }
                }
                60 -> {
                    when (type) {
                        "1" -> "待激活"
                        "2", "4" -> "预约成功"
                        "8" -> "待出行"
                        else -> "已发货"
                    }
                }
                70 -> {
                    when (type) {
                        "2", "4" -> "订单完成"
                        else -> "交易成功"
                    }
                }
                80 -> {
                    "申请退货"
                }
                90 -> {
                    "待退货"
                }
                100 -> {
                    "货品寄回中"
                }
                110 -> {
                    "已退货"
                }
                120, 130 -> {
                    "退款中"
                }
                140 -> {
                    "取消退款"
                }
                150 -> {
                    "退款拒绝"
                }
                else -> ""
            }
        }

        /**
         * 根据订单状态码返回状态文字颜色
         */
        fun getOrderStatusColor(context: Context, status: Int): Int {
            // Unlike getOrderStatus, this ignores order type. Codes -20, -15, -5, 40, 70 and 110
            // share one color, -10 has its own, and every other code, unknown ones included, gets
            // the last color.
            return when (status) {
                -20, -15 -> { // 交易关闭 已取消
                    ContextCompat.getColor(context, R.color.color_7F7F8E)
                }
                -10 -> { // 预约失败
                    ContextCompat.getColor(context, R.color.color_FF7457)
                }
                -5 -> { //"已退款"
                    ContextCompat.getColor(context, R.color.color_7F7F8E)
                }
                40, 70, 110 -> { // "已付款"   "交易成功"   "已退货"
                    ContextCompat.getColor(context, R.color.color_7F7F8E)
                }
                else -> {
                    ContextCompat.getColor(context, R.color.color_FF882E)
                }
            }
        }

        /**
         * 查看物流状态
         */
        fun getExpStatus(status: String): String {
            // Matching is exact and case-sensitive, so a lower-case code falls through to the
            // empty string.
            return when (status) {
                "SIGNED" -> {
                    "已签收"
                }
                "TAKING" -> {
                    "揽件"
                }
                "INVALID" -> {
                    "无效件"
                }
                "SEND_BACK" -> {
                    "退回"
                }
                "TIMEOUT" -> {
                    "超时件"
                }
                "PENDING" -> {
                    "待查询"
                }
                "ERROR" -> {
                    "查询异常"
                }
                "REJECTED" -> {
                    "拒签"
                }
                "PROBLEM" -> {
                    "疑难件"
                }
                "IN_TRANSIT" -> {
                    "运输中"
                }
                "DELIVERING" -> {
                    "派送中"
                }
                "NO_RECORD" -> {
                    "无记录"
                }
                "FAILED" -> {
                    "派送失败"
                }
                else -> {
                    ""
                }
            }
        }

        fun getHtmlData(bodyHTML: String): String {
            // The viewport fixes the page to the device width and turns off pinch zoom. The img
            // rule shrinks wide pictures to the page width while keeping their aspect ratio.
            val head =
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
            // bodyHTML is inserted as is, without escaping.
            return "<html>$head<body>$bodyHTML</body></html>"
        }
    }
}
