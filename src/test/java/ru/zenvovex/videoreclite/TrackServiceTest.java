/*
 * Robolectric tests of TrackService's content provider and static helpers. They exercise insert,
 * query, update and delete through the ContentResolver on CONTENT_URI, the MIME types, pruning of
 * rows whose files are gone, the database helper's upgrade, and the JSON round trip of track
 * points. The tests read rows by column index: 1 holds the file name and 2 the JSON data.
 */
package ru.zenvovex.videoreclite;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private Uri insert(String file, String data) {
        ContentValues values = new ContentValues();
        values.put(TrackService.KEY_NAME, file);
        values.put(TrackService.KEY_DATA, data);
        // Returns the new row's own URI, which later calls use to address that single row.
        return resolver.insert(TrackService.CONTENT_URI, values);
    }

    /**
     * Closes the cursor after reading the count, so repeated counts leave no cursor open.
     */
    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRows() {
        Uri first = insert("/v/a.mp4", "[]");
        Uri second = insert("/v/b.mp4", "[]");
        assertEquals(2, count(TrackService.CONTENT_URI));

        Cursor one = resolver.query(second, null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals(1, one.getCount());
        // Querying a row URI returns only that row, with the file name in column 1.
        assertEquals("/v/b.mp4", one.getString(1));

        ContentValues values = new ContentValues();
        values.put(TrackService.KEY_DATA, "[1]");
        assertEquals(1, resolver.update(first, values, null, null));
        // getData looks the row up by file name and returns a cursor whose column 2 holds the
        // updated data.
        Cursor updated = TrackService.getData(context, "/v/a.mp4");
        assertTrue(updated.moveToFirst());
        assertEquals("[1]", updated.getString(2));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, count(TrackService.CONTENT_URI));
        // Querying a deleted row's URI gives an empty cursor rather than an error.
        assertEquals(0, count(first));
    }

    @Test
    public void typesOfRowsAndUnsupportedUri() {
        assertEquals("vnd.android.cursor.dir/vnd.pulsar.todos", resolver.getType(TrackService.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.pulsar.todos", resolver.getType(Uri.withAppendedPath(TrackService.CONTENT_URI, "3")));
        // A path the provider does not match makes getType throw IllegalArgumentException; fail()
        // runs only if it returns normally.
        try {
            resolver.getType(Uri.parse("content://ru.zenvovex.videoreclite/other"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void clearTracksDropsRowsOfDeletedFilesOnly() throws Exception {
        // A real temporary file exists on disk while /gone/VID-1.mp4 does not, so clearTracks must
        // drop only the second row.
        File kept = File.createTempFile("VID-", ".mp4");
        TrackService.writeData(context, kept.getPath(), "[]");
        TrackService.writeData(context, "/gone/VID-1.mp4", "[]");
        TrackService.clearTracks(context);
        assertTrue(TrackService.getData(context, kept.getPath()).moveToFirst());
        assertFalse(TrackService.getData(context, "/gone/VID-1.mp4").moveToFirst());
    }

    @Test
    public void upgradeOfTheDatabaseMakesTheTrackTableAgain() throws Exception {
        TrackService.writeData(context, "/v/a.mp4", "[]");
        // Builds the private nested helper by reflection at version 2 on the same uvtrack.db file.
        // After opening, the track table exists but the row written above is gone, which shows the
        // upgrade drops and recreates the table.
        SQLiteOpenHelper upgraded = ReflectionHelpers.callConstructor(
                Class.forName(TrackService.class.getName() + "$MySQLiteOpenHelper").asSubclass(SQLiteOpenHelper.class),
                ClassParameter.from(Context.class, context), ClassParameter.from(String.class, "uvtrack.db"),
                ClassParameter.from(SQLiteDatabase.CursorFactory.class, null), ClassParameter.from(int.class, 2));
        Cursor rows = upgraded.getWritableDatabase().query("track", null, null, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        upgraded.close();
    }

    @Test
    public void trackSurvivesJsonRoundTrip() {
        ArrayList<TrackService.TrackPoint> points = new ArrayList<>();
        points.add(new TrackService.TrackPoint(1000, 55.75, 37.62, 36, "Tverskaya"));
        points.add(new TrackService.TrackPoint(2000, 55.76, 37.63, 40, ""));
        ArrayList<TrackService.TrackPoint> back = TrackService.fromJson(TrackService.toJson(points));
        // Compares the string forms of both lists, including the second point's empty name, so
        // anything toString prints must survive toJson and fromJson.
        assertEquals(points.toString(), back.toString());
    }
}
