/*
 * Reserves the divider's intrinsic height below each row except the adapter's last, and draws the
 * divider into that gap. The divider is inset by the list's left and right padding.
 */
package com.zalnovio.app.utils.recycler_view

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider under every row but the last, and keeps its space.
 */
class DividerWithoutLastItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    private fun hasDivider(view: View, parent: RecyclerView, state: RecyclerView.State) =
            parent.getChildAdapterPosition(view) < state.itemCount - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDivider(view, parent, state)) {
            outRect.bottom = divider.intrinsicHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (hasDivider(child, parent, state)) {
                // Starts at the child's bottom, which is exactly where getItemOffsets left the
                // gap.
                val top = child.bottom
                divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
                divider.draw(canvas)
            }
        }
    }
}
