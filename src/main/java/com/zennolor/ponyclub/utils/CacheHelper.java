package com.zennolor.ponyclub.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image cache, which lives in the app's internal cache folder.
 */
public class CacheHelper {

    public interface CacheSizeListener {
        /**
         * Called on the main thread with the size as text, for example "1.25M".
         */
        void onCache(String sizeText);
    }

    /**
     * Measures the disk cache off the main thread and reports it to the listener.
     */
    public static void getGlideCacheSize(final Context context, final CacheSizeListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File cacheDir = new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
                return formatSize(getFolderSize(cacheDir));
            }

            @Override
            protected void onPostExecute(String sizeText) {
                listener.onCache(sizeText);
            }
        }.execute();
    }

    /**
     * Clears the memory cache at once and the disk cache in the background. Call on the main
     * thread.
     */
    public static void clear(final Context context) {
        Glide.get(context).clearMemory();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Glide.get(context).clearDiskCache();
                return null;
            }
        }.execute();
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static String formatSize(long size) {
        return String.format(Locale.ENGLISH, "%.2fM", size / 1024f / 1024f);
    }
}
