/*
 * Keeps one Room database, byte.db, for the history and builds it on the first getInstance call.
 * @Synchronized stops concurrent first calls from building two; later calls return the same
 * instance, whatever context they pass.
 */
package com.dravanex.downloaderforbyte.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dravanex.downloaderforbyte.dao.VideoDao
import com.dravanex.downloaderforbyte.entity.Video

@Database(entities = [Video::class], version = 1, exportSchema = false)
abstract class ByteDatabase : RoomDatabase() {
    abstract fun historyDao(): VideoDao

    companion object {
        private var instance: ByteDatabase? = null

        @Synchronized
        fun getInstance(context: Context): ByteDatabase? {
            if (instance == null) {
                instance = Room.databaseBuilder(context, ByteDatabase::class.java, "byte.db").build()
            }
            return instance
        }
    }
}
