/*
 * Binds each MusicResponse.Data row: loads the cover image with rounded corners, picks a stop or
 * play icon from the item's playing flag, and passes play and set taps on to an optional listener.
 * The listener is read at tap time, so it can be set after rows are bound.
 */
package com.galberel.dajkar

import android.text.TextUtils
import android.widget.ImageView
import com.ringapp.bean.MusicResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.vientiane.R
import com.ringapp.util.ClickHelper
import com.squareup.picasso.Picasso
import common.transform.rounded.RoundedTransformation
import kotlinx.android.synthetic.main.item_gq_ringtone.view.*

class RingtoneAdapter : BaseQuickAdapter<MusicResponse.Data, BaseViewHolder>(R.layout.item_gq_ringtone) {

    // 条目点击回调
    var listener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: MusicResponse.Data) {
        val imageView = holder.getView<ImageView>(R.id.iv_background)
        // A null or empty imgurl skips the load and clears what a recycled row showed before.
        if (!TextUtils.isEmpty(item.imgurl)) {
            val request = Picasso.get()
                .load(item.imgurl)
            // Both calls act on the same request, so the rounded transformation is applied before
            // into starts the load.
            request.transform(RoundedTransformation(12))
            request.into(imageView)
        } else {
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }
        // The icon only follows a change to isPlaying when the row is bound again.
        if (item.isPlaying) {
            holder.setImageResource(R.id.ivPlay, R.mipmap.ic_gq_on_stop)
        } else {
            holder.setImageResource(R.id.ivPlay, R.mipmap.ic_gq_on_play)
        }
        ClickHelper.bind(holder.itemView.iv_play) {
            // The position is read when tapped, not when bound, so it follows later moves of the
            // row.
            listener?.onPlayClick(holder.adapterPosition,item)
        }
        ClickHelper.bind(holder.itemView.iv_set) {
            listener?.onSetClick(item)
        }

    }

    interface OnItemClickListener {
        fun onPlayClick(adapterPosition: Int, data: MusicResponse.Data)

        fun onSetClick(data: MusicResponse.Data)

    }
}
