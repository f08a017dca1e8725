package com.telrorex.hhcx.utils

/**
 * Result map of Alipay PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled, …), result and
 * memo; a missing key reads as "".
 */
class PayResult(rawResult: Map<String, String>?) {
    /**
     * A null map yields three empty strings, never null.
     */
    val resultStatus: String = rawResult?.get("resultStatus") ?: ""
    val result: String = rawResult?.get("result") ?: ""
    val memo: String = rawResult?.get("memo") ?: ""
}
