/*
 * Binds passenger certificates into list rows showing name, ID number and contact, with a self
 * badge when is_self equals the string "1". When showCB is true, each row also shows a checkbox
 * icon whose image depends on whether the passenger can be ordered and whether they are checked.
 * Otherwise the checkbox and the cannot-order notice are hidden.
 */
package com.telrorex.hhcx.adapter.passenger

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.CertificateInfo

/**
 * A null showCB behaves like false.
 */
class PassengerAdapter(data: ArrayList<CertificateInfo>?, private val showCB:Boolean? = false) : BaseQuickAdapter<CertificateInfo, BaseViewHolder>(R.layout.item_passenger, data) {
    override fun convert(helper: BaseViewHolder, item: CertificateInfo) {
        helper.itemView.findViewById<TextView>(R.id.self).visibility = if (item.is_self == "1") View.VISIBLE else View.GONE
        helper.itemView.findViewById<TextView>(R.id.name).text = item.passengerInfo?.realname
        helper.itemView.findViewById<TextView>(R.id.id_no).text = item.passengerInfo?.id_number
        helper.itemView.findViewById<TextView>(R.id.phone).text = item.passengerInfo?.contact
        if (showCB == true){
            helper.itemView.findViewById<ImageView>(R.id.cb).visibility = View.VISIBLE
            // Only an explicit false marks the passenger as not orderable and shows the disabled
            // icon. A null canOrder is treated as orderable and shows the checked or unchecked
            // image.
            helper.itemView.findViewById<TextView>(R.id.can_not).visibility = if (item.canOrder == false) View.VISIBLE else View.GONE
            if (item.canOrder == false){
                helper.itemView.findViewById<ImageView>(R.id.cb).setImageResource(R.mipmap.check_square_enable)
            }else{
                helper.itemView.findViewById<ImageView>(R.id.cb).setImageResource(if (item.isChecked) R.mipmap.check_square_true else R.mipmap.check_square_false)
            }
        }else{
            helper.itemView.findViewById<ImageView>(R.id.cb).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.can_not).visibility = View.GONE
        }
    }

}
