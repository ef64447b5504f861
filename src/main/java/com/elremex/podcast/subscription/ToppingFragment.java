/*
 * Shows a bottom sheet of actions for one subscribed podcast: a topping toggle, unsubscribe, and a
 * dimmed backdrop that dismisses the sheet. setSubscription stores the podcast and labels the
 * topping button from its toppingTime, setting the topped flag that ToppingToggleTask later reads
 * and flips through the static accessors. show and hide start paired slide and fade animators
 * built in onViewCreated, and the root view is set GONE only when the slide-out ends. These
 * animators exist only if onViewCreated ran with an attached activity; otherwise show and hide
 * throw. View lookups are cached per id and cleared in onDestroyView.
 */
package com.elremex.podcast.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.api.UnsubscribeApi;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.FlurryHelper;

import java.util.HashMap;

@Metadata
public final class ToppingFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    /**
     * Duration in milliseconds shared by all four animators, so slide and fade stay in step.
     */
    private final long animDuration = 300;
    /**
     * The four animators stay null until onViewCreated builds them with an attached activity.
     */
    public ObjectAnimator fadeInAnimator;
    public ObjectAnimator fadeOutAnimator;
    public ObjectAnimator slideInAnimator;
    public ObjectAnimator slideOutAnimator;
    /**
     * Null until setSubscription is called; both action buttons do nothing while it is null.
     */
    private PodcastEntity subscription;
    /**
     * Mirrors toppingTime > 0 as of the last setSubscription, then is flipped by ToppingToggleTask
     * after each toggle without re-reading the podcast.
     */
    private boolean topped;
    private HashMap viewCache;
    private boolean visible;

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Static accessors let ToppingToggleTask, in the same package, read and flip the private flag.
     */
    public static final void setTopped(ToppingFragment fragment, boolean topped) {
        fragment.topped = topped;
    }

    public static final boolean isTopped(ToppingFragment fragment) {
        return fragment.topped;
    }

    /**
     * A toppingTime above zero sets topped and shows the untop label; zero or negative clears it
     * and shows top. With a null subscription, both label and flag keep their previous values. The
     * view must exist, or the lookup returns null and the check throws.
     */
    private final void updateTopButton() {
        PodcastEntity podcastEntity = this.subscription;
        if (podcastEntity != null) {
            TextView textView;
            int resourceId;
            if (podcastEntity.toppingTime > 0) {
                this.topped = true;
                textView = (TextView) findViewCached(R.id.txt_topping);
                Intrinsics.checkExpressionValueIsNotNull(textView, "txt_topping");
                resourceId = R.string.untop;
            } else {
                this.topped = false;
                textView = (TextView) findViewCached(R.id.txt_topping);
                Intrinsics.checkExpressionValueIsNotNull(textView, "txt_topping");
                resourceId = R.string.top;
            }
            textView.setText((CharSequence) getString(resourceId));
        }
    }

    /**
     * Returns null without caching while the fragment has no view. Once a root exists, each result
     * is stored, including null, so the cache must be cleared whenever the view hierarchy is
     * replaced.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final PodcastEntity getSubscription() {
        return this.subscription;
    }

    /**
     * Must be called after the view is created, since updateTopButton looks up txt_topping.
     */
    public final void setSubscription(PodcastEntity value) {
        this.subscription = value;
        updateTopButton();
    }

    /**
     * Does nothing when the fragment has no view. The root is made visible before the animators
     * start so the slide-in is seen, and the backdrop becomes clickable so a tap outside dismisses
     * the sheet.
     */
    public final void show() {
        View view = getView();
        if (view != null) {
            Intrinsics.checkExpressionValueIsNotNull(view, "it");
            view.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = this.slideInAnimator;
            if (objectAnimator == null) {
                Intrinsics.throwUninitializedPropertyAccessException("showTranslateAnim");
            }
            objectAnimator.start();
            objectAnimator = this.fadeInAnimator;
            if (objectAnimator == null) {
                Intrinsics.throwUninitializedPropertyAccessException("showAlphaAnim");
            }
            objectAnimator.start();
            View findViewCached = findViewCached(R.id.fade_view);
            Intrinsics.checkExpressionValueIsNotNull(findViewCached, "fade_view");
            findViewCached.setClickable(true);
            this.visible = true;
        }
    }

    /**
     * Unlike show, this method does not check for a view; fade_view must be found or the null
     * check throws. The root is hidden by the slide-out listener, not here, so the exit animation
     * stays visible.
     */
    public final void hide() {
        ObjectAnimator objectAnimator = this.slideOutAnimator;
        if (objectAnimator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hideTranslateAnim");
        }
        objectAnimator.start();
        objectAnimator = this.fadeOutAnimator;
        if (objectAnimator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hideAlphaAnim");
        }
        objectAnimator.start();
        View findViewCached = findViewCached(R.id.fade_view);
        Intrinsics.checkExpressionValueIsNotNull(findViewCached, "fade_view");
        // Turning clicks off keeps the fading backdrop from taking taps while the sheet is
        // leaving.
        findViewCached.setClickable(false);
        this.visible = false;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_topping, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops lookups on a recreated view from returning
        // views of the old hierarchy.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity act = (BaseActivity) getActivity();
        // The sheet starts hidden until show().
        view.setVisibility(View.GONE);
        // Building the animators needs a Context for dpToPx; without an activity the animator
        // fields stay null.
        if (act != null) {
            // Slide-in moves anim_view's y position from 112dp, converted to pixels, up to 0; the
            // slide-out below runs the same range in reverse.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat((FrameLayout) findViewCached(R.id.anim_view), "y", new float[]{AppUtils.dpToPx((Context) act, 112.0f), 0.0f}).setDuration(this.animDuration);
            Intrinsics.checkExpressionValueIsNotNull(objectAnimator, "ObjectAnimator\n         …  .setDuration(TIME_ANIM)");
            this.slideInAnimator = objectAnimator;
            // The backdrop fades from transparent to opaque alongside the slide.
            objectAnimator = ObjectAnimator.ofFloat(findViewCached(R.id.fade_view), "alpha", new float[]{0.0f, 1.0f}).setDuration(this.animDuration);
            Intrinsics.checkExpressionValueIsNotNull(objectAnimator, "ObjectAnimator\n         …  .setDuration(TIME_ANIM)");
            this.fadeInAnimator = objectAnimator;
            objectAnimator = ObjectAnimator.ofFloat((FrameLayout) findViewCached(R.id.anim_view), "y", new float[]{0.0f, AppUtils.dpToPx((Context) act, 112.0f)}).setDuration(this.animDuration);
            Intrinsics.checkExpressionValueIsNotNull(objectAnimator, "ObjectAnimator\n         …  .setDuration(TIME_ANIM)");
            this.slideOutAnimator = objectAnimator;
            objectAnimator = this.slideOutAnimator;
            if (objectAnimator == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hideTranslateAnim");
            }
            // Hide the whole fragment view once the slide-out finishes
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                    super.onAnimationEnd(animation);
                    // view is the fragment's root, so the whole sheet disappears only after the
                    // slide-out has finished playing.
                    view.setVisibility(View.GONE);
                }
            });
            objectAnimator = ObjectAnimator.ofFloat(findViewCached(R.id.fade_view), "alpha", new float[]{1.0f, 0.0f}).setDuration(this.animDuration);
            Intrinsics.checkExpressionValueIsNotNull(objectAnimator, "ObjectAnimator\n         …  .setDuration(TIME_ANIM)");
            this.fadeOutAnimator = objectAnimator;
        }
        ((LinearLayout) findViewCached(R.id.btn_topping)).setOnClickListener(new ToppingClickListener(this));
        ((LinearLayout) findViewCached(R.id.btn_unsubscribe)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The local removal through UnsubscribeTask, which hides the sheet when done, and
                // the server request are started independently. The event is logged at once,
                // without waiting for either.
                PodcastEntity podcast = ToppingFragment.this.getSubscription();
                if (podcast != null) {
                    AppUtils.fromSupplierAsync(new UnsubscribeTask(podcast)).subscribe(new Consumer<Unit>() {
                        @Override
                        public final void accept(Unit unit) {
                            ToppingFragment.this.hide();
                        }
                    });
                    // Both server callbacks discard their input, so a failed request leaves the
                    // local removal in place and is not retried.
                    UnsubscribeApi.unsubscribe(podcast.podcastId).subscribe(UnsubscribeSuccessCallback.INSTANCE, UnsubscribeErrorCallback.INSTANCE);
                    FlurryHelper.trackFirstUse("Subscription", "Unsubscribe");
                }
            }
        });
        // Tapping the dimmed backdrop dismisses the sheet the same way the actions do.
        findViewCached(R.id.fade_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ToppingFragment.this.hide();
            }
        });
    }
}
