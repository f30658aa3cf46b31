/*
 * Holds one trip in a position history list, with its times, places, mileage and totals; setting
 * isHead makes the row a date header in a multi-type list adapter.
 */
package com.evvilio.icar.domain.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class PositionHistoryResult(
    val duration: Long = 0,
    val endLocation: String? = null,
    val endTime: Long = 0,
    val mileage: Double? = null,
    val startLocation: String? = null,
    val startTime: Long = 0,
    val totalDuration: Long = 0,
    val totalMileage: Double? = null,
    var date: String? = null,
    var isHead: Boolean = false
) : MultiItemEntity {

    override val itemType: Int
        get() = if (isHead) {
            0
        } else {
            1
        }
}
