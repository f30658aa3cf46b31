package com.evvilio.icar.event

import com.evvilio.icar.domain.entity.CarStatusResult

/**
 * Description ：车辆信息event
 */

data class CarInfoEvent(
    val from: Int,
    val data: CarStatusResult
)
