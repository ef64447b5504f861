/*
 * Handles the server version reply that StartActivity requests. When the reply reports new data,
 * it passes the new version number and its md5 to DataDefKt.downloadNewData; otherwise it does
 * nothing.
 */
package com.elremex.podcast.main;

import io.reactivex.functions.Consumer;

import android.content.Context;

import com.elremex.podcast.PodcastApplication;
import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.utils.data.DataDefKt;

final class VersionCheckListener<T> implements Consumer<PodcastProtos.GetServerVersionResponse> {
  public static final VersionCheckListener instance = new VersionCheckListener();

  @Override
  public final void accept(PodcastProtos.GetServerVersionResponse response) {
    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(response, "response");
    if(response.getHasNew()) {
      // Uses the application context, since this shared instance is not tied to any activity.
      Context context = PodcastApplication.Companion.getAppContext();
      int newVersion = response.getNewVersion();
      String md5 = response.getMd5();
      kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(md5, "response.md5");
      DataDefKt.downloadNewData(context, newVersion, md5);
    }
  }

  VersionCheckListener() {
  }
}
