/*
 * Shows the download history held by an activity-scoped VideoViewModel as a paged list, with an
 * empty-state layout and an optional banner ad. onCreateView inflates the layout and hands it to
 * initViews, which wires the adapter and starts observing allPaging. Each PagedList that arrives
 * is submitted to VideoAdapter, and then updateLayout toggles the empty state. The adapter reports
 * row actions back through the HistoryEvent callbacks: a tap plays the file or drops a record
 * whose file is gone, the popup menu copies, opens or shares the video, and delete asks for
 * confirmation first. Most handlers use context!! or activity!!, so they must run while the
 * fragment is attached.
 */
package com.dravanex.downloaderforbyte.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dravanex.downloaderforbyte.R
import com.dravanex.downloaderforbyte.activity.PlayVideoActivity
import com.dravanex.downloaderforbyte.adapter.VideoAdapter
import com.dravanex.downloaderforbyte.dialog.InfoDialog
import com.dravanex.downloaderforbyte.entity.Video
import com.dravanex.downloaderforbyte.util.ClipUtil
import com.dravanex.downloaderforbyte.util.SettingUtil
import com.dravanex.downloaderforbyte.viewmodel.VideoViewModel

import java.io.File

/**
 * Implements VideoAdapter.HistoryEvent and passes itself to the adapter, so row taps, menu
 * presses, delete and info requests all land in the overridden methods below.
 */
class HistoryFragment : Fragment(), VideoAdapter.HistoryEvent {
    /**
     * These lateinit fields are set only in initViews; reading any of them before onCreateView has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var videoViewModel: VideoViewModel
    lateinit var videoArr: ArrayList<Video>
    lateinit var emptyLayout: LinearLayout
    lateinit var adapter: VideoAdapter
    lateinit var adView: AdView
    lateinit var historyRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        initViews(view)
        return view
    }

    fun initViews(v: View) {
        emptyLayout = v.findViewById(R.id.empty_layout)
        historyRecyclerView = v.findViewById(R.id.history)
        adView = v.findViewById(R.id.adView)
        videoArr = ArrayList()
        // The adapter and layout manager are attached before observation starts, so the first
        // PagedList from the observer already has an adapter to go into.
        adapter = VideoAdapter(context!!, this)
        historyRecyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        historyRecyclerView.layoutManager = layoutManager

        // Scoping to activity!! rather than to this fragment returns the same VideoViewModel
        // instance to every fragment of the hosting activity, so they share one history source; it
        // throws if the fragment is detached.
        videoViewModel = ViewModelProviders.of(activity!!).get(VideoViewModel::class.java)

        val allVideoList = videoViewModel.allPaging
        // The view is the lifecycle owner here, so updates stop when this fragment's view is destroyed.
        allVideoList.observe(viewLifecycleOwner, object : Observer<PagedList<Video>> {
            override fun onChanged(t: PagedList<Video>?) {
                // t!! throws on a null list, while a non-null PagedList is handed to submitList
                // and the empty layout is then recomputed.
                Log.d(TAG, "Size : ${t!!.size}")
                adapter.submitList(t)
                updateLayout()
            }
        })

        //Ads
        if (!SettingUtil.isRemoveAds()) {
            // A banner request is built and loaded only when SettingUtil.isRemoveAds() is false;
            // otherwise the else branch sets the AdView to GONE, so it takes no layout space.
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            // Every callback only logs the ad event under TAG and changes no state.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d(TAG, "onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "onAdFailedToLoad : $errorCode")
                }

                override fun onAdOpened() {
                    Log.d(TAG, "onAdOpened")
                }

                override fun onAdClicked() {
                    Log.d(TAG, "onAdClicked")

                }

                override fun onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication")
                }

                override fun onAdClosed() {
                    Log.d(TAG, "onAdClosed")
                }
            }
        } else adView.visibility = View.GONE
    }

    fun updateLayout() {
        // Requires a submitted list: currentList stays null until the first onChanged, and this
        // would throw before then. The adapter diffs a new list in the background, so empty_layout
        // follows the latest list of the view model.
        Log.d(TAG, "Size history : ${adapter.currentList!!.size}")
        // empty_layout is visible only when the view model's current paged list has no rows: 0
        // items gives VISIBLE and 3 items gives GONE. value!! throws if the LiveData has never
        // been set.
        emptyLayout.visibility = if (videoViewModel.allPaging.value!!.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun historyClick(video: Video) {
        // If the file at video.path exists, PlayVideoActivity is started with that path in the
        // "path" extra; if not, a toast is shown and the record is deleted through the view model,
        // so entries without a file leave the history.
        val file = File(video.path)
        if (file.exists()) {
            val intent = Intent(activity!!, PlayVideoActivity::class.java)
            intent.putExtra("path", video.path)
            startActivity(intent)
        } else {
            Toast.makeText(context, R.string.not_found_video, Toast.LENGTH_SHORT).show()
            videoViewModel.delete(video)
        }
    }

    override fun historyMenu(v: View, video: Video) {
        val popupMenu = PopupMenu(context!!, v)
        popupMenu.menuInflater.inflate(R.menu.pop_up_history, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Every branch, and any unmatched item id, ends by returning true, which marks the
                // click as consumed.
                when (item!!.itemId) {
                    R.id.copy_link -> {
                        ClipUtil.setClipboard(context!!, video.web_url)
                        Toast.makeText(context!!, R.string.copied_to_clipboard, Toast.LENGTH_SHORT)
                            .show()
                    }

                    R.id.open_link -> {
                        // ACTION_VIEW on the parsed web_url lets the system pick an app for the
                        // link; startActivity throws ActivityNotFoundException if no app can
                        // handle it.
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(video.web_url)
                        startActivity(intent)
                    }

                    R.id.share -> {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        // getUriForFile needs a FileProvider declared with the authority
                        // packageName + ".provider" whose paths cover video.path, or it throws
                        // IllegalArgumentException. The read-grant flag below lets the receiving
                        // app open that content URI.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", File(video.path)))
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        if (video.type == Video.VIDEO)
                            intent.type = "video/*"
                        else
                            intent.type = "audio/*"
                        startActivity(intent)
                    }
                    R.id.show_folder -> {
                        // Only shows the stored path as a long toast; no folder or file is opened.
                        Toast.makeText(context!!, video.path, Toast.LENGTH_LONG).show()
                    }
                }
                return true
            }
        })
        popupMenu.show()
    }

    override fun historyDelete(video: Video) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(R.string.delete_video)
        builder.setNegativeButton(R.string.no, object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog!!.dismiss()
            }
        })

        // On "yes" the record is deleted via the view model and updateLayout runs right away; "no"
        // only dismisses the dialog and changes nothing.
        builder.setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                videoViewModel.delete(video)
                updateLayout()
            }
        })

        builder.show()
    }

    override fun historyInfo(video: Video) {
        InfoDialog(context!!, video).show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    fun updateHistory(arr: ArrayList<Video>) {
        // Clearing before addAll means repeated calls don't accumulate entries; the adapter is
        // then asked to rebind every row.
        videoArr.clear()
        videoArr.addAll(arr)
        adapter.notifyDataSetChanged()
    }

    companion object {
        const val TAG = "HistoryFragment"
        /**
         * No arguments are needed, because all state is built in onCreateView.
         */
        fun newInstance() = HistoryFragment()
    }
}
