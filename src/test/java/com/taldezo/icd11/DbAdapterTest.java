/*
 * Checks DbAdapter against the raw files shipped with the app, under Robolectric so a real SQLite
 * database backs it. Before each test an adapter is opened and both imports run. Each test
 * therefore reads the 20 codes and 22 chapters, and the favorite list starts empty.
 */
package com.taldezo.icd11;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DbAdapter on the shipped raw files. */
@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
    Context context;
    DbAdapter db;

    @Before
    public void importRawFiles() {
        context = RuntimeEnvironment.getApplication();
        db = new DbAdapter(context).open();
        // Both imports are needed because the tests read the code table and the chapter table.
        db.insert(context);
        db.insertChapter(context);
    }

    /**
     * Collects the kode column of each row in cursor order. A cursor with no rows gives an empty
     * list, since moveToFirst returns false.
     */
    static List<String> codes(Cursor cursor) {
        List<String> codes = new ArrayList<>();
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            codes.add(cursor.getString(cursor.getColumnIndexOrThrow("kode")));
        }
        return codes;
    }

    @Test
    public void importFillsBothTablesAndSetsStatus() {
        assertEquals(20, db.fetchAllData().getCount());
        assertEquals(22, db.fetchAllChapterData().getCount());
        // After the import, the status value in the GUDANG preferences is expected to be 1. A
        // missing value reads as 0.
        assertEquals(1, context.getSharedPreferences("GUDANG", Context.MODE_PRIVATE).getInt("status", 0));
    }

    @Test
    public void fetchCodeFromChapterGivesThatChapterOnlyOrAllForNone() {
        assertEquals(List.of("J00", "J18", "J45"), codes(db.fetchCodeFromChapter("X")));
        // An empty chapter name is expected to return every code, not none.
        assertEquals(20, db.fetchCodeFromChapter("").getCount());
    }

    @Test
    public void fetchdataby2filterMatchesPartOfKodeOrNama() {
        assertEquals(List.of("A15.0"), codes(db.fetchdataby2filter("A15")));
        assertEquals(List.of("K35"), codes(db.fetchdataby2filter("appendic")));
        assertEquals(List.of(), codes(db.fetchdataby2filter("Crohn's")));
        // An empty filter matches every row.
        assertEquals(20, db.fetchdataby2filter("").getCount());
    }

    @Test
    public void updateFavMovesARowIntoAndOutOfFavorites() {
        assertEquals(0, db.fetchFavorite().getCount());
        // The first argument 1 marks the row picked by 5, whose kode is E10, and 0 unmarks it.
        db.updateFav(1, 5);
        assertEquals(List.of("E10"), codes(db.fetchFavorite()));
        db.updateFav(0, 5);
        assertEquals(0, db.fetchFavorite().getCount());
    }
}
