/*
 * Holds one vehicle status snapshot as read-only properties, and every one is nullable, so any
 * value may be absent and each reader must handle null.
 */
package com.evvilio.icar.domain.entity

/**
 * As a data class, equals, hashCode, toString and copy cover all thirty properties; lat and lng
 * are Double here, while CurrentPositionResult stores them as String.
 */
data class CarStatusResult(
    val airConditioning: Int?,
    val alarmStatus: Boolean?,
    val alarms: List<Alarm>?,
    val chargeStatus: Int?,
    val doorLB: Int?,
    val doorLF: Int?,
    val doorRB: Int?,
    val doorRF: Int?,
    val lastPoint: LastPoint?,
    val lat: Double?,
    val lng: Double?,
    val location: String?,
    val mileage: Double?,
    val plateNumber: String?,
    val residualEle: Double?,
    val residualMileage: Double?,
    val roomTemp: String?,
    val speed: Double?,
    val status: Boolean?,
    val tirePressureLB: String?,
    val tirePressureLF: String?,
    val tirePressureRB: String?,
    val tirePressureRF: String?,
    val trunk: Int?,
    val centralLock: Int?,
    val vehicleState: Int?,
    val windowLB: Int?,
    val windowLF: Int?,
    val windowRB: Int?,
    val windowRF: Int?
)
