/*
 * Screen of sixteen category buttons and a back button. onCreate inflates the layout, looks up
 * each button through findCachedView and attaches a click listener. The back button finishes the
 * activity. Each category button calls openCategory with its own fixed number, which starts
 * CategoryMoreActivity with that number in the "category_type" extra. The numbers run from 1 for
 * arts to 16 for technology, in the order the buttons are wired.
 */
package com.elremex.podcast.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elremex.materialiconlib.MaterialIconView;
import com.elremex.podcast.BaseActivity;
import com.elremex.podcast.R;
import com.elremex.podcast.utils.uiutils.SquareLinearLayout;

import java.util.HashMap;

public final class CategoryIndexActivity
        extends BaseActivity {
    /**
     * Maps a boxed Integer view id to its View. It is created on first use by findCachedView and
     * lives as long as this activity instance.
     */
    private HashMap viewCache;

    /**
     * Builds an explicit intent for CategoryMoreActivity carrying the number under the key
     * "category_type", so the key must match what that screen reads. The value is not checked; 0
     * or 17 would be passed through unchanged.
     */
    private final void startCategoryMore(int categoryType) {
        Intent intent = new Intent((Context) this, CategoryMoreActivity.class);
        intent.putExtra("category_type", categoryType);
        startActivity(intent);
    }

    /**
     * Static bridge that the anonymous click listeners use to reach the private startCategoryMore.
     * It only forwards, so activity must be non-null.
     */
    public static final void openCategory(CategoryIndexActivity activity, int categoryType) {
        activity.startCategoryMore(categoryType);
    }

    // Looks each view up by id once and caches it.
    @Override
    public View findCachedView(int viewId) {
        // The map is created lazily, so nothing is allocated until the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        // A null result from findViewById is stored too, but get then returns null again. An id
        // missing from the layout is therefore searched for on every call instead of being cached.
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the lookups below. Otherwise findViewById returns null and
        // setOnClickListener throws NullPointerException. Each result is cast to the type the
        // layout uses, MaterialIconView or SquareLinearLayout, and a mismatch throws
        // ClassCastException here at startup.
        setContentView(R.layout.activity_category_index);
        ((MaterialIconView) findCachedView(R.id.btn_back)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Closes this screen without setting a result.
                CategoryIndexActivity.this.finish();
            }
        });

        //arts
        ((SquareLinearLayout) findCachedView(R.id.btn_arts)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Arts sends 1. Each number is written into its own listener, so moving buttons in
                // the layout does not change which number a button sends; only editing these
                // literals does.
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 1);
            }
        });
        //bussiness
        ((SquareLinearLayout) findCachedView(R.id.btn_business)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Business sends 2, the next value after arts; the listeners below continue the
                // sequence one per button.
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 2);
            }
        });
        //comedy
        ((SquareLinearLayout) findCachedView(R.id.btn_comedy)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 3);
            }
        });
        //education
        ((SquareLinearLayout) findCachedView(R.id.btn_education)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 4);
            }
        });
        //games
        ((SquareLinearLayout) findCachedView(R.id.btn_games)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 5);
            }
        });
        //government
        ((SquareLinearLayout) findCachedView(R.id.btn_govt)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The button id is btn_govt and its number is 6. Ids and numbers are paired only
                // by these listeners, with no lookup table between them.
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 6);
            }
        });
        //health
        ((SquareLinearLayout) findCachedView(R.id.btn_health)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 7);
            }
        });
        //kids
        ((SquareLinearLayout) findCachedView(R.id.btn_kids)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 8);
            }
        });
        //music
        ((SquareLinearLayout) findCachedView(R.id.btn_music)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 9);
            }
        });
        //news
        ((SquareLinearLayout) findCachedView(R.id.btn_news)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // News sends 10. Like every category listener, it captures
                // CategoryIndexActivity.this to pass to openCategory.
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 10);
            }
        });
        //relg
        ((SquareLinearLayout) findCachedView(R.id.btn_relg)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 11);
            }
        });
        //science
        ((SquareLinearLayout) findCachedView(R.id.btn_science)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 12);
            }
        });
        //society
        ((SquareLinearLayout) findCachedView(R.id.btn_society)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 13);
            }
        });
        //sports
        ((SquareLinearLayout) findCachedView(R.id.btn_sports)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 14);
            }
        });
        //tv
        ((SquareLinearLayout) findCachedView(R.id.btn_tv)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 15);
            }
        });
        //technology
        ((SquareLinearLayout) findCachedView(R.id.btn_technology)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Technology sends 16, the highest value used. Tv sends 15, so the numbering
                // follows the wiring order, not the alphabet.
                CategoryIndexActivity.openCategory(CategoryIndexActivity.this, 16);
            }
        });
    }
}
