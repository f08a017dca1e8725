/*
 * Draws one star image per item and fills every star up to and including the chosen position; the
 * item strings themselves are never shown.
 */
package com.telrorex.hhcx.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrorex.hhcx.R

class CommentStarAdapter(data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_comment_star, data) {

    var mChoose = -1

    /**
     * Only stores the index, so the caller must refresh the adapter before the stars redraw.
     */
    fun setChoose(choose: Int) {
        mChoose = choose
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        // With mChoose = 2, positions 0, 1 and 2 get star_true; the default -1 leaves every star
        // empty.
        helper.itemView.findViewById<ImageView>(R.id.star).setImageResource(if (helper.absoluteAdapterPosition <= mChoose) R.mipmap.star_true else R.mipmap.star_false)
    }
}
