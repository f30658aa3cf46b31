/*
 * An immutable car record whose dates, maintenance fields, plate and identifiers are all strings.
 */
package com.evvilio.icar.domain.entity

/**
 * Every field is nullable, so readers must handle absent values.
 */
data class CarInfo(val examineDate: String?,
                   val insuranceDate: String?,
                   val maintenanceDate: String?,
                   val maintenanceLastdate: String?,
                   val maintenancePer: String?,
                   val plateNumber: String?,
                   val vid: String?,
                   val vin: String?)
