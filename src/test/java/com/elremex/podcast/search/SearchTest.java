package com.elremex.podcast.search;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elremex.podcast.R;
import com.elremex.podcast.TestApp;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.server.PodcastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private PodcastServer server;
    private final List<ActivityController<SearchActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.bindPlayerService();
    }

    @After
    public void tearDown() {
        // Left screens unregister their observers, as the system's destroy does.
        for (ActivityController<SearchActivity> screen : screens) screen.pause().stop().destroy();
        server.stop();
    }

    private SearchActivity openSearch() {
        screens.add(Robolectric.buildActivity(SearchActivity.class).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static List<String> chips(SearchActivity search, int wrap) {
        ViewGroup group = search.findViewById(wrap);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) words.add(((TextView) group.getChildAt(i)).getText().toString());
        return words;
    }

    /** Types the word and presses the keyboard's search key. */
    private static void search(SearchActivity search, String word) {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void typeTapAGuessPageSearchNothingReopenAndClear() throws Exception {
        SearchActivity search = openSearch();
        EditText edit = search.findViewById(R.id.search_edit);
        for (char c : "tec".toCharArray()) edit.append(String.valueOf(c));
        RecyclerView quick = search.findViewById(R.id.recycler_quick);
        TestApp.runUntil(() -> quick.getAdapter().getItemCount() > 0, 10000);
        assertTrue(TestApp.scrollThrough(quick, R.id.title).contains("Tech Bytes 01"));
        List<String> guesses = TestApp.scrollThrough(quick, R.id.txt_search);
        assertEquals("tech", guesses.get(guesses.size() - 1));

        // Tapping the guess runs the full search: ten rows and the "more" row, then a second page.
        quick.findViewHolderForAdapterPosition(guesses.size() - 1).itemView.performClick();
        RecyclerView results = search.findViewById(R.id.recycler_search);
        TestApp.runUntil(() -> results.isShown() && results.getAdapter().getItemCount() == 11, 10000);
        TestApp.scrollThrough(results, R.id.title);
        TestApp.runUntil(() -> results.getAdapter().getItemCount() == 21, 10000);
        List<String> rows = TestApp.scrollThrough(results, R.id.title).subList(0, 20);
        assertEquals(20, new HashSet<>(rows).size());
        assertTrue(rows.contains("Tech Bytes 20"));

        // A word that matches nothing shows the no-result image.
        search(search, "zzzz");
        TestApp.runUntil(() -> search.findViewById(R.id.img_search_no_result).isShown(), 10000);

        // Leave and come back: the words are history chips, newest first, and popular chips.
        search.finish();
        SearchActivity again = openSearch();
        TestApp.runUntil(() -> chips(again, R.id.search_history_wrap).size() >= 2 && chips(again, R.id.popular_search_wrap).size() == 2, 10000);
        assertEquals(Arrays.asList("zzzz", "tech"), chips(again, R.id.search_history_wrap).subList(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("zzzz", "tech")), new HashSet<>(chips(again, R.id.popular_search_wrap)));

        // Clear empties the chips and the search table.
        again.findViewById(R.id.btn_clear).performClick();
        TestApp.runUntil(() -> chips(again, R.id.search_history_wrap).isEmpty(), 10000);
        assertEquals(0, TestApp.onBackground(() -> DatabaseHelper.getInstance().getSearches()).size());
    }

    /** A word searched again continues from its own next page, after another word was searched. */
    @Test
    public void aRepeatedWordPagesOnFromItsOwnOffset() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView results = search.findViewById(R.id.recycler_search);
        search(search, "tech");
        TestApp.runUntil(() -> results.getAdapter().getItemCount() == 11, 10000);
        TestApp.scrollThrough(results, R.id.title);
        TestApp.runUntil(() -> results.getAdapter().getItemCount() == 21, 10000);
        // "ada" searched while the page the more row asked for (event 10000) is still loading:
        // that "tech" page is not added to the nine "ada" rows.
        search.onEvent(10000, null);
        search(search, "ada");
        TestApp.runUntil(() -> results.isShown() && results.getAdapter().getItemCount() > 0 && results.getAdapter().getItemCount() < 10, 10000);
        TestApp.runFor(1000);
        assertEquals(9, results.getAdapter().getItemCount());

        // "tech" again: the twenty rows already loaded, then the third page.
        search(search, "tech");
        TestApp.runUntil(() -> results.isShown() && results.getAdapter().getItemCount() == 21, 10000);
        TestApp.scrollThrough(results, R.id.title);
        TestApp.runUntil(() -> results.getAdapter().getItemCount() == 31, 10000);
        List<String> rows = TestApp.scrollThrough(results, R.id.title).subList(0, 30);
        assertEquals(30, new HashSet<>(rows).size());
    }
}
