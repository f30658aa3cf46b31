/*
 * Binds each Alarm to an item_waring_info row, filling the title, the time formatted by
 * toCurrentTime and the description; a null item leaves the row as it was.
 */
package com.evvilio.icar.ui.home.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.Alarm
import com.evvilio.icar.utils.ext.toCurrentTime

class MessageAdapter(layoutResId: Int = R.layout.item_waring_info) :
    BaseQuickAdapter<Alarm, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Alarm?) {
        item?.let {
            helper.setText(R.id.tvTitle, it.title)
            helper.setText(R.id.tvTime, it.time.toCurrentTime())
            helper.setText(R.id.tvDesc, it.desc)
        }
    }
}
