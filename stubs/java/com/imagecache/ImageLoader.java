// Stand-in for the orphaned image-cache library: reads bitmaps cached on disk under cache/imagecache, named by URL hash.
package com.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public File getCacheFile(String url) {
        return new File(new File(context.getCacheDir(), "imagecache"), String.valueOf(url.hashCode()));
    }

    public Bitmap getCachedBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = getCacheFile(url);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
