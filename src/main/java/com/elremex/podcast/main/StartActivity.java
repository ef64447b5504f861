/*
 * Splash screen that fades in the logo and opens the next screen once two independent paths have
 * finished. loadData sets dataReady after the local data has been initialised and a server version
 * check has started; a background wait plus a two-second delay sets timerFinished. Both paths call
 * openStartPage, and only the one that finishes second navigates, going to
 * RecommendSubscribeActivity on first open and to MainActivity otherwise. The activity is
 * registered as an observer for event 10006 from onCreate to onDestroy, but onEvent ignores every
 * event.
 */
package com.elremex.podcast.main;

import io.reactivex.functions.Consumer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import kotlin.Unit;

import com.elremex.podcast.PodcastApplication;
import com.elremex.podcast.R;
import com.elremex.podcast.api.ServerVersionRequest;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.Observer;
import com.elremex.podcast.utils.ObserverRegistry;
import com.elremex.podcast.utils.data.DataDefKt;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 启动 Activity
 *
 */
public final class StartActivity extends AppCompatActivity implements Observer {
  private HashMap viewCache;
  /**
   * Both flags must be true before openStartPage navigates; each is set by its own path.
   */
  private boolean timerFinished;
  private boolean dataReady;

  public static final void navigateWhenReady(StartActivity activity) {
    activity.openStartPage();
  }
  
  /**
   * With no podcast_item.bin, initData gets true and version 0 is sent, so any server version
   * counts as newer. If anything throws, the splash still navigates once the timer is done.
   */
  private final void loadData() {
    try {
      File oldItemFile = new File(this.getFilesDir(), "podcast_item.bin");
      DataDefKt.initData(PodcastApplication.Companion.getAppContext(), !oldItemFile.exists());
      // The version check runs asynchronously and dataReady is set without waiting for its reply;
      // its errors go to ErrorIgnoringListener.
      ServerVersionRequest.Companion.requestServerVersion(oldItemFile.exists()?AppPrefs.getServerVersion():0).subscribe((Consumer)VersionCheckListener.instance, (Consumer)ErrorIgnoringListener.instance);
    } catch (Exception e) {
      AppUtils.logMessage("open item file error, file not exists.");
    }
    this.dataReady = true;
    this.openStartPage();

  }

  private final void openStartPage() {
    // The first of the two calls returns without doing anything; the second starts the next
    // screen.
    if(this.dataReady && this.timerFinished) {
      this.startActivity(new Intent((Context)this, (Class)(AppPrefs.isFirstOpen()?RecommendSubscribeActivity.class:MainActivity.class)));
      // finish removes the splash from the back stack, so Back does not return to it.
      this.finish();
    }

  }

  @Override
  public void onEvent(int eventId, Object data) {
  }

  public final void setTimerFinished(boolean finished) {
    this.timerFinished = finished;
  }

  public View findCachedView(int viewId) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(Integer.valueOf(viewId));
    if(view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(Integer.valueOf(viewId), view);
    }

    return view;
  }

  public final void applyImmersiveStatusBar() {
    // On API 21+, content is laid out under the status bar and the bar is drawn with the mask
    // colour; on API 19–20 the bar is only made translucent; below 19 nothing changes.
    if(Build.VERSION.SDK_INT >= 21) {
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      Window window = this.getWindow();
      kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(window, "window");
      View decorView = window.getDecorView();
      kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_black_mask));
    } else if(Build.VERSION.SDK_INT >= 19) {
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_start);
    this.applyImmersiveStatusBar();
    AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
    animation.setDuration(500L);
    ((ImageView)this.findCachedView(R.id.img_logo)).startAnimation((Animation)animation);
    ObserverRegistry.register(10006, (Observer)this);
    // SplashWaiter blocks off the main thread until an ad is loaded or about 1 s has passed, and
    // delay then adds 2 s, so the timer finishes at least 2 s after the wait ends.
    AppUtils.fromSupplierAsync((kotlin.jvm.functions.Function0)SplashWaiter.instance).delay(2L, TimeUnit.SECONDS).subscribe((Consumer)(new Consumer<Unit>() {
      @Override
      public final void accept(Unit item) {
        StartActivity.this.setTimerFinished(true);
        StartActivity.navigateWhenReady(StartActivity.this);
      }
    }));
    // Runs synchronously on this thread after the timer starts, so either path may finish first.
    this.loadData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate.
    ObserverRegistry.unregister(10006, (Observer)this);
  }
}
