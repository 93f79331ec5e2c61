/*
 * Holds one download's state (failed, complete, progress, current size text and file path) so it
 * can travel through a Parcel. writeToParcel and CREATOR must use the same field order: two
 * booleans as ints, then progress, then the two strings.
 */
package com.dravanex.downloaderforbyte.entity

import android.os.Parcel
import android.os.Parcelable

class ResultDownload(
    var fail: Boolean,
    var complete: Boolean,
    var progress: Int,
    var currentDownloadSize: String,
    var path: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go in as 1 or 0. On reading, any nonzero value becomes true.
        parcel.writeInt(if (fail) 1 else 0)
        parcel.writeInt(if (complete) 1 else 0)
        parcel.writeInt(progress)
        parcel.writeString(currentDownloadSize)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultDownload> = object : Parcelable.Creator<ResultDownload> {
            override fun createFromParcel(parcel: Parcel): ResultDownload {
                return ResultDownload(
                    fail = parcel.readInt() != 0,
                    complete = parcel.readInt() != 0,
                    progress = parcel.readInt(),
                    currentDownloadSize = parcel.readString()!!,
                    path = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ResultDownload?> {
                return arrayOfNulls(size)
            }
        }
    }

}
