package com.elremex.podcast.main;

import a.a.d.d;

import android.content.Context;

import b.d_2;

import com.elremex.podcast.PodcastApplication;
import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.utils.data.DataDefKt;

/**
 * Starts a data download only when the server reports a newer version. It passes that version and
 * the server's md5 along.
 */
@d_2
final class VersionCheckListener<T> implements d<PodcastProtos.GetServerVersionResponse> {
  public static final VersionCheckListener instance = new VersionCheckListener();

  @Override
  public final void a(PodcastProtos.GetServerVersionResponse response) {
    b.f.b.d.a(response, "response");
    if(response.getHasNew()) {
      Context context = PodcastApplication.Companion.getAppContext();
      int newVersion = response.getNewVersion();
      String md5 = response.getMd5();
      b.f.b.d.a(md5, "response.md5");
      DataDefKt.downloadNewData(context, newVersion, md5);
    }
  }

  VersionCheckListener() {
  }
}
