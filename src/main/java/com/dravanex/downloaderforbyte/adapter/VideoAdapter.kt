/*
 * Shows paged history records as rows and reports every tap on a row to a HistoryEvent owner. Rows
 * come from a PagedList, and DIFF_CALLBACK lets the adapter tell moved rows from changed ones when
 * a new list arrives. Each bind sets the title, loads the thumbnail with Glide and wires four
 * listeners to the bound Video.
 */
package com.dravanex.downloaderforbyte.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravanex.downloaderforbyte.R
import com.dravanex.downloaderforbyte.entity.Video

class VideoAdapter(val context: Context, val historyEvent: HistoryEvent) :
    PagedListAdapter<Video, VideoAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem can return null while its page is still loading; the row is then left untouched
        // until it is bound again.
        val video = getItem(position) ?: return
        holder.titleTextView.text = video.title
        Glide.with(context).load(video.thumbnail).into(holder.thumbnailImageView)
        // Listeners are reset on every bind, so a recycled row always reports the Video it
        // currently shows.
        holder.itemView.setOnClickListener { historyEvent.historyClick(video) }
        holder.menuButton.setOnClickListener { historyEvent.historyMenu(it, video) }
        holder.deleteButton.setOnClickListener { historyEvent.historyDelete(video) }
        holder.infoButton.setOnClickListener { historyEvent.historyInfo(video) }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleTextView: TextView = v.findViewById(R.id.title)
        val thumbnailImageView: ImageView = v.findViewById(R.id.thumbnail)
        val menuButton: View = v.findViewById(R.id.menu)
        val deleteButton: View = v.findViewById(R.id.delete)
        val infoButton: View = v.findViewById(R.id.info)
    }

    interface HistoryEvent {
        fun historyClick(video: Video)
        fun historyMenu(v: View, video: Video)
        fun historyDelete(video: Video)
        fun historyInfo(video: Video)
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Video>() {
            // Rows match by id; contents are compared with the data class ==, which covers only
            // constructor properties.
            override fun areItemsTheSame(oldItem: Video, newItem: Video) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Video, newItem: Video) = oldItem == newItem
        }
    }
}
