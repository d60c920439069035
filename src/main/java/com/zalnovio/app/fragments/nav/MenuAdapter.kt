/*
 * Backs a RecyclerView of page labels. setList swaps in a new list and rebinds every row, each row
 * is a TextView coloured once when created, and a tap reports the row's adapter position to
 * onClick. Positions equal indexes into the list given to setList.
 */
package com.zalnovio.app.fragments.nav

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnovio.app.data.IPageData
import com.zalnovio.app.layout.LayoutApplier

/**
 * A row per page, showing its label; onClick gets the row's index.
 */
class MenuAdapter(private val itemLayoutResId: Int, private val onClick: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var pages: List<IPageData> = emptyList()

    fun setList(list: List<IPageData>) {
        pages = list
        // The whole list is rebound, since no finer change information is given.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The root of itemLayoutResId must be a TextView, because onBindViewHolder casts itemView.
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutResId, parent, false)
        // Colouring at creation is enough for recycled rows, because binding changes only the
        // text.
        LayoutApplier.getInstance().applyColors(view)
        val holder = object : RecyclerView.ViewHolder(view) {}
        // The position is read at tap time rather than captured, so a recycled holder reports the
        // row it shows now.
        view.setOnClickListener { onClick(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = pages[position].label
    }

    override fun getItemCount(): Int = pages.size
}
