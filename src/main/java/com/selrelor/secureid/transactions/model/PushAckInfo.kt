/*
 * Holds a push acknowledgement result and lets it travel between Android components as a
 * Parcelable. writeToParcel writes the four fields in a fixed order: a byte, two strings, then a
 * byte. The Parcel constructor, reached through CREATOR, reads them back in that same order, so
 * the two must always change together.
 */
package com.selrelor.secureid.transactions.model

import android.os.Parcel
import android.os.Parcelable

data class PushAckInfo(val success: Boolean, val status: String, val msg: String, val action: Boolean) :
    Parcelable {
    /**
     * Booleans come back from bytes, where any non-zero value means true. A null string reads back
     * as the text "null" through toString().
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (success) 1 else 0)
        parcel.writeString(status)
        parcel.writeString(msg)
        parcel.writeByte(if (action) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushAckInfo> {
        override fun createFromParcel(parcel: Parcel): PushAckInfo {
            return PushAckInfo(parcel)
        }

        override fun newArray(size: Int): Array<PushAckInfo?> {
            return arrayOfNulls(size)
        }
    }
}
