/*
 * Exposes the stored Video rows as a live paged list and passes insert, update and delete to
 * background AsyncTasks. Each task uses the one VideoDao fetched in init. Delete also removes the
 * video's file from disk before removing its row.
 */
package com.dravanex.downloaderforbyte.repository

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dravanex.downloaderforbyte.dao.VideoDao
import com.dravanex.downloaderforbyte.database.ByteDatabase
import com.dravanex.downloaderforbyte.entity.Video
import java.io.File

class VideoRepository(application: Application) {

    private var videoDao: VideoDao
    private val all: LiveData<PagedList<Video>>

    init {
        // The !! asserts that the database instance is non-null, so a null makes construction
        // throw.
        val database = ByteDatabase.getInstance(application.applicationContext)
        videoDao = database!!.historyDao()
        // Built once here, so every getAll caller observes the same LiveData, which loads pages of
        // 10 items.
        all = LivePagedListBuilder(videoDao.getAll(), 10).build()
    }

    fun insert(video: Video) {
        InsertHistoryTask(videoDao).execute(video)
    }

    fun delete(video: Video) {
        DeleteHistoryTask(videoDao).execute(video)
    }

    fun update(video: Video) {
        UpdateVideoTask(videoDao).execute(video)
    }

    fun getAll(): LiveData<PagedList<Video>> {
        return all
    }

    private class DeleteHistoryTask(val dao: VideoDao) : AsyncTask<Video, Void, Unit>() {
        override fun doInBackground(vararg params: Video?) {
            // Only the first Video passed to execute is handled. Its file is removed first, and
            // the row is deleted whether or not the file existed.
            val path = params[0]!!.path
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            dao.deleteHistory(params[0]!!)
        }

    }

    private class UpdateVideoTask(var dao: VideoDao) : AsyncTask<Video, Void, Unit>() {

        override fun doInBackground(vararg params: Video?) {
            dao.updateHistory(params[0]!!)
        }

    }

    private class InsertHistoryTask(val dao: VideoDao) : AsyncTask<Video, Void, Unit>() {
        override fun doInBackground(vararg params: Video?) {
            dao.insertHistory(params[0]!!)
        }
    }
}
