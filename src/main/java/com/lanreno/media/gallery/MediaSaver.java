/*
 * Writes a JPEG file from either a bitmap or ready-made JPEG bytes, then inserts a matching row
 * into MediaStore's external images table and returns the new content URI, or null on failure. The
 * orientation stored in that row comes from an out-parameter that the writer also fills: 0 for a
 * compressed bitmap, or the EXIF rotation read back from the written bytes. Separately, it looks
 * up the newest image and the newest video in a folder by querying MediaStore with the folder's
 * bucket id. Each lookup turns the last row into a MediaItem with a micro thumbnail, and
 * getLatestMedia keeps whichever of the two was taken later.
 */
package com.lanreno.media.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaSaver {

    /**
     * Takes the bitmap path with no location and the current time, so the one-element degree array
     * only receives 0.
     */
    public static Uri saveImage(ContentResolver cr, String title, File output, Bitmap bitmap) {
        return saveImageWithMetadata(cr, title, System.currentTimeMillis(), null, output, bitmap,null, new int[1]);
    }

    /**
     * degree is an out-parameter whose first element gets the orientation in degrees. When both
     * bitmap and jpeg are given, the bitmap wins. When both are null, an empty file is still
     * created and inserted.
     */
    public static Uri saveImageWithMetadata(ContentResolver cr, String title, long date, Location loc, File output, Bitmap bitmap, byte[] jpeg, int[] degree) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(output);
            if (bitmap != null) {
                // The compressed pixels are written as they are in the bitmap, so no rotation is
                // recorded for them.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                if (degree != null) {
                    degree[0] = 0;
                }
            } else if (jpeg != null){
                outputStream.write(jpeg);
                if (degree != null) {
                    // The rotation comes from the EXIF data of the bytes just written to output,
                    // e.g. ORIENTATION_ROTATE_90 gives 90.
                    degree[0] = readOrientation(output.getAbsolutePath());
                }
            }
        } catch (FileNotFoundException e) {
            // No MediaStore row is inserted when the file cannot be opened or written.
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // A failed close is only logged, and the row is still inserted.
                    e.printStackTrace();
                }
            }
        }
        // Read after the stream is closed, so the size covers every byte written.
        long fileSize = output.length();
        // The initial capacity of 9 matches the largest case: 7 fixed columns plus latitude and
        // longitude.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, output.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree != null ? degree[0] : 0);
        values.put(MediaStore.Images.ImageColumns.DATA, output.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, fileSize);
        // Without a location, the latitude and longitude columns are left out of the row.
        if (loc != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, loc.getLongitude());
        }
        // The provider rejects the row with null, or, from Android 10 on, which refuses _data,
        // with IllegalArgumentException: the file stays written either way.
        try {
            return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Converts the EXIF orientation tag to clockwise degrees. Only the three pure rotations map to
     * 90, 180 or 270. Any other value, including normal, the flip and transpose values, a missing
     * tag or an unreadable file, gives 0.
     */
    public static int readOrientation(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            // unreadable EXIF: treat as no rotation
        }
        if (exif != null) {
            // -1 is returned by getAttributeInt when the tag is absent.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                    default: break;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the later of the two items by dateTaken, the other one when either is null, and null
     * when both are null.
     */
    public static MediaItem getLatestMedia(Context context, String path) {
        MediaItem imageItem = getLatestImage(context, path);
        MediaItem videoItem = getLatestVideo(context, path);
        if (imageItem == null) {
            return videoItem;
        } else {
            if (videoItem != null) {
                // The strict comparison favours the image on a tie, e.g. both at 1000 returns the
                // image.
                return imageItem.dateTaken < videoItem.dateTaken ? videoItem : imageItem;
            } else {
                return imageItem;
            }
        }
    }

    /**
     * path is matched through its bucket id, the hash of the lower-cased path, so it must be
     * spelled as MediaStore recorded the folder. Rows come oldest first, the last row is taken, and
     * the result is null when the bucket holds no images.
     */
    public static MediaItem getLatestImage(Context context, String path) {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                baseUri,
                null,
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{String.valueOf(path.toLowerCase().hashCode())},
                MediaStore.Images.ImageColumns.DATE_TAKEN);
        MediaItem item = null;
        // moveToLast fails on an empty result, leaving item null.
        if (cursor != null && cursor.moveToLast()) {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            Uri uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
            // Fetches a micro-kind thumbnail, passing the current thread's id as the group id.
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    Thread.currentThread().getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            item = new MediaItem(title, uri, bitmap, dateTaken);
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * Mirrors getLatestImage for the video table. It matches the bucket id hashed from the
     * lower-cased path, sorts by DATE_TAKEN, takes the last row, and returns null when the cursor
     * is null or empty.
     */
    public static MediaItem getLatestVideo(Context context, String path) {
        Uri baseUri = Uri.parse("content://media/external/video/media");
        Cursor cursor = context.getContentResolver().query(
                baseUri,
                null,
                MediaStore.Video.VideoColumns.BUCKET_ID + " = ?", new String[]{String.valueOf(path.toLowerCase().hashCode())},
                MediaStore.Video.VideoColumns.DATE_TAKEN);
        MediaItem item = null;
        if (cursor != null && cursor.moveToLast()) {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
            // The item URI is the video base URI with the row id appended as the last path
            // segment.
            Uri uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    Thread.currentThread().getId(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
            item = new MediaItem(title, uri, bitmap, dateTaken);
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }
}
