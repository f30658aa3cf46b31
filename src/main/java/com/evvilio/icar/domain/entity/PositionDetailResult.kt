/*
 * Trip summary that can be sent between Android components as a Parcel. It holds start and end
 * places, coordinates, times, mileage, power, speed and optional tracks, almost all nullable.
 * writeToParcel flattens the fields in a fixed order. Creator.createFromParcel reads them back in
 * exactly that order and rebuilds the object. The CREATOR companion field exposes that creator to
 * the platform. Any field added, removed or reordered must change both methods the same way, or
 * every value read after the change point is taken from the wrong bytes.
 */
package com.evvilio.icar.domain.entity

import android.os.Parcel
import android.os.Parcelable

data class PositionDetailResult(
    val duration: Long?,
    val endTime: Long?,
    val endLocation: String?,
    val end_latitude: Double?,
    val end_longitude: Double?,
    val end_timestamp: Long?,
    val mileage: Double?,
    val power: Double?,
    val speed: Double?,
    val startTime: Long?,
    val startLocation: String?,
    val start_latitude: Double?,
    val start_longitude: Double?,
    val start_timestamp: Long?,
    val tracks: List<Track>?
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is written as an Int flag and then the value only when present. For
        // example, a duration of 1200 writes 1 and then 1200L, while a null duration writes only
        // 0.
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        } else {
            parcel.writeInt(0)
        }
        if (endTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(endTime)
        } else {
            parcel.writeInt(0)
        }
        // writeString records null itself, so the location strings need no separate flag.
        parcel.writeString(endLocation)
        if (end_latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(end_latitude)
        } else {
            parcel.writeInt(0)
        }
        if (end_longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(end_longitude)
        } else {
            parcel.writeInt(0)
        }
        if (end_timestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(end_timestamp)
        } else {
            parcel.writeInt(0)
        }
        if (mileage != null) {
            parcel.writeInt(1)
            parcel.writeDouble(mileage)
        } else {
            parcel.writeInt(0)
        }
        if (power != null) {
            parcel.writeInt(1)
            parcel.writeDouble(power)
        } else {
            parcel.writeInt(0)
        }
        if (speed != null) {
            parcel.writeInt(1)
            parcel.writeDouble(speed)
        } else {
            parcel.writeInt(0)
        }
        if (startTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(startTime)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(startLocation)
        if (start_latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(start_latitude)
        } else {
            parcel.writeInt(0)
        }
        if (start_longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(start_longitude)
        } else {
            parcel.writeInt(0)
        }
        if (start_timestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(start_timestamp)
        } else {
            parcel.writeInt(0)
        }
        // The list is written as a presence flag, then its size, then each Track's own payload.
        // Two tracks give 1, 2 and two payloads, an empty list gives 1 and 0, and null gives only
        // 0.
        if (tracks != null) {
            parcel.writeInt(1)
            parcel.writeInt(tracks.size)
            for (track in tracks) {
                // Each Track serialises itself here, and its bytes must be consumed by
                // Track.CREATOR on the read side before the next element.
                track.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<PositionDetailResult> {
        override fun createFromParcel(parcel: Parcel): PositionDetailResult {
            // The flag is read before each value: non-zero means a value follows, and zero leaves
            // the field null without consuming anything more.
            val duration = if (parcel.readInt() != 0) parcel.readLong() else null
            val endTime = if (parcel.readInt() != 0) parcel.readLong() else null
            // readString returns null when null was written, which mirrors the write side.
            val endLocation = parcel.readString()
            val endLatitude = if (parcel.readInt() != 0) parcel.readDouble() else null
            val endLongitude = if (parcel.readInt() != 0) parcel.readDouble() else null
            val endTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null
            val mileage = if (parcel.readInt() != 0) parcel.readDouble() else null
            val power = if (parcel.readInt() != 0) parcel.readDouble() else null
            val speed = if (parcel.readInt() != 0) parcel.readDouble() else null
            val startTime = if (parcel.readInt() != 0) parcel.readLong() else null
            val startLocation = parcel.readString()
            val startLatitude = if (parcel.readInt() != 0) parcel.readDouble() else null
            val startLongitude = if (parcel.readInt() != 0) parcel.readDouble() else null
            val startTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null
            // Stays null when the flag is 0. An empty list written with flag 1 and size 0 comes
            // back as an empty list, not null.
            var tracks: ArrayList<Track>? = null
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                tracks = ArrayList(size)
                // Counts down the stored size, reading one Track per pass in the order they were
                // written.
                while (size != 0) {
                    tracks.add(Track.CREATOR.createFromParcel(parcel))
                    size--
                }
            }
            return PositionDetailResult(
                duration, endTime, endLocation, endLatitude, endLongitude, endTimestamp, mileage, power,
                speed, startTime, startLocation, startLatitude, startLongitude, startTimestamp, tracks
            )
        }

        /**
         * Parcel uses this to allocate typed arrays, whose slots start as null.
         */
        override fun newArray(size: Int): Array<PositionDetailResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PositionDetailResult> = Creator()
    }
}
