/*
 * Carries the id, time, category and in-app flag of a transaction request across Android
 * components as a Parcelable. The Parcel constructor, used by CREATOR, reads the fields in the
 * order writeToParcel writes them: two longs, a string, then a byte for the flag.
 */
package com.selrelor.secureid.transactions.model

import android.os.Parcel
import android.os.Parcelable

/**
 * isInAppReq defaults to false when a caller omits it.
 */
data class TxnRequestInfo(val id: Long, val timeStamp: Long, val txnCategory: String, val isInAppReq: Boolean = false) :
    Parcelable {
    /**
     * A null category in the parcel makes the !! throw a NullPointerException. The flag reads as
     * true for any non-zero byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(timeStamp)
        parcel.writeString(txnCategory)
        parcel.writeByte(if (isInAppReq) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TxnRequestInfo> {
        override fun createFromParcel(parcel: Parcel): TxnRequestInfo {
            return TxnRequestInfo(parcel)
        }

        override fun newArray(size: Int): Array<TxnRequestInfo?> {
            return arrayOfNulls(size)
        }
    }
}
