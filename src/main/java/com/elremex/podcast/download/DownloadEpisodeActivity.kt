/*
 * Shows the downloaded episodes of one podcast and lets the user sort them or select and delete
 * them. The podcast id, title and episode id list come from the launching intent. onCreate wires
 * the buttons, then loads the episodes through AppUtils.fromSupplierAsync, gives each its file and
 * podcast, and hands the list to the adapter in descending id order. The edit-mode and sort flags
 * are mirrored into the adapter. The select-all checkbox, the delete button and onEvent keep the
 * checkbox and the adapter's selection in step through event 30001, and deleted episodes leave the
 * list only when event 30000 arrives.
 */
package com.elremex.podcast.download

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.functions.Consumer

import com.elremex.materialiconlib.MaterialIconView
import com.elremex.materialiconlib.MaterialIcons.MaterialIcon
import com.elremex.podcast.BaseActivity
import com.elremex.podcast.R
import com.elremex.podcast.adapter.DownloadEpisodeAdapter
import com.elremex.podcast.adapter.EpisodeEditHolder
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.database.EpisodeEntity
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.ObserverRegistry

class DownloadEpisodeActivity: BaseActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Starts false and only updateEditMode changes it; the loader passes its current value to
     * setEpisodes, so a mode entered during loading carries over.
     */
    var isEditMode = false
        private set
    /**
     * Starts true to match the descending order that EpisodeOrderComparator gives the loaded list;
     * only toggleSortOrder flips it.
     */
    var isSortDescending = true
        private set

    init {
        messages.add(30000)
        messages.add(30001)
    }


    lateinit var adapter: DownloadEpisodeAdapter

    private fun updateEditMode(editMode: Boolean) {
        isEditMode = editMode

        adapter.setEditMode(editMode)

        // INVISIBLE keeps the hidden buttons' layout space, while the edit panel uses GONE when
        // leaving edit mode so it takes no space at all.
        if (editMode) {
            findViewById<MaterialIconView>(R.id.btn_delete_all).visibility = View.INVISIBLE
            findViewById<MaterialIconView>(R.id.btn_sort).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_cancel).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.panel_edit).visibility = View.VISIBLE
        } else {
            findViewById<MaterialIconView>(R.id.btn_delete_all).visibility = View.VISIBLE
            findViewById<MaterialIconView>(R.id.btn_sort).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_cancel).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.panel_edit).visibility = View.GONE
        }
    }

    private fun toggleSortOrder() {
        isSortDescending = !isSortDescending
        adapter.sortEpisodes(isSortDescending)
    }

    override fun onEvent(eventId: Int, data: Any?) {

        when (eventId) {
            // episodes were deleted
            30000->{
                // After the adapter drops the deleted episodes, 30001 is raised so the checkbox
                // and delete button are recomputed for the smaller list.
                adapter.removeEpisodes(data as List<EpisodeEntity>)
                ObserverRegistry.notifyObservers(30001)
            }
            // selection changed
            30001->{

                if(adapter.isNoneSelected()){
                    // The listener is detached before isChecked is set, because a programmatic
                    // change also fires onCheckedChanged, which would call setAllSelected and
                    // overwrite the user's selection.
                    findViewById<CheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener(null)
                    findViewById<CheckBox>(R.id.select_all_checkbox).isChecked =false
                    findViewById<CheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener(this)
                    findViewById<TextView>(R.id.btn_delete).isEnabled = false
                }else{
                    if(adapter.isAllSelected()){
                        findViewById<CheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener(null)
                        findViewById<CheckBox>(R.id.select_all_checkbox).isChecked =true
                    }else{
                        findViewById<CheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener(null)
                        findViewById<CheckBox>(R.id.select_all_checkbox).isChecked =false
                    }
                    // Reattached in both branches once the checkbox matches the adapter; delete
                    // stays enabled while at least one episode is selected.
                    findViewById<CheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener(this)

                    findViewById<TextView>(R.id.btn_delete).isEnabled = true
                }

            }
        }
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, checked: Boolean) {
        // checked true selects every episode and false clears them all; onEvent detaches this
        // listener while it syncs the checkbox itself.
        adapter.setAllSelected(checked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_download_episode)

        // -1 marks a missing podcastId; that, a missing title or a missing id list makes onCreate
        // return before any view or the adapter is set up.
        val podcastId = intent.getLongExtra("podcastId", -1L)
        val podcastTitle = intent.getStringExtra("podcastTitle")

        val downloadList = intent.getIntegerArrayListExtra("downloadList")


        if(podcastId == -1L||podcastTitle==null||downloadList==null)return



        findViewById<TextView>(R.id.txt_title).text = podcastTitle

        findViewById<MaterialIconView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        adapter = DownloadEpisodeAdapter(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Must follow the adapter's creation, since updateEditMode passes the mode to the adapter;
        // the screen starts in browse mode.
        updateEditMode(false)

        findViewById<MaterialIconView>(R.id.btn_delete_all).setOnClickListener{updateEditMode(true)}
        findViewById<MaterialIconView>(R.id.btn_sort).setOnClickListener {
            toggleSortOrder()
            val iconId = if(isSortDescending) MaterialIcon.download_sort_down else MaterialIcon.download_sort_up

            findViewById<MaterialIconView>(R.id.btn_sort).setIcon(iconId)
        }
        findViewById<TextView>(R.id.txt_cancel).setOnClickListener{updateEditMode(false)}



        findViewById<CheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener(this)
        // A tap runs both listeners: the checkbox toggles first, firing onCheckedChanged, then
        // this click listener raises 30001 to refresh the delete button.
        findViewById<CheckBox>(R.id.select_all_checkbox).setOnClickListener (EditSelectAllClickListener)

        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            val episodes = adapter.getSelectedEpisodes()

            // The dialog gets the selected episodes; their rows are removed only when event 30000
            // arrives.
            DownloadUtils.showDeleteEpisodesDialog(this,episodes)
        }


        //load




        AppUtils.fromSupplierAsync({

            var podcast = DatabaseHelper.getInstance().getPodcast(podcastId)
            // Fetches only the episodes whose ids are in downloadList; all of them then share the
            // same podcast object.
            var episodes = DatabaseHelper.getInstance().getEpisodes(podcastId,downloadList)

            for(episode in episodes) {
                episode.file = DownloadUtils.getDownloadedFile(podcastId, episode.episodeId)
                episode.podcast = podcast
            }

            // Lists of zero or one entry need no sorting; longer lists become descending by
            // episode id, so ids 3, 9, 5 become 9, 5, 3.
            if(episodes.size > 1) {
                episodes.sortWith(EpisodeOrderComparator())
            }

            episodes
        }).subscribe(Consumer<List<EpisodeEntity>> {
            adapter.setEpisodes(it,isEditMode)
            if (!isSortDescending) adapter.sortEpisodes(false) // likewise a sort toggled during loading
        })




    }


    override fun onDestroy() {
        super.onDestroy()

        // Only attached child views are visited, and no children gives the empty range 0..-1; each
        // EpisodeEditHolder unregisters its events.
        for (index in 0..findViewById<RecyclerView>(R.id.recycler).childCount - 1) {
            val view = findViewById<RecyclerView>(R.id.recycler).getChildAt(index)
            if (view != null) {
                val holder = findViewById<RecyclerView>(R.id.recycler).getChildViewHolder(view)
                if (holder is EpisodeEditHolder) {
                    holder.unregisterEvents()
                }
            }
        }

    }

}
