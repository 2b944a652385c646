/*
 * Feeds the fixed consent items to a ListView, one gdpr_list_item row each. Rows are recycled: a
 * new row gets a GdprItemViewHolder stored in its tag, and a recycled convertView reuses that
 * holder, so each row's two TextViews are looked up only once. Item ids are simply the positions.
 */
package com.dalrador.imerando.ui.gdpr

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dalrador.imerando.R

class GdprItemsAdapter(private val context: Context, private val items: List<GdprItem>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return getGdprItem(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: GdprItemViewHolder

        if (convertView != null) {
            view = convertView
            // Assumes every convertView came from this adapter and so carries a holder in its tag.
            holder = convertView.tag as GdprItemViewHolder
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.gdpr_list_item, parent, false)
            holder = GdprItemViewHolder(view)
            view.tag = holder
        }

        holder.titleView.text = items[position].title
        holder.descriptionView.text = items[position].description

        return view
    }

    fun getGdprItem(position: Int): GdprItem {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class GdprItemViewHolder(private val rootView: View) {
        val titleView = rootView.findViewById<TextView>(R.id.gdpr_item_title)
        val descriptionView = rootView.findViewById<TextView>(R.id.gdpr_item_description)
    }
}
