/*
 * Binds each alarm's title, time and description to one row of item_waring_info.
 */
package com.evvilio.icar.ui.home.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.Alarm
import com.evvilio.icar.utils.ext.toCurrentTime

class WarningListAdapter(layoutResId: Int = R.layout.item_waring_info) :
    BaseQuickAdapter<Alarm, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Alarm?) {
        // Null items are skipped, and the time is formatted through toCurrentTime.
        item?.run {
            helper.setText(R.id.tvTitle, item.title)

            helper.setText(R.id.tvTime, item.time.toCurrentTime())

            helper.setText(R.id.tvDesc, item.desc)
        }
    }

}
