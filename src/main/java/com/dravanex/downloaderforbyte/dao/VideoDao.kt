/*
 * Room access to the history table: getAll pages rows with the newest download first, while
 * insert, delete and update each act on a single Video.
 */
package com.dravanex.downloaderforbyte.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dravanex.downloaderforbyte.entity.Video

@Dao
interface VideoDao {
    @Query("SELECT * FROM history ORDER BY download_time DESC")
    fun getAll(): DataSource.Factory<Int, Video>

    @Insert
    fun insertHistory(video: Video)

    @Delete
    fun deleteHistory(video: Video)

    @Update
    fun updateHistory(video: Video)
}
