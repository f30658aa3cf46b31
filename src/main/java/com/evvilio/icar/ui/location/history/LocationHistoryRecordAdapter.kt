/*
 * Feeds PositionHistoryResult items to a list through BaseQuickAdapter, which inflates
 * item_location_record for each row unless the caller passes another layout, and calls convert to
 * bind each row.
 */
package com.evvilio.icar.ui.location.history

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.PositionHistoryResult

class LocationHistoryRecordAdapter(@LayoutRes layoutResId: Int = R.layout.item_location_record) :
    BaseQuickAdapter<PositionHistoryResult, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: PositionHistoryResult?) {
    }
}
