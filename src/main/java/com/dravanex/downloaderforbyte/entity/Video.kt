/*
 * Room entity for the "history" table, one row per saved item. It is Serializable so it can go
 * into an Intent or Bundle.
 */
package com.dravanex.downloaderforbyte.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "history")
data class Video(
    var title: String, var description: String, var web_url:
    String, var thumbnail: String, var url: String,
    var download_time: Long, var path: String, var type: Int
) :
    Serializable {
    /**
     * Because id is declared in the body, it is left out of equals, hashCode, copy and toString.
     * With the value 0, Room assigns a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    companion object {

        const val VIDEO = 1

        const val SOUND = 2

    }
}
