/*
 * Holds a paged LiveData list of videos from VideoRepository and passes insert, update and delete
 * straight to that same repository.
 */
package com.dravanex.downloaderforbyte.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.dravanex.downloaderforbyte.entity.Video
import com.dravanex.downloaderforbyte.repository.VideoRepository

class VideoViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: VideoRepository = VideoRepository(application)

    /**
     * Fetched once when the view model is built, so allPaging always hands out this one LiveData.
     */
    private val allVideo: LiveData<PagedList<Video>> = repository.getAll()

    val allPaging: LiveData<PagedList<Video>>
        get() = allVideo

    fun insert(video: Video) {
        repository.insert(video)
    }

    fun update(video: Video) {
        repository.update(video)
    }

    fun delete(video: Video) {
        repository.delete(video)
    }
}
