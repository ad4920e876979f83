package com.lanreno.gallery3d.app;

import android.app.Application;

/**
 * The Application base that AppContext extends.
 */
public class GalleryAppImpl extends Application {
}
