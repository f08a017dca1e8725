package com.telrorex.hhcx.model.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * <pre>
 *     desc   : 售后信息
 * </pre>
 */
@Parcelize
data class AfterInfo(
    val close_reason: String = "",
    val cancel_reason: String = "",
    val fail_reservation_time: String = "",
    val fail_reservation_reason: String = "",
    val apply_return_time: String = "",
    val apply_return_reason: String = "",
    val cancel_apply_return_time: String = "",
    val wait_return_time: String = "",
    val return_issue_time: String = "",
    val return_time: String = "",
    val apply_refund_time: String = "",
    val apply_refund_reason: String = "",
    val wait_refund_time: String = "",
    val refund_cancel_time: String = "",
    val return_refuse_time: String = "",
    val refund_refuse_reason: String = "",
    val refund_time: String = "",
    val apply_return_extra_info: String = "",
    val apply_refund_extra_info: String = ""
) : Parcelable
