/*
 * Binds trip-history entries into a list with two row layouts. Summary rows show a start date with
 * total mileage and duration. Trip rows show month, day, start and end places and times, and that
 * trip's mileage and duration. The base adapter picks each row's layout from the item's type using
 * the registrations in init, and convert fills the views for that type.
 */
package com.evvilio.icar.ui.location.history

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.PositionHistoryResult
import com.evvilio.icar.utils.ext.getDay
import com.evvilio.icar.utils.ext.getMonth
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.hourMinSeconds
import com.evvilio.icar.utils.ext.toCurrentDate
import com.evvilio.icar.utils.ext.toHourMinute

class HistoryAdapter(data: MutableList<PositionHistoryResult>) :
    BaseMultiItemQuickAdapter<PositionHistoryResult, BaseViewHolder>(data) {
    /**
     * Each entry must report one of these two values as its item type so that it matches a
     * registered layout and a branch of convert.
     */
    var TYPE_TIME = 0
        private set
    val TYPE_FEED = 1

    init {
        addItemType(TYPE_TIME, R.layout.item_history1)
        addItemType(TYPE_FEED, R.layout.item_history2)
    }

    override fun convert(helper: BaseViewHolder, item: PositionHistoryResult) {
        // A row whose type matches neither constant gets no text set.
        when (helper.itemViewType) {
            TYPE_TIME -> {
                helper.setText(R.id.tvTopTime, item.startTime.toCurrentDate())
                // A null totalMileage is shown as 0.0 before getOneNumber formats it, so the row
                // still renders.
                helper.setText(R.id.tvTopDistance, "${(item.totalMileage ?: 0.0).getOneNumber()} km ${item.totalDuration.hourMinSeconds()}")
            }
            TYPE_FEED -> {
                helper.setText(R.id.tvMonth, item.startTime.getMonth())
                helper.setText(R.id.tvDay, item.startTime.getDay())
                helper.setText(R.id.tvStartPlace, item.startLocation)
                helper.setText(R.id.tvStartTime11, item.startTime.toHourMinute())
                helper.setText(R.id.tvEndPlace, item.endLocation)
                helper.setText(R.id.tvEndTime, item.endTime.toHourMinute())
                // Uses the per-trip mileage and duration, not the totals shown in summary rows,
                // and also defaults a null mileage to 0.0.
                helper.setText(R.id.tvTotalTime, "${(item.mileage ?: 0.0).getOneNumber()} km ${item.duration.hourMinSeconds()}")
            }
        }
    }
}
