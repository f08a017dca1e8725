package com.telrorex.hhcx.widget.photoselect

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.sns.MyMediaInfo

/**
 * The edit screen's grid: pictures already posted (webImg, loaded from the image host) and newly
 * picked ones (localImg), followed by an "add" cell while fewer than selectMax are shown.
 * The adapter works on the very list it is given (data).
 */
class MyGridImageAdapter(context: Context, val data: ArrayList<MyMediaInfo>) : RecyclerView.Adapter<MyGridImageAdapter.ViewHolder>() {

    private val mInflater = LayoutInflater.from(context)
    private var mSelectMax = 9
    private var mItemClickListener: OnItemClickListener? = null

    fun setSelectMax(selectMax: Int) {
        mSelectMax = selectMax
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mItemClickListener = listener
    }

    private fun isShowAddItem(position: Int) = position == data.size

    override fun getItemCount(): Int = if (data.size < mSelectMax) data.size + 1 else data.size

    override fun getItemViewType(position: Int): Int =
        if (isShowAddItem(position)) GridImageAdapter.TYPE_CAMERA else GridImageAdapter.TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.gv_filter_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvDuration.visibility = View.GONE
        if (getItemViewType(position) == GridImageAdapter.TYPE_CAMERA) {
            holder.mImg.setImageResource(R.mipmap.ic_add_image)
            holder.mIvDel.visibility = View.INVISIBLE
            holder.itemView.setOnClickListener { mItemClickListener?.openPicture() }
            return
        }
        holder.mIvDel.visibility = View.VISIBLE
        holder.mIvDel.setOnClickListener {
            val index = holder.absoluteAdapterPosition
            if (index != RecyclerView.NO_POSITION && index < data.size) {
                data.removeAt(index)
                notifyItemRemoved(index)
                notifyItemRangeChanged(index, data.size)
            }
        }
        val item = data[position]
        val local = item.localImg
        val source: Any? = if (local != null) {
            val path = local.availablePath
            if (PictureMimeType.isContent(path) && !local.isCut && !local.isCompressed) Uri.parse(path) else path
        } else {
            AppConfig.ImgHostUrl + (item.webImg?.url ?: "")
        }
        Glide.with(holder.itemView.context)
            .load(source)
            .centerCrop()
            .placeholder(R.color.color_F2F2F2)
            .into(holder.mImg)
        holder.itemView.setOnClickListener {
            val index = holder.absoluteAdapterPosition
            if (index != RecyclerView.NO_POSITION) mItemClickListener?.onItemClick(it, index)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mImg: ImageView = view.findViewById(R.id.fiv)
        val mIvDel: ImageView = view.findViewById(R.id.iv_del)
        val mTvDuration: TextView = view.findViewById(R.id.tv_duration)
    }

    interface OnItemClickListener {
        /** A picture was tapped (preview). */
        fun onItemClick(v: View?, position: Int)

        /** The "add" cell was tapped. */
        fun openPicture()
    }
}
