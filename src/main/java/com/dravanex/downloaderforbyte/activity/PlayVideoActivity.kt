/*
 * Plays the file named by the path extra: a VideoView fills the whole screen, gets media controls
 * and starts playing as soon as the activity is created.
 */
package com.dravanex.downloaderforbyte.activity

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

class PlayVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra("path"))
        videoView.start()
    }
}
