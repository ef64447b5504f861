/*
 * Opens the delete-download dialog for this row's download when its delete button is tapped,
 * passing the entity as a single-item list.
 */
package com.elremex.podcast.adapter

import android.view.View
import com.elremex.podcast.database.DownloadEntity
import com.elremex.podcast.utils.DownloadUtils

internal class DeleteClickListener(private val download: DownloadEntity, private val holder: DownloadItemHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        DownloadUtils.showDeleteDownloadingDialog(holder.activity, listOf(download))
    }
}
