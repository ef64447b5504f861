/*
 * Base screen for the app: on create it subscribes the activity to every event id listed in
 * getMessages() through ObserverRegistry and binds it to the playback service through
 * PlaybackController, and on destroy it undoes both in the same way and disposes the shared
 * CompositeDisposable. Subclasses receive events by overriding onEvent and service callbacks by
 * overriding onServiceConnected and onServiceDisconnected, which are empty here. It also offers a
 * transparent status bar set-up, a lazily filled view lookup cache, permission-result forwarding
 * to PermissionUtils, and an onStop hook that re-enables ads when the app leaves the foreground.
 */
package com.elremex.podcast;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elremex.podcast.service.PlaybackController;
import com.elremex.podcast.utils.AdManager;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.ObserverRegistry;
import com.elremex.podcast.utils.Observer;
import com.elremex.podcast.utils.permission.PermissionUtils;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

@Metadata
public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection, Observer {
    /**
     * Created on first use by findCachedView; maps a view id to the last view found for it and is
     * never cleared while the activity lives.
     */
    private HashMap viewCache;
    private PlaybackController.ServiceBinding service;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Event ids this activity listens for; the same list drives both registration in onCreate and
     * unregistration in onDestroy, so ids added after onCreate are unregistered without ever
     * having been registered.
     */
    private final ArrayList<Integer> messages = new ArrayList<>();
    /**
     * Written by setUiActive and reset to false on every onResume.
     */
    private boolean uiActive;

    protected final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    protected final ArrayList<Integer> getMessages() {
        return this.messages;
    }

    public final void setTransparentStatusBar() {
        // On API 21 and up the content is laid out under the status bar and the bar is painted
        // with the mask colour; on 19 and 20 only the translucent flag is available; below 19
        // nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            // let the layout draw behind the status bar and tint the bar itself
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without this flag the window ignores the status bar colour set below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black_mask));
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public final void setUiActive(boolean active) {
        this.uiActive = active;
    }

    @Override
    public void onEvent(int eventId, Object data) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Subclasses must add their ids to getMessages() before calling super.onCreate, because
        // registration happens only here.
        Iterable<Integer> iterable = this.messages;
        for (Integer num : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(num, "message");
            ObserverRegistry.register(num.intValue(), (Observer) this);
        }
        // The activity itself is the ServiceConnection, so bind results arrive in the
        // onServiceConnected and onServiceDisconnected overrides below; the returned binding is
        // kept for onDestroy.
        this.service = PlaybackController.INSTANCE.bind(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored binding is handed back before the field is nulled, so each bind from onCreate
        // is matched by one unbind.
        PlaybackController.INSTANCE.unbind(this.service);
        this.service = (PlaybackController.ServiceBinding) null;
        Iterable<Integer> iterable = this.messages;
        for (Integer num : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(num, "message");
            ObserverRegistry.unregister(num, (Observer) this);
        }
        // dispose, unlike clear, leaves the container unusable: anything added to it afterwards is
        // disposed at once.
        this.disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // Each grant code is logged on its own line, e.g. two permissions give two log entries,
        // before the whole result goes to PermissionUtils.
        int length = grantResults.length;
        for (int i = 0; i < length; i++) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onRequestPermissionsResult ");
            stringBuilder.append(grantResults[i]);
            AppUtils.logMessage(stringBuilder.toString());
        }
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.uiActive = false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when AppUtils reports the whole app as no longer in the foreground, not merely this
        // activity stopping, is the AdManager told ads may be shown.
        if (!AppUtils.isAppInForeground()) {
            AdManager.INSTANCE.setCanShowAd(true);
        }
    }

    /**
     * A cached hit returns at once; a miss calls findViewById and stores the result, and since a
     * stored null reads back as a miss, ids not found are looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        view = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), view);
        return view;
    }
}
