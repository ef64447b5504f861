/*
 * Reads a podcast's episodes and downloads from DatabaseHelper and keeps only the episodes whose
 * episodeId no download refers to, highest id first. invoke wraps loadUndownloaded as a Function0
 * so BatchDownloadActivity can run it through AppUtils.fromSupplierAsync.
 */
package com.elremex.podcast.download;

import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.Download;
import com.elremex.podcast.database.Episode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Loads the podcast's episodes that have no download yet
@Metadata
final class UndownloadedEpisodesLoader extends Lambda implements Function0 {
    final long podcastId;

    UndownloadedEpisodesLoader(long podcastId) {
        super(0);
        this.podcastId = podcastId;
    }

    public final List<Episode> loadUndownloaded() {
        List episodesByPodcast = DatabaseHelper.getInstance().getEpisodesByPodcast(this.podcastId);
        List<Download> downloadsByPodcast = DatabaseHelper.getInstance().getDownloadsByPodcast(this.podcastId);
        // Holds the episode id of every download for the podcast, complete or not, so an episode
        // with any download record is left out.
        HashSet hashSet = new HashSet();
        for (Download download : downloadsByPodcast) {
            hashSet.add(download.episodeId);
        }
        Intrinsics.checkExpressionValueIsNotNull(episodesByPodcast, "episodeEntityList");
        Iterable<Episode> iterable = episodesByPodcast;
        Collection arrayList = new ArrayList();
        for (Episode episode : iterable) {
            if (!hashSet.contains(episode.episodeId)) {
                arrayList.add(episode);
            }
        }
        episodesByPodcast = CollectionsKt.toMutableList(arrayList);
        // Episodes 5, 8 and 9 with a download for 8 give 9 then 5; lists of zero or one episode
        // skip the sort.
        if (episodesByPodcast.size() > 1) {
            CollectionsKt.sortWith(episodesByPodcast, new EpisodeIdComparator());
        }
        return episodesByPodcast;
    }

    @Override
    public Object invoke() {
        return loadUndownloaded();
    }
}
