/*
 * Date helpers that format the current day, name lunar-style days, compare and subtract date
 * strings parsed with SimpleDateFormat, count calendar days between two dates and turn seconds
 * into a Chinese duration string. Each method is independent and builds its own formatter per
 * call, using the default locale and time zone.
 */
package com.telrorex.hhcx.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtils {

    companion object {

        fun getDayDate(): String {
            val m_calendar = Calendar.getInstance()
            val year = m_calendar.get(Calendar.YEAR)
            val month = m_calendar.get(Calendar.MONTH) + 1
            val day = m_calendar.get(Calendar.DAY_OF_MONTH)
            val strDate: String
            val yearSTR = year.toString()
            // Month and day each get a leading zero below 10, so month 3 and day 5 give "-03-05",
            // while month 11 and day 12 give "-11-12".
            strDate = when {
                day < 10 && month < 10 -> {
                    yearSTR + "-0" + month.toString() + "-0" + day.toString()
                }
                day < 10 -> {
                    yearSTR + "-" + month.toString() + "-0" + day.toString()
                }
                month < 10 -> {
                    yearSTR + "-0" + month.toString() + "-" + day.toString()
                }
                else -> {
                    yearSTR + "-" + month.toString() + "-" + day.toString()
                }
            }
            return strDate
        }

        /**
         * Maps 0 through 10 to Chinese numerals, with 0 and 10 both giving "十". Any other value
         * gives "".
         */
        private fun intToLunarStr(int:Int): String {
            return when (int) {
                0 -> "十"
                1 -> "一"
                2 -> "二"
                3 -> "三"
                4 -> "四"
                5 -> "五"
                6 -> "六"
                7 -> "七"
                8 -> "八"
                9 -> "九"
                10 -> "十"
                else -> {
                    ""
                }
            }
        }
        /**
         * Day 10 becomes "初十", day 15 becomes "十五" ("十" plus 5), and day 21 becomes "廿一". Every
         * day from 30 up gives "三十".
         */
        fun intToLunarDay(day: Int): String {
            return when {
                // 1~10
                day <= 10 -> {
                    val ten = "初"
                    val nText = intToLunarStr(day)
                    ten + nText
                }
                // 11~19
                day < 20 -> {
                    val ten = "十"
                    val nText = intToLunarStr(day - 10)
                    ten + nText
                }
                // 20~29
                day == 20 -> "二十"
                day < 30 -> {
                    val ten = "廿"
                    val nText = intToLunarStr(day - 20)
                    ten + nText
                }
                // 30
                else -> "三十"
            }
        }


        fun formatDate(format:String, date:Date):String{
            // A new formatter is built per call, so no SimpleDateFormat instance is shared between
            // threads.
            val sdf = SimpleDateFormat(format)
            return sdf.format(date)
        }

        fun isDateBigger(str1: String?, str2: String?, formatStr: String? ="yyyy-MM-dd"): Boolean {
            val sdf = SimpleDateFormat(formatStr)
            var dt1: Date? = null
            var dt2: Date? = null
            try {
                dt1 = sdf.parse(str1)
                dt2 = sdf.parse(str2)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Returns true only when the first date is strictly later. Equal or earlier dates give
            // false.
            return if (dt1!!.time > dt2!!.time) {
                //大于
                true
            } else {
                dt1.time < dt2.time //小于
                //等于
                false
            }
        }


        //计算时间差
        fun getDatePoor(sTime: String?, eTime: String?, formatStr:String? = "yyyy-MM-dd HH:mm:ss"): String? {
            try {
                val startDate =
                    SimpleDateFormat(formatStr).parse(sTime)
                val endDate =
                    SimpleDateFormat(formatStr).parse(eTime)
                // Example: dates 1 day, 2 h and 5 min apart give diff 93,900,000 ms, so days is 1,
                // hours 2 and minutes 5, printed as "26时5分". Seconds are dropped.
                val diff = endDate.time - startDate.time
                val days = diff / (1000 * 60 * 60 * 24)
                // Hours and minutes come from what remains after whole days, then whole hours, are
                // taken out.
                val hours = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
                val minutes = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60)
                return when {
                    // 超过24小时，天数折算为小时
                    days>0 -> {
                        (days*24+hours).toString() + "时" + minutes + "分"
                    }
                    hours>0 -> {
                        hours.toString() + "时" + minutes + "分"
                    }
                    else -> {
                        minutes.toString() + "分"
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Reached only when either string fails to parse.
            return ""
        }

        fun getDayDistance(beginDate: Date?, endDate: Date?): Long {
            val cal: Calendar = Calendar.getInstance()
            // 清除小时、分、秒
            cal.time = beginDate
            // Both dates are moved to the start of their day in the default time zone, so 23:59
            // and 00:01 on the next day count as one day apart.
            cal[Calendar.HOUR_OF_DAY] = cal.getMinimum(Calendar.HOUR_OF_DAY)
            cal[Calendar.MINUTE] = cal.getMinimum(Calendar.MINUTE)
            cal[Calendar.SECOND] = cal.getMinimum(Calendar.SECOND)
            cal[Calendar.MILLISECOND] = cal.getMinimum(Calendar.MILLISECOND)

            val begin = cal.time

            // 设置为 endDate
            // 清除小时、分、秒
            cal.time = endDate
            cal[Calendar.HOUR_OF_DAY] = cal.getMinimum(Calendar.HOUR_OF_DAY)
            cal[Calendar.MINUTE] = cal.getMinimum(Calendar.MINUTE)
            cal[Calendar.SECOND] = cal.getMinimum(Calendar.SECOND)
            cal[Calendar.MILLISECOND] = cal.getMinimum(Calendar.MILLISECOND)
            // Rounded to whole days, so a 23h or 25h day across a daylight-saving change counts as
            // one.
            return Math.abs(Math.round((cal.time.time - begin.time) / (24.0 * 60 * 60 * 1000)))
        }

        /**
         * 时长显示字符串
         *
         */
        fun getDurationInString(duration: Int): String {
            // duration is in seconds. For example, 45 gives "45秒", 125 gives "2分", 3725 gives
            // "1时2分" and 90061 gives "1天1时1分". From one minute up, leftover seconds are dropped.
            return when {
                duration < 60 -> {
                    // xx秒
                    duration.toString() + "秒"
                }
                duration < 60 * 60 -> {
                    // xx分
                    val minute = duration / 60
                    minute.toString() + "分"
                }
                duration < 60 * 60 * 24 -> {
                    // xx小时xx分
                    val hour = duration / (60 * 60)
                    val minute = (duration % (60 * 60)) / 60
                    hour.toString() + "时" + minute + "分"
                }
                else -> {
                    // xx天xx小时xx分
                    val day = duration / (60 * 60 * 24)
                    val hour = (duration % (60 * 60 * 24)) / (60 * 60)
                    val minute = (duration % (60 * 60)) / 60
                    day.toString() + "天" + hour + "时" + minute + "分"
                }
            }
        }

    }

}
