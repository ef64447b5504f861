/*
 * Lists unfinished downloads and lets the user pause or resume all of them, or clear them through
 * a dialog. onCreate sets the label, builds the adapter and then loads the rows with
 * DownloadsLoader. Later changes arrive as events: 30004 and 30005 refresh the pause/resume label,
 * while 30006 and 30007 remove a list of downloads or a single one from the adapter.
 */
package com.elremex.podcast.download

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.RelativeLayout
import android.widget.TextView

import io.reactivex.functions.Consumer

import com.elremex.materialiconlib.MaterialIconView
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.adapter.DownloadItemHolder
import com.elremex.podcast.adapter.DownloadingAdapter
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils

class DownloadingActivity: BaseActivity() {
    init {
        messages.add(30004)
        messages.add(30005)
        messages.add(30006)
        messages.add(30007)
    }


    lateinit var adapter:DownloadingAdapter


    override fun onEvent(eventId: Int, data: Any?) {
        when(eventId){
            // Both events only refresh the label, which is recomputed from DownloadUtils rather
            // than from the event data.
            30004,30005->updateStopAllLabel()
            30006->showDownloads(data as List<DownloadEntity>)

            // A single entity is wrapped in a one-item list so it takes the same removal path.
            30007->showDownloads(listOf(data as DownloadEntity))
        }
    }


    private fun showDownloads(downloads: List<DownloadEntity>){

        adapter.removeDownloads(downloads)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_downloading)

        findViewById<MaterialIconView>(R.id.btn_back).setOnClickListener{finish()}


        updateStopAllLabel()

        findViewById<RelativeLayout>(R.id.btn_stop_all).setOnClickListener (StopAllClickListener)

        adapter = DownloadingAdapter(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RelativeLayout>(R.id.btn_clear_download).setOnClickListener{
            DownloadUtils.showDeleteDownloadingDialog(this,adapter.downloads)
        }

        // Runs after the adapter is assigned, since the loaded result is handed to
        // adapter.setDownloads.
        loadDownloads()
    }





    private fun loadDownloads() {



        // DownloadsLoader is the supplier; on failure ErrorIgnoringConsumer swallows the error and
        // the adapter is left unchanged.
        AppUtils.fromSupplierAsync(DownloadsLoader)
                .subscribe(Consumer<List<DownloadEntity>> { adapter.setDownloads(it) },ErrorIgnoringConsumer)
    }



    private fun updateStopAllLabel(){
        // The label names the action a tap would take, so with no task running it offers Resume
        // All, the same check StopAllClickListener uses.
        if(DownloadUtils.isNoTaskRunning()){

            findViewById<MaterialIconView>(R.id.icon_stop_all).setIcon(MaterialIcon.download_resume_all)
            findViewById<TextView>(R.id.txt_stop_all).text = "Resume All"

        }else{
            findViewById<MaterialIconView>(R.id.icon_stop_all).setIcon(MaterialIcon.download_pause_all)
            findViewById<TextView>(R.id.txt_stop_all).text = "Pause All"
        }
    }







    override fun onDestroy() {
        super.onDestroy()

        // Visits only the attached rows, and no children gives the empty range 0..-1; each
        // DownloadItemHolder unregisters its events.
        for (index in 0..findViewById<RecyclerView>(R.id.recycler).childCount - 1) {
            val view = findViewById<RecyclerView>(R.id.recycler).getChildAt(index)
            if (view != null) {
                val holder = findViewById<RecyclerView>(R.id.recycler).getChildViewHolder(view)
                if (holder is DownloadItemHolder) {
                    holder.unregisterEvents()
                }
            }
        }

    }
}
