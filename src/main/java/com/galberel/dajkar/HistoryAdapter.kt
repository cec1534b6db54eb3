/*
 * Adapter for search history rows. It shows each keyword and passes a tap on a row's delete icon,
 * with that row's keyword, to the listener.
 */
package com.galberel.dajkar

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.vientiane.R

/**
 * Search history rows: a tap searches the keyword again, the delete icon removes it.
 */
class HistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {

    private var deleteListener: DeleteListener? = null

    fun setDeleteListener(listener: DeleteListener) {
        deleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history, item)
        // The listener is read at click time, so one set after binding still gets the tap. With no
        // listener set, the tap does nothing.
        holder.getView<View>(R.id.iv_delete).setOnClickListener { deleteListener?.onDelete(item) }
    }

    interface DeleteListener {
        fun onDelete(name: String)
    }
}
