/*
 * Builds the data for the downloads screen in one pass over DatabaseHelper.getAllDownloads. Each
 * complete download is folded into its podcast's PodcastEntity, which is fetched once per podcast
 * id and kept in a map; the fold adds to its downloadCount, downloadedSize, lastIndex and
 * downloads list. Each incomplete download only raises a counter. loadDownloadGroups returns the
 * map's podcasts with that counter, and invoke exposes the same call as a Function0 so
 * AppUtils.fromSupplierAsync can run it.
 */
package com.elremex.podcast.download;

import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Download;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.AppUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Groups completed downloads by podcast and counts the unfinished ones
@Metadata
final class DownloadGroupsLoader extends Lambda implements Function0 {
    public static final DownloadGroupsLoader INSTANCE = new DownloadGroupsLoader();

    DownloadGroupsLoader() {
        super(0);
    }

    public final Pair<List<PodcastEntity>, Integer> loadDownloadGroups() {
        DatabaseHelper instance = DatabaseHelper.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "DatabaseHelper.getInstance()");
        List<Download> allDownloads = instance.getAllDownloads();
        AppUtils.logMessage("download main size " + allDownloads.size());
        // Keyed by podcastId. Only podcasts the database returns are stored, so a missing podcast
        // is fetched again for each of its downloads, and those downloads are left out of every
        // total.
        Map hashMap = new HashMap();
        int unfinishedCount = 0;
        int position = 0;
        Intrinsics.checkExpressionValueIsNotNull(allDownloads, "downloads");
        for (Download download : allDownloads) {
            if (download.complete) {
                PodcastEntity podcastEntity;
                if (hashMap.containsKey(download.podcastId)) {
                    podcastEntity = (PodcastEntity) hashMap.get(download.podcastId);
                } else {
                    podcastEntity = DatabaseHelper.getInstance().getPodcast(download.podcastId);
                    if (podcastEntity != null) {
                        hashMap.put(download.podcastId, podcastEntity);
                    }
                }
                if (podcastEntity != null) {
                    podcastEntity.downloadCount++;
                    // Sums totalLength over the podcast's complete downloads, on top of whatever
                    // value the fetched entity already held.
                    podcastEntity.downloadedSize += download.totalLength;
                    // position counts every download, complete or not. The podcast keeps the position of
                    // its last complete one: complete downloads at 1 and 4 leave lastIndex 4.
                    podcastEntity.lastIndex = position;
                    podcastEntity.downloads.add(download);
                }
            } else {
                unfinishedCount++;
            }
            position++;
        }
        Collection values = hashMap.values();
        Intrinsics.checkExpressionValueIsNotNull(values, "downloadMap.values");
        // The list follows HashMap order, which carries no meaning; DownloadMainActivity sorts it
        // by lastIndex.
        return new Pair(CollectionsKt.toMutableList(values), Integer.valueOf(unfinishedCount));
    }

    @Override
    public Object invoke() {
        return loadDownloadGroups();
    }
}
