/*
 * Immutable holder for version fields; data class gives value-based equals, hashCode, toString and
 * copy.
 */
package com.evvilio.icar.domain.entity

data class VersionResult(
    val channel: String,
    val content: String,
    val force: Int,
    val hasNew: Int,
    val link: String,
    val nomore: Int,
    val platform: String,
    val title: String,
    val versionCode: Int,
    val versionName: String,
    val visible: Int
)
