/*
 * Immutable trip record holding start and end times, places, coordinates and timestamps, along
 * with the trip's duration, mileage, power, speed and an optional list of tracks.
 */
package com.evvilio.icar.domain.entity

data class LastPoint (

        val duration: Int,
        val endTime: Long,
        val endLocation: String?,
        val end_latitude: Double?,
        val end_longitude: Double?,
        val end_timestamp: Long,
        val mileage: Double?,
        val power: Double,
        val speed: Double,
        val startTime: Long,
        val startLocation: String?,
        val start_latitude: Double?,
        val start_longitude: Double?,
        val start_timestamp: Long,
        val tracks: List<Track>?

)
