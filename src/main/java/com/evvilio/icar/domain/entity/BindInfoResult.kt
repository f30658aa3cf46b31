/*
 * Holds a bind record with a required id and nullable status and remarks.
 */
package com.evvilio.icar.domain.entity

data class BindInfoResult(val _id: String,
                          val bind_status: String?,
                          val remarks: String?)
