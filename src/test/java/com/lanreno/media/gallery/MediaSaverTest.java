/*
 * Registers an in-memory ContentProvider under the authority "media" with image and video tables,
 * so MediaSaver's inserts and queries on MediaStore URIs land in SQLite. One test saves raw bytes
 * and checks the file and the returned URI; the other fills one bucket and checks that the newest
 * image and video are picked.
 */
package com.lanreno.media.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MediaSaverTest {

    /** MediaStore's image and video tables, answering in the order asked. */
    public static class Media extends ContentProvider {
        /**
         * Created in onCreate with no file, so the tables last only as long as this provider.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // Both tables get the same MediaStore column names, so one schema serves the image
                // and video queries alike.
                mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                        + " _display_name TEXT, datetaken INTEGER, title TEXT, mime_type TEXT, orientation INTEGER, _data TEXT, _size INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return mDb.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended, for example .../images/media/1.
            return ContentUris.withAppendedId(uri, mDb.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void rawJpegBytesAreSavedAndRegisteredWithoutADegreeArray() throws Exception {
        // The authority "media" is the one that MediaStore's content URIs use, so MediaSaver's
        // calls reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        File file = File.createTempFile("shot", ".jpg");
        Uri uri = MediaSaver.saveImageWithMetadata(RuntimeEnvironment.getApplication().getContentResolver(), "shot",
                1000, null, file, null, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, null);

        assertNotNull(uri);
        // The four-byte array becomes the file's whole content.
        assertEquals(4, file.length());
    }

    @Test
    public void theLatestImageAndVideoAreTheNewestOfTheirBucket() {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        // The stored bucket id is the hash of the lower-case path, while the lookups pass a
        // mixed-case one, so the test passes only if MediaSaver derives the same id from that
        // path.
        String bucket = String.valueOf("/sdcard/dcim/panthera".hashCode());
        for (String table : new String[]{"images", "video"}) {
            // The times are inserted out of order, 3000, 1000 and 2000, so the newest must be
            // chosen by datetaken.
            for (int taken : new int[]{3000, 1000, 2000}) {
                ContentValues values = new ContentValues();
                values.put("bucket_id", bucket);
                values.put("bucket_display_name", "Panthera");
                // The result's title is expected to equal the _display_name set here, for example
                // images3000.
                values.put("_display_name", table + taken);
                values.put("datetaken", taken);
                media.insert(Uri.parse("content://media/external/" + table + "/media"), values);
            }
        }

        assertEquals("images3000", MediaSaver.getLatestImage(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/Panthera").title);
        assertEquals("video3000", MediaSaver.getLatestVideo(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/Panthera").title);
    }
}
