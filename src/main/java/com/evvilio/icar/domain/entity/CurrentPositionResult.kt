/*
 * Holds nullable position fields; as a plain class, equality compares references, not values.
 */
package com.evvilio.icar.domain.entity

class CurrentPositionResult constructor(
    val connectStatus: String?,
    val lat: String?,
    val lng: String?,
    val location: String?,
    val address: String?,
    val speed: Double?
) {

}
