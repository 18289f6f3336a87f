/*
 * Drives the app as a user would: it starts MainActivity, which shows the code list. It then types
 * in the filter, taps rows, toggles favorites and switches screens through the options menu. The
 * helpers run the main looper before reading views, so committed fragments, dialogs and filter
 * results have taken effect. Several tests expect a fragment that has been replaced to have closed
 * its DbAdapter, so calling the old fragment's db throws IllegalStateException.
 */
package com.taldezo.icd11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What a user does in the app, each run from MainActivity with the real fragments. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() {
        // setupActivity runs create, start and resume, so onCreate has already committed the Code
        // fragment.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    void idle() {
        // Runs the tasks queued on the main looper, such as fragment commits and posted results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A dialog's views are found under its window's decor view.
     */
    String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    ListView list(int id) {
        // Idles first so that a fragment just committed has its list in the view hierarchy.
        idle();
        return activity.findViewById(id);
    }

    /** The filter queries off the main thread and hands its cursor back through the main looper. */
    void awaitCount(ListView list, int count) throws InterruptedException {
        // Tries at most 200 rounds of a 10 ms sleep plus an idle, about two seconds, then asserts
        // with whatever count remains.
        for (int i = 0; i < 200 && list.getCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list.getCount());
    }

    /** Taps the row showing text in the list, then gives the dialog that it opens. */
    Dialog tap(ListView list, String text) {
        // Clicks the first row whose text contains the given text, so a text that is part of an
        // earlier row picks that row instead.
        shadowOf(list).clickFirstItemContainingText(text);
        idle();
        // If the tap opened no dialog, this gives an earlier dialog, or null.
        return ShadowDialog.getLatestDialog();
    }

    /** The fragment shown in frame_layout. */
    Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    Dialog toggle(Dialog dialog) {
        // A favbox click is expected to close this dialog and open a new one showing the new
        // state. Returning that dialog lets callers chain toggles.
        dialog.findViewById(R.id.favbox).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startImportsAndListsEveryCode() {
        assertEquals("CODE / DIAGNOSIS", text(activity.getWindow().getDecorView(), R.id.nobab));
        ListView codes = list(R.id.listView1);
        assertEquals(20, codes.getCount());
        Cursor first = (Cursor) codes.getItemAtPosition(0);
        // The full list is expected to start at A09.
        assertEquals("A09", first.getString(first.getColumnIndexOrThrow("kode")));
    }

    @Test
    public void filterListsMatchingCodesAndEmptyingItListsAll() throws InterruptedException {
        EditText filter = activity.findViewById(R.id.myFilter);
        ListView codes = list(R.id.listView1);
        filter.setText("diabetes");
        // "diabetes" is expected to match two codes, E11 among them.
        awaitCount(codes, 2);
        assertTrue(shadowOf(codes).findIndexOfItemContainingText("E11") >= 0);
        filter.setText("");
        awaitCount(codes, 20);
    }

    @Test
    public void tappingACodeShowsItsDetails() {
        Dialog dialog = tap(list(R.id.listView1), "I10");
        assertTrue(dialog.isShowing());
        // bab shows the chapter label and the chapter name on two lines.
        assertEquals("Chapter IX:\nDiseases of the circulatory system", text(dialog, R.id.bab));
        assertEquals("I10", text(dialog, R.id.kode));
        assertEquals("Essential (primary) hypertension", text(dialog, R.id.nama));
        assertEquals("Add to Favorite", text(dialog, R.id.fav));
        dialog.findViewById(R.id.txtclose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favboxTogglesTheFavorite() {
        Dialog marked = toggle(tap(list(R.id.listView1), "J45"));
        assertEquals("My Favorite", text(marked, R.id.fav));
        assertEquals("J45", text(marked, R.id.kode));
        Dialog unmarked = toggle(marked);
        assertEquals("Add to Favorite", text(unmarked, R.id.fav));
        // A fresh adapter confirms that the unmark reached the database, not only the dialog.
        assertEquals(0, new DbAdapter(activity).open().fetchFavorite().getCount());
    }

    @Test
    public void favoritesListOnlyFavoritesAndDropOneRemoved() {
        ListView codes = list(R.id.listView1);
        // Closes each reopened dialog before the next tap.
        toggle(tap(codes, "K35")).dismiss();
        toggle(tap(codes, "R05")).dismiss();
        activity.findViewById(R.id.favcode).performClick();
        ListView favorites = list(R.id.listView1);
        assertEquals(2, favorites.getCount());
        Dialog removed = toggle(tap(favorites, "R05"));
        assertEquals("Add to Favorite", text(removed, R.id.fav));
        // Keeps the current Favorite fragment. Closing the dialog after a removal is expected to
        // replace it with a new one whose list drops R05.
        Favorite replaced = (Favorite) shown();
        removed.findViewById(R.id.txtclose).performClick();
        favorites = list(R.id.listView1);
        // The method reference reads replaced.db at once. Calling it is expected to throw because
        // the old fragment closed its adapter.
        assertThrows(IllegalStateException.class, replaced.db::fetchFavorite);
        assertEquals(1, favorites.getCount());
        assertTrue(shadowOf(favorites).findIndexOfItemContainingText("K35") >= 0);
    }

    @Test
    public void menuSwitchesBetweenChaptersAndCodes() {
        Code code = (Code) shown();
        shadowOf(activity).clickMenuItem(R.id.menu_chapters);
        ListView chapters = list(R.id.listView_chapter);
        // Leaving the code list is expected to have closed the Code fragment's adapter.
        assertThrows(IllegalStateException.class, code.db::fetchAllData);
        Chapter chapter = (Chapter) shown();
        assertEquals(22, chapters.getCount());
        assertTrue(shadowOf(chapters).findIndexOfItemContainingText("Codes for special purposes") >= 0);
        shadowOf(activity).clickMenuItem(R.id.menu_codes);
        // Returning to codes lists all 20 again and restores the header.
        assertEquals(20, list(R.id.listView1).getCount());
        assertEquals("CODE / DIAGNOSIS", text(activity.getWindow().getDecorView(), R.id.nobab));
        assertThrows(IllegalStateException.class, chapter.db::fetchAllChapterData);
    }

    @Test
    public void tappingAChapterListsItsCodes() {
        shadowOf(activity).clickMenuItem(R.id.menu_chapters);
        shadowOf(list(R.id.listView_chapter)).clickFirstItemContainingText("Diseases of the circulatory system");
        ListView codes = list(R.id.listView1);
        View root = activity.getWindow().getDecorView();
        assertEquals("CHAPTER IX", text(root, R.id.nobab));
        // The count text starts with a space.
        assertEquals(" 3 codes", text(root, R.id.jumlah));
        assertEquals("Diseases of the circulatory system", text(root, R.id.namabab));
        assertEquals(3, codes.getCount());
        // J45 belongs to chapter X, so it must not appear under chapter IX.
        assertEquals(-1, shadowOf(codes).findIndexOfItemContainingText("J45"));
        // The chapter's code list hides the filter and the favorites button.
        assertEquals(View.GONE, root.findViewById(R.id.myFilter).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.favcode).getVisibility());
    }
}
