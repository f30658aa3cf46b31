/*
 * Carries a latitude and longitude pair, either of which may be null, and flattens it into a
 * Parcel so it can pass between Android components.
 */
package com.evvilio.icar.domain.entity

import android.os.Parcel
import android.os.Parcelable

data class Track @JvmOverloads constructor(
    val lat: Double?,
    val lng: Double?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each coordinate is written as the flag 1 followed by the double, or as a lone 0 when
        // null; createFromParcel must read lat then lng in this same order.
        lat?.let {
            parcel.writeInt(1)
            parcel.writeDouble(lat)
        } ?: parcel.writeInt(0)

        lng?.let {
            parcel.writeInt(1)
            parcel.writeDouble(lng)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Track> {
        override fun createFromParcel(parcel: Parcel): Track {
            return Track(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<Track?> {
            return arrayOfNulls(size)
        }
    }
}
