/*
 * Immutable record whose four fields are set once by the constructor; the thumbnail bitmap is held
 * by reference as given.
 */
package com.lanreno.media.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One saved image or video as MediaSaver finds it in MediaStore: its display name, content uri,
 * micro thumbnail (null when MediaStore has none) and the time it was taken.
 */
public class MediaItem {

    public final String title;
    public final Uri uri;
    public final Bitmap bitmap;
    /**
     * Stored as given, with no unit conversion here.
     */
    public final long dateTaken;

    public MediaItem(String title, Uri uri, Bitmap bitmap, long dateTaken) {
        this.title = title;
        this.uri = uri;
        this.bitmap = bitmap;
        this.dateTaken = dateTaken;
    }
}
