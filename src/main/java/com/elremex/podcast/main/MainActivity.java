/*
 * Home screen. onCreate stores the screen size, wires the navigation buttons, asks for storage
 * permission and starts loadCategoryContent. That method sends one list of recommended item ids
 * per category and, on success, builds a MainCategoryView per result in category order, with a
 * banner after the first. touchEnabled starts false, so the screen ignores touches until the query
 * succeeds or fails; on failure a retry button runs the same load again. A rate dialog is shown on
 * create when preferences allow, or is deferred from onStop to the next onResume. Unread
 * subscribed episodes trigger one notification per activity instance.
 */
package com.elremex.podcast.main;

import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.api.QueryItemApi;
import com.elremex.podcast.category.CategoryIndexActivity;
import com.elremex.podcast.category.CategoryMoreActivity;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.database.Episode;
import com.elremex.podcast.download.DownloadMainActivity;
import com.elremex.podcast.history.HistoryActivity;
import com.elremex.podcast.search.SearchActivity;
import com.elremex.podcast.settings.SettingsActivity;
import com.elremex.podcast.subscription.SubscribedActivity;
import com.elremex.podcast.subscription.SubscriptionManager;
import com.elremex.podcast.utils.AppConfig;
import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.FlurryHelper;
import com.elremex.podcast.utils.permission.PermissionCallback;
import com.elremex.podcast.utils.data.DataDefKt;
import com.elremex.podcast.utils.data.PodcastCategoryData;
import com.elremex.podcast.utils.data.PodcastItemData;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 主 Activity
 *
 */
public final class MainActivity extends BaseActivity implements SearchView.OnQueryTextListener, PermissionCallback {
  /**
   * Lazily created map from view id to the View found for it; filled only by findCachedView.
   */
  private HashMap viewCache;
  /**
   * True until unread episodes are first found; cleared then, so the new-episode notification
   * fires at most once per activity instance.
   */
  private boolean subscribeCheckPending = true;
  /**
   * Starts false, so every touch is swallowed until the success or error callback in
   * loadCategoryContent turns it on.
   */
  private boolean touchEnabled;
  /**
   * Set in onStop when the rate dialog should appear on return; onResume shows the dialog and
   * clears the flag.
   */
  private boolean rateDialogPending;

  public MainActivity() {
    // listen for event 40007 to re-check subscriptions
    getMessages().add(Integer.valueOf(40007));
  }

  /**
   * Builds a default AdRequest and attaches an AdLoadListener that holds the banner container,
   * which is made visible once the ad loads.
   */
  private final void loadBannerAd(View view, AdView adView) {
    AdRequest adRequest = (new AdRequest.Builder()).build();
    adView.loadAd(adRequest);
    adView.setAdListener(new AdLoadListener(view));
  }

  /**
   * Static bridges through which the anonymous listeners below reach the private methods.
   */
  public static final void refreshContent(MainActivity activity) {
    activity.loadCategoryContent();
  }

  public static final void loadBannerAdInto(MainActivity activity, View view, AdView adView) {
    activity.loadBannerAd(view, adView);
  }

  /**
   * && binds tighter than ||. A count of 0 shows the dialog at once, and counts 1 and 2 show it
   * only once the stored rate time has passed; any other count returns false. Example: count 2
   * with the current time before getRateTime gives false. Returns true only when the dialog was
   * shown.
   */
  private final boolean maybeShowRateDialog() {
    if(AppPrefs.isShowRate()) {
      int count = AppPrefs.getShowCount();
      if(count == 0 || (count == 1 || count == 2) && System.currentTimeMillis() >= AppPrefs.getRateTime()) {
        AppUtils.showRateDialog((Context)this);
        return true;
      }
    }

    return false;
  }

  /**
   * An empty unread list leaves the flag set, so a later call can still notify. The notification
   * carries the last unread episode and is sent only if notifications are enabled, but the flag is
   * cleared either way.
   */
  private final void checkSubscriptionPrompt() {
    List unread = SubscriptionManager.INSTANCE.getUnreadEpisodes();
    if(!unread.isEmpty() && subscribeCheckPending) {
      if(AppPrefs.isNotifications()) {
        AppUtils.showNewEpisodeNotification((Context)this, (Episode)kotlin.collections.CollectionsKt.last(unread));
      }

      subscribeCheckPending = false;
    }

  }

  /**
   * Builds one id list per category, in getCategoryDataList order. Example: two categories with
   * recommended ids [1, 2] and [3] produce the request [[1, 2], [3]].
   */
  private final void loadCategoryContent() {
    ArrayList queryRequestList = new ArrayList();
    Iterator categoryIterator = DataDefKt.getCategoryDataList().iterator();

    while(categoryIterator.hasNext()) {
      PodcastCategoryData category = (PodcastCategoryData)categoryIterator.next();
      List recommendList = DataDefKt.getPodcastItemRecommendDataList(category.getId());
      ArrayList recommendIds = new ArrayList();
      Iterator itemIterator = recommendList.iterator();

      while(itemIterator.hasNext()) {
        PodcastItemData item = (PodcastItemData)itemIterator.next();
        recommendIds.add(Long.valueOf(item.getId()));
      }

      List recommendIds1 = (List)recommendIds;
      PodcastProtos.ListLong itemsList = PodcastProtos.ListLong.newBuilder().addAllValues((Iterable)recommendIds1).build();
      queryRequestList.add(itemsList);
    }

    // The success callback pairs result i with category i, so results must come back in request
    // order. Both callbacks hide the spinner and re-enable touch.
    io.reactivex.disposables.Disposable subscription = QueryItemApi.queryItems(queryRequestList).subscribe((Consumer)(new Consumer<PodcastProtos.QueryItemResponse>() {
      @Override
      public final void accept(PodcastProtos.QueryItemResponse item) {
        ProgressBar progress_view = (ProgressBar)MainActivity.this.findCachedView(R.id.progress_view);
        Intrinsics.checkExpressionValueIsNotNull(progress_view, "progress_view");
        progress_view.setVisibility(View.GONE);
        FrameLayout btn_retry = (FrameLayout)MainActivity.this.findCachedView(R.id.btn_retry);
        Intrinsics.checkExpressionValueIsNotNull(btn_retry, "btn_retry");
        btn_retry.setVisibility(View.GONE);
        MainActivity.this.setTouchEnabled(true);

        try {
          Intrinsics.checkExpressionValueIsNotNull(item, "it");
          List results = item.getResultList();
          Intrinsics.checkExpressionValueIsNotNull(results, "it.resultList");
          int nextIndex = 0;
          Iterator resultIterator = ((Iterable)results).iterator();

          while(resultIterator.hasNext()) {
            Object element = resultIterator.next();
            int index = nextIndex++;
            // index can only be negative if the counter overflowed int.
            if(index < 0) {
              kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            String json = (String)element;
            // Each result is a JSON array parsed into PodcastData. A parse error, or more results
            // than categories (so get(index) throws), jumps to the catch: views already added stay
            // and the remaining results are skipped.
            List podcasts = com.alibaba.fastjson.JSON.parseArray(json, PodcastData.class);
            MainCategoryView categoryView = new MainCategoryView((Context)MainActivity.this, podcasts, DataDefKt.getCategoryDataList().get(index));
            categoryView.createView((Context)MainActivity.this, (ViewGroup)((LinearLayout)MainActivity.this.findCachedView(R.id.category_container)));
            // The banner goes right after the first category's view, so it sits between the first
            // and second categories.
            if(index == 0) {
              // Inflated with attachToRoot false so the container supplies its layout params, then
              // added explicitly.
              View banner_container = MainActivity.this.getLayoutInflater().inflate(R.layout.layout_banner, (ViewGroup)((LinearLayout)MainActivity.this.findCachedView(R.id.category_container)), false);
              ((LinearLayout)MainActivity.this.findCachedView(R.id.category_container)).addView(banner_container);
              View adView = banner_container.findViewById(R.id.adView);
              Intrinsics.checkExpressionValueIsNotNull(adView, "banner_container.findViewById(R.id.adView)");
              AdView bannerAdView = (AdView)adView;
              MainActivity activity = MainActivity.this;
              Intrinsics.checkExpressionValueIsNotNull(banner_container, "banner_container");
              MainActivity.loadBannerAdInto(activity, banner_container, bannerAdView);
            }
          }
        } catch (Exception ignored) {
          ;
        }

      }
    }), (Consumer)(new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable it) {
        ProgressBar progress_view = (ProgressBar)MainActivity.this.findCachedView(R.id.progress_view);
        Intrinsics.checkExpressionValueIsNotNull(progress_view, "progress_view");
        progress_view.setVisibility(View.GONE);
        FrameLayout btn_retry = (FrameLayout)MainActivity.this.findCachedView(R.id.btn_retry);
        Intrinsics.checkExpressionValueIsNotNull(btn_retry, "btn_retry");
        // Shows the retry button so the user can run the query again; the error message is logged.
        btn_retry.setVisibility(View.VISIBLE);
        MainActivity.this.setTouchEnabled(true);
        AppUtils.logMessage("onerror " + it.getMessage());
      }
    }));
    // The subscription is handed to BaseActivity's disposable collection.
    this.getDisposables().add(subscription);
  }

  @Override
  public void onEvent(int eventId, Object data) {
    // Reacts to the event registered in the constructor; all other ids are ignored.
    if(eventId == 40007) {
      this.checkSubscriptionPrompt();
    }

  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Does nothing else with the query; returning true marks the submit as handled.
    Intrinsics.checkParameterIsNotNull(query, "query");
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }

  /**
   * The first lookup of an id calls findViewById and stores the result, and later lookups return
   * the stored view. A null result is stored too, so a missing id is searched again on each call.
   */
  @Override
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

  public final void setTouchEnabled(boolean enabled) {
    this.touchEnabled = enabled;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // When touch is disabled, returns false without calling super, so no view receives the event.
    return this.touchEnabled?super.dispatchTouchEvent(ev):false;
  }

  @Override
  public void onPermissionGranted() {
    AppUtils.logMessage("permissionGranted");
  }

  @Override
  public void onPermissionRefused() {
    AppUtils.logMessage("permission refused");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_main);
    FlurryHelper.startFlurry((Context)this);
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager windowManager = this.getWindowManager();
    Intrinsics.checkExpressionValueIsNotNull(windowManager, "windowManager");
    windowManager.getDefaultDisplay().getMetrics(metrics);
    AppUtils.logMessage("dpi " + metrics.density + " " + metrics.densityDpi);
    // Screen size in pixels is stored in AppConfig for use elsewhere.
    AppConfig.setScreenWidth(metrics.widthPixels);
    AppConfig.setScreenHeight(metrics.heightPixels);
    ((MaterialIconView)this.findCachedView(R.id.btn_history)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MainActivity.this.startActivity(new Intent((Context)MainActivity.this, HistoryActivity.class));
      }
    }));
    ((MaterialIconView)this.findCachedView(R.id.btn_setting)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MainActivity.this.startActivity(new Intent((Context)MainActivity.this, SettingsActivity.class));
      }
    }));
    ((RelativeLayout)this.findCachedView(R.id.btn_search)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MainActivity.this.startActivity(new Intent((Context)MainActivity.this, SearchActivity.class));
        FlurryHelper.trackFirstUse("Main", "Search");
      }
    }));
    ((RelativeLayout)this.findCachedView(R.id.btn_subscribe)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MainActivity.this.startActivity(new Intent((Context)MainActivity.this, SubscribedActivity.class));
        FlurryHelper.trackFirstUse("Main", "Subscribe");
      }
    }));
    ((LinearLayout)this.findCachedView(R.id.btn_category)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MainActivity.this.startActivity(new Intent((Context)MainActivity.this, CategoryIndexActivity.class));
        FlurryHelper.trackFirstUse("Main", "Category");
      }
    }));
    ((LinearLayout)this.findCachedView(R.id.btn_download)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        MainActivity.this.startActivity(new Intent((Context)MainActivity.this, DownloadMainActivity.class));
        FlurryHelper.trackFirstUse("Main", "Download");
      }
    }));
    ((LinearLayout)this.findCachedView(R.id.btn_audiobooks)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Collects the ids of every item in the audiobooks category and sends them as a
        // Serializable ArrayList under "podcast_array", with the category id under
        // "category_type".
        List itemPodcastList = DataDefKt.getPodcastItemAllDataList(AppConfig.getAudioBooksCategoryId());
        ArrayList itemIds = new ArrayList();
        Iterator itemIterator = itemPodcastList.iterator();

        while(itemIterator.hasNext()) {
          PodcastItemData item = (PodcastItemData)itemIterator.next();
          itemIds.add(Long.valueOf(item.getId()));
        }

        Intent intent = new Intent((Context)MainActivity.this, CategoryMoreActivity.class);
        intent.putExtra("category_type", AppConfig.getAudioBooksCategoryId());
        intent.putExtra("podcast_array", (Serializable)itemIds);
        MainActivity.this.startActivity(intent);
        FlurryHelper.trackFirstUse("Main", "AudioBooks");
      }
    }));
    ((FrameLayout)this.findCachedView(R.id.btn_retry)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Shows the spinner, hides retry and runs the load again; touch is still enabled from the
        // error callback.
        ProgressBar progress_view = (ProgressBar)MainActivity.this.findCachedView(R.id.progress_view);
        Intrinsics.checkExpressionValueIsNotNull(progress_view, "progress_view");
        progress_view.setVisibility(View.VISIBLE);
        FrameLayout btn_retry = (FrameLayout)MainActivity.this.findCachedView(R.id.btn_retry);
        Intrinsics.checkExpressionValueIsNotNull(btn_retry, "btn_retry");
        btn_retry.setVisibility(View.GONE);
        MainActivity.refreshContent(MainActivity.this);
      }
    }));
    // The permission result comes back through onPermissionGranted or onPermissionRefused, which
    // only log it.
    AppUtils.requestStoragePermission((Activity)this, (PermissionCallback)this);
    this.loadCategoryContent();
    // Passes false to setUiActive when the rate dialog was shown.
    this.setUiActive(!this.maybeShowRateDialog());
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.checkSubscriptionPrompt();
    // Shows the dialog deferred by onStop once, then clears the flag so later resumes skip it.
    if(this.rateDialogPending) {
      AppUtils.showRateDialog((Context)this);
      this.rateDialogPending = false;
    }

  }

  @Override
  protected void onStop() {
    super.onStop();
    // Defers the rate dialog only when the whole app has left the foreground, rating is still
    // allowed and it has never been shown.
    if(!AppUtils.isAppInForeground() && AppPrefs.isShowRate() && AppPrefs.getShowCount() == 0) {
      this.rateDialogPending = true;
      this.setUiActive(false);
    }

  }
}
