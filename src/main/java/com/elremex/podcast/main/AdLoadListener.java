package com.elremex.podcast.main;

import android.view.View;

import b.d_2;

import com.google.android.gms.ads.a_2;

/**
 * Makes the banner container visible in a(); the other callbacks do nothing.
 */
@d_2
public final class AdLoadListener extends a_2 {
  final View view;

  AdLoadListener(View view) {
    this.view = view;
  }

  @Override
  public void a() {
    try {
      this.view.setVisibility(0);
    } catch (Exception ignored) {
      ;
    }

  }

  @Override
  public void b() {
  }

  @Override
  public void a(int errorCode) {
  }

  @Override
  public void c() {
  }

  @Override
  public void d() {
  }
}
