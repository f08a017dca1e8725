/*
 * Each row shows a style group's name above its tags, which a wrapping flexbox list lays out
 * through TagAdapter. A tag tap reports both the row's position and the tag's position to
 * onTagClick.
 */
package com.telrorex.hhcx.adapter.good

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.TagAdapter
import com.telrorex.hhcx.model.good.GoodStyleModel

class GoodStyleAdapter(data: ArrayList<GoodStyleModel>?, val onTagClick: (position: Int,pos: Int) -> Unit) : BaseQuickAdapter<GoodStyleModel, BaseViewHolder>(R.layout.item_good_style, data) {
    override fun convert(helper: BaseViewHolder, item: GoodStyleModel) {

        helper.getView<TextView>(R.id.name).text = item.name
        // A new layout manager and TagAdapter are built on every bind, replacing whatever a
        // recycled holder carried.
        val layoutManager = FlexboxLayoutManager(mContext)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.alignItems = AlignItems.STRETCH
        helper.getView<RecyclerView>(R.id.recycle_view).layoutManager = layoutManager
        val tagAdapter = TagAdapter(item.tags, R.layout.item_good_tag)
        helper.getView<RecyclerView>(R.id.recycle_view).adapter = tagAdapter
        // position is the tag's index in item.tags, and the row position is read when the tap
        // happens.
        tagAdapter.setOnItemClickListener { adapter, view, position ->
            onTagClick.invoke(helper.absoluteAdapterPosition,position)
        }
    }

}
