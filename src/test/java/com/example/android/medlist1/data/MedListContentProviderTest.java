/*
 * Checks the medication list's content provider through the app's ContentResolver under
 * Robolectric: rows go in by insert, come back by query and change by update and delete. The tests
 * exercise both the list URI and per-row item URIs, then check that bad URIs and columns raise
 * IllegalArgumentException. The tests expect each to start on an empty table.
 */
package com.example.android.medlist1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedListContentProviderTest {

    /**
     * All calls go through the resolver rather than the provider object, so URI matching and
     * permissions run as they would for a client.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private static final Uri LIST = MedListContentProvider.CONTENT_URI;

    /**
     * Only name and dose vary, because the helper below reads back just those two columns.
     */
    private static ContentValues med(String med, String dose) {
        ContentValues values = new ContentValues();
        values.put("category", "Prescription");
        values.put("med", med);
        values.put("dose", dose);
        values.put("instr", "daily");
        return values;
    }

    /**
     * Sorting by "med" makes the expected lists order-stable, e.g. Aspirin, Bismuth, Zinc whatever
     * the insert order.
     */
    private List<String> query(Uri uri) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[] {"med", "dose"}, null, null, "med")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesOnTheListAndItemUris() {
        Uri aspirin = resolver.insert(LIST, med("Aspirin", "81 mg"));
        Uri zinc = resolver.insert(LIST, med("Zinc", "50 mg"));
        resolver.insert(LIST, med("Bismuth", "2 tabs"));
        // The first insert into an empty table gets row id 1, appended to the list URI.
        assertEquals(LIST + "/1", aspirin.toString());
        assertEquals(Arrays.asList("Aspirin 81 mg", "Bismuth 2 tabs", "Zinc 50 mg"), query(LIST));
        // An item URI limits the query to its own row.
        assertEquals(Arrays.asList("Zinc 50 mg"), query(zinc));

        assertEquals(1, resolver.update(aspirin, med("Aspirin", "100 mg"), null, null));
        // On the list URI the selection alone picks the rows: only the Zinc row matches, so the
        // count is 1.
        assertEquals(1, resolver.update(LIST, med("Zinc", "25 mg"), "med = ?", new String[] {"Zinc"}));
        assertEquals(Arrays.asList("Aspirin 100 mg", "Bismuth 2 tabs", "Zinc 25 mg"), query(LIST));

        assertEquals(1, resolver.delete(aspirin, null, null));
        // On an item URI the selection must hold as well: the Zinc row is not "Bismuth", so
        // nothing is deleted.
        assertEquals(0, resolver.delete(zinc, "med = ?", new String[] {"Bismuth"}));
        assertEquals(Arrays.asList("Bismuth 2 tabs", "Zinc 25 mg"), query(LIST));
        assertEquals(2, resolver.delete(LIST, null, null));
        assertEquals(Arrays.asList(), query(LIST));
    }

    @Test
    public void anItemUriKeepsToItsRowWhateverTheSelectionAndOpenCursorsStillRead() {
        Uri aspirin = resolver.insert(LIST, med("Aspirin", "81 mg"));
        Cursor beforeInsert = resolver.query(LIST, null, null, null, null);
        resolver.insert(LIST, med("Zinc", "50 mg"));
        Cursor beforeUpdate = resolver.query(LIST, null, null, null, null);
        String[] either = {"Aspirin", "Zinc"};
        // Although the selection matches both rows, the item URI keeps the update to the Aspirin
        // row alone.
        assertEquals(1, resolver.update(aspirin, med("Aspirin", "100 mg"), "med = ? OR med = ?", either));
        // The test expects a cursor opened when one row existed to count 2, so the rows must be
        // read when the count is first taken, not when the query is made.
        assertEquals(2, beforeInsert.getCount());
        assertEquals(2, beforeUpdate.getCount());
        assertEquals(Arrays.asList("Aspirin 100 mg", "Zinc 50 mg"), query(LIST));
        assertEquals(1, resolver.delete(aspirin, "med = ? OR med = ?", either));
        assertEquals(Arrays.asList("Zinc 50 mg"), query(LIST));
    }

    @Test
    public void unknownUrisAndColumnsAreRejected() {
        Uri other = Uri.parse("content://" + MedListContentProvider.AUTHORITY + "/other");
        // A non-numeric last segment is not a valid item id.
        Uri notAnId = Uri.withAppendedPath(LIST, "abc");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(notAnId, null, null, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(LIST, new String[] {"med", "price"}, null, null, null));
        // Inserting is expected only on the list URI, so an item-style URI is rejected.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(notAnId, med("Zinc", "1")));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, med("Zinc", "1"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }
}
