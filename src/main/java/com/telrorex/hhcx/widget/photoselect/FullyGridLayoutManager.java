package com.telrorex.hhcx.widget.photoselect;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid of the picked pictures (the release/edit screens). A Java class, so callers can read the
 * inherited constants through it (FullyGridLayoutManager.VERTICAL).
 * The grid sits in a wrap_content RecyclerView: GridLayoutManager's auto-measure already lays out
 * every row, so the whole grid is shown without its own scrolling.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Hands every argument to GridLayoutManager unchanged and adds no behaviour of its own.
     */
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
