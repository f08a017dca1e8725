package com.telrorex.hhcx.widget.photoselect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.telrorex.hhcx.R

/**
 * Grid of pictures followed, while fewer than selectMax are shown, by an "add" cell. It works on the
 * very list it is given (data), so a caller that refills that list refills the grid. Subclasses say
 * what each item shows.
 */
abstract class PickedImageAdapter<T>(context: Context, val data: ArrayList<T>) :
    RecyclerView.Adapter<PickedImageAdapter.ViewHolder>() {

    private val mInflater = LayoutInflater.from(context)
    private var mSelectMax = 9
    /** How many pictures may be shown; the "add" cell shows while fewer are. */
    val selectMax: Int get() = mSelectMax
    protected var mItemClickListener: Listener? = null

    /**
     * Takes effect at the next count. Nothing is notified here.
     */
    fun setSelectMax(selectMax: Int) {
        mSelectMax = selectMax
    }

    /** What Glide loads for item. */
    protected abstract fun imageSource(item: T): Any?

    /** The duration shown on item (a video), or null for none. */
    protected open fun duration(item: T): String? = null

    /**
     * Position data.size exists only when getItemCount adds the "add" cell, so only that cell
     * matches.
     */
    private fun isShowAddItem(position: Int) = position == data.size

    /**
     * With selectMax 9, three pictures give 4 cells and nine give 9 cells, with no "add" cell.
     */
    override fun getItemCount(): Int = if (data.size < selectMax) data.size + 1 else data.size

    override fun getItemViewType(position: Int): Int = if (isShowAddItem(position)) TYPE_CAMERA else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.gv_filter_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.mImg.setImageResource(R.mipmap.ic_add_image)
            // Both branches set every view, so a recycled picture cell shows no delete icon or
            // duration when it becomes the "add" cell.
            holder.mIvDel.visibility = View.INVISIBLE
            holder.mTvDuration.visibility = View.GONE
            holder.itemView.setOnClickListener { mItemClickListener?.openPicture() }
            return
        }
        holder.mIvDel.visibility = View.VISIBLE
        holder.mIvDel.setOnClickListener {
            // The position is read at tap time, not at bind time, because earlier removals shift
            // rows. It is NO_POSITION while the row is being removed.
            val index = holder.absoluteAdapterPosition
            if (index != RecyclerView.NO_POSITION && index < data.size) {
                data.removeAt(index)
                notifyItemRemoved(index)
                // Rebinds the rows that moved up, along with the "add" cell behind them.
                notifyItemRangeChanged(index, data.size)
            }
        }
        val item = data[position]
        val duration = duration(item)
        // Hidden for pictures, shown for videos, on every bind so recycled cells are right.
        holder.mTvDuration.visibility = if (duration != null) View.VISIBLE else View.GONE
        holder.mTvDuration.text = duration
        Glide.with(holder.itemView.context)
            .load(imageSource(item))
            .centerCrop()
            .placeholder(R.color.color_F2F2F2)
            .into(holder.mImg)
        // Same as for delete: the tap uses the row's current position, so the listener gets an
        // index into data as it is now.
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

    interface Listener {
        /** A picture was tapped (preview). */
        fun onItemClick(v: View?, position: Int)

        /** The "add" cell was tapped. */
        fun openPicture()
    }

    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }
}
