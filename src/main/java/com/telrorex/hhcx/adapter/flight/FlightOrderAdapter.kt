/*
 * Binds one order per row: its number with a type icon, the status text and colour, a nested list
 * of its flight segments, and one action button whose visibility and label depend on type and
 * status. A tap on the row or on its segment list reports the order id. The button reports its
 * current label, the order and the position.
 */
package com.telrorex.hhcx.adapter.flight

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.utils.StringUtils

class FlightOrderAdapter(data: ArrayList<OrderDetailInfo>?, val onItemClick: (orderId: String) -> Unit, val onItemBtnClick: (btnTxt: String, item: OrderDetailInfo, position: Int) -> Unit) : BaseQuickAdapter<OrderDetailInfo, BaseViewHolder>(R.layout.item_flight_order, data) {
    override fun convert(helper: BaseViewHolder, item: OrderDetailInfo) {
        helper.itemView.setOnClickListener { onItemClick(item.order_id?:"") }
        helper.itemView.findViewById<TextView>(R.id.order_no).text = "订单编号：${item.order_id}"
        // Type "2" gets the shared icon; any other type, including null, gets the charter icon.
        helper.itemView.findViewById<TextView>(R.id.order_no).setCompoundDrawablesRelativeWithIntrinsicBounds(if (item.type == "2") ContextCompat.getDrawable(mContext, R.mipmap.shared) else ContextCompat.getDrawable(mContext, R.mipmap.charter), null, null, null)
        helper.itemView.findViewById<TextView>(R.id.status).text = StringUtils.getOrderStatus(item.status ?: 0, item.type ?: "")
        helper.itemView.findViewById<TextView>(R.id.status).setTextColor(StringUtils.getOrderStatusColor(mContext, item.status ?: 0))
        // A new segment adapter and layout manager are built on every bind, so a recycled row
        // never keeps another order's segments.
        val adapter = FlightOrderSegmentAdapter(item.flightData?.segment_list, item.flightData?.passenger_num ?: "")
        adapter.setOnItemClickListener { _, _, _ -> onItemClick(item.order_id?:"") }
        helper.itemView.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext)
        helper.itemView.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        if(item.type=="4"){
            helper.itemView.findViewById<TextView>(R.id.btn).visibility=if(item.status==20||item.status==70) View.VISIBLE else View.GONE
            // For type "4" the button shows at status 20 or 70; status 20 gets the contract label,
            // and otherwise the label follows whether evaluated is "1".
            helper.itemView.findViewById<TextView>(R.id.btn).text=if(item.status==20){"查看合同范本"}else{if(item.evaluated=="1"){"查看评价"}else{"发表评价"}}
        }else{
       helper.itemView.findViewById<TextView>(R.id.btn).visibility=if(item.status==60) View.VISIBLE else View.GONE
        helper.itemView.findViewById<TextView>(R.id.btn).text=if(item.flightData?.departure_car_license.isNullOrEmpty()) "提交入场车牌号" else "查看入场车牌号"}
        // The callback receives the label text, so the owner tells actions apart by these strings
        // and must change along with them.
        helper.itemView.findViewById<TextView>(R.id.btn).setOnClickListener { onItemBtnClick(helper.itemView.findViewById<TextView>(R.id.btn).text.toString(), item, helper.absoluteAdapterPosition) }
    }
}
