/*
 * Picks a cache directory. The null check covers getExternalCacheDir returning null even while
 * storage reports mounted; in that case the internal cache is used as well.
 */
package com.tellelix.baselib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    // External cache when storage is mounted, else the internal one.
    public static File getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        return dir != null ? dir : context.getCacheDir();
    }
}
