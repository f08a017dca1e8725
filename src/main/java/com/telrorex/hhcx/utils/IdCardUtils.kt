package com.telrorex.hhcx.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks an 18-digit mainland China resident ID number (GB 11643-1999).
 */
class IdCardUtils(private val idNumber: String) {

    /**
     * 0 = valid; 1 = not 18 characters; 2 = not 17 digits plus a digit or X; 3 = birth date
     * impossible or in the future; 4 = check digit wrong.
     */
    fun isCorrect(): Int {
        val id = idNumber.trim().uppercase(Locale.ROOT)
        if (id.length != 18) return 1
        if (!id.matches(Regex("[1-9]\\d{16}[0-9X]"))) return 2
        val format = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
        // Strict parsing rejects dates such as 20230230 instead of rolling them over into March.
        format.isLenient = false
        val birth = try {
            format.parse(id.substring(6, 14))
        } catch (e: Exception) {
            null
        }
        if (birth == null || birth.after(Date()) || id.substring(6, 10).toInt() < 1900) return 3
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        var sum = 0
        for (i in 0 until 17) {
            sum += (id[i] - '0') * weights[i]
        }
        // The check character is the weighted sum mod 11 used as an index here; for example, a
        // remainder of 2 requires 'X'.
        val check = "10X98765432"[sum % 11]
        return if (id[17] == check) 0 else 4
    }
}
