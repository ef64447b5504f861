package com.elremex.podcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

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
    private HashMap viewCache;
    private PlaybackController.ServiceBinding service;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ArrayList<Integer> messages = new ArrayList<>();
    private boolean uiActive;

    protected final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    protected final ArrayList<Integer> getMessages() {
        return this.messages;
    }

    public final void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            // let the layout draw behind the status bar and tint the bar itself
            getWindow().clearFlags(67108864);
            View decorView = getWindow().getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            decorView.setSystemUiVisibility(1280);
            getWindow().addFlags(Integer.MIN_VALUE);
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(ContextCompat.getColor((Context) this, R.color.color_black_mask));
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(67108864);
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
        Iterable<Integer> iterable = this.messages;
        for (Integer num : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(num, "message");
            ObserverRegistry.register(num.intValue(), (Observer) this);
        }
        this.service = PlaybackController.INSTANCE.bind((Context) this, (ServiceConnection) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaybackController.INSTANCE.unbind(this.service);
        this.service = (PlaybackController.ServiceBinding) null;
        Iterable<Integer> iterable = this.messages;
        for (Integer num : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(num, "message");
            ObserverRegistry.unregister(num, (Observer) this);
        }
        this.disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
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
        boolean z = this.uiActive;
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
        if (!AppUtils.isAppInForeground()) {
            AdManager.INSTANCE.setCanShowAd(true);
        }
    }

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
