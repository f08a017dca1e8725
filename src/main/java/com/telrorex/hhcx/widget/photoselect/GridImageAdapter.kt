package com.telrorex.hhcx.widget.photoselect

import android.content.Context

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DateUtils

/** The release screen's grid of newly picked pictures and videos. */
class GridImageAdapter(context: Context, data: ArrayList<LocalMedia>) : PickedImageAdapter<LocalMedia>(context, data) {

    fun remove(position: Int) {
        // Positions outside data are ignored rather than throwing.
        if (position >= 0 && position < data.size) {
            data.removeAt(position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mItemClickListener = listener
    }

    override fun imageSource(item: LocalMedia): Any? = localImageSource(item)

    /**
     * Only videos get a duration label. A picture returns null, which hides the label.
     */
    override fun duration(item: LocalMedia): String? =
        if (PictureMimeType.isHasVideo(item.mimeType)) DateUtils.formatDurationTime(item.duration) else null

    interface OnItemClickListener : Listener
}

/** A picked picture: its content Uri while untouched, else the path of its cropped or compressed copy. */
internal fun localImageSource(media: LocalMedia): Any? {
    // An untouched pick is parsed into a content Uri. A cut or compressed copy is loaded by its
    // path.
    val path = media.availablePath
    return if (PictureMimeType.isContent(path) && !media.isCut && !media.isCompressed) android.net.Uri.parse(path) else path
}
