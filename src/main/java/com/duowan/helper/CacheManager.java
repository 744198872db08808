/*
 * Keeps the app's on-disk cache folders and reports or clears everything the app caches. init
 * builds a single instance that picks a root folder and creates cache/, cache/.img/ and
 * cache/.thumb/ beneath it, and getInstance returns null until init has run. calculateSize and
 * clearAll each do their work on an AsyncTask and hand the result to a callback on the main
 * thread. Both combine the folder tree with the Fresco image cache, the Volley or ApiRequests
 * cache and the WebView cache, whose location depends on the Android version. After a clear the
 * folders are rebuilt, so code that writes into them still finds them.
 */
package com.duowan.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.duowan.api.ApiRequests;

import java.io.File;
import java.text.DecimalFormat;

public class CacheManager {

    /**
     * Absolute paths, each ending in a slash; imageDir and thumbDir live inside cacheDir, so
     * deleting cacheDir removes all three.
     */
    private String cacheDir;
    private String imageDir;
    private String thumbDir;

    private static CacheManager instance;

    private Context context;

    /**
     * Synchronized so concurrent first calls build only one instance; later calls are ignored, so
     * the Context from the first call is the one kept.
     */
    synchronized public static void init(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
    }

    /**
     * Returns null until init has been called; ImagePicker.createImageUri relies on init having
     * run first.
     */
    public static CacheManager getInstance() {
        return instance;
    }

    private CacheManager(Context context) {
        this.context = context;
        createDirs();
    }

    /**
     * Uses the external Pictures folder when external storage is mounted and that folder is
     * available, otherwise the internal files folder. For a root of /r the paths become /r/cache/,
     * /r/cache/.img/ and /r/cache/.thumb/. Called from the constructor and again after clearAll,
     * since the clear deletes cacheDir itself.
     */
    private void createDirs() {
        String root = null;
        File externalDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (externalDir != null) {
            root = externalDir.getAbsolutePath();
        } else {
            root = context.getFilesDir().getAbsolutePath();
        }
        if (root != null) {
            cacheDir = root.concat(File.separator) + "cache/";
            imageDir = root.concat(File.separator) + "cache/.img/";
            thumbDir = root.concat(File.separator) + "cache/.thumb/";
        }
        // mkdirs also creates missing parents, so the nested folders can be made in any order;
        // folders that already exist are left alone.
        File cache = new File(cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        File image = new File(imageDir);
        if (!image.exists()) {
            image.mkdirs();
        }
        File thumb = new File(thumbDir);
        if (!thumb.exists()) {
            thumb.mkdirs();
        }
    }

    public String getThumbDir() {
        return thumbDir;
    }

    /**
     * The Fresco, ApiRequests, folder and WebView deletions run off the main thread in that order,
     * and the callback, if any, fires on the main thread only after all of them finish.
     */
    public void clearAll(final ClearCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
                ApiRequests.clearCache();
                deleteDir(cacheDir);
                clearWebViewCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // deleteDir removed cacheDir together with its .img and .thumb subfolders, so they
                // are recreated before the callback reports the clear as done.
                createDirs();
                if (callback != null) {
                    callback.onCleared();
                }
            }
        }.execute();
    }

    /**
     * Adds up the cache folder tree, Fresco's main disk cache, the volley folder under the app's
     * cache dir and the WebView cache. It then passes a text such as 1.5 K to the callback on the
     * main thread.
     */
    public void calculateSize(final SizeCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                long size = 0;
                try {
                    size += getDirSize(cacheDir);
                    size += com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    size += getFileSize(new File(context.getCacheDir(), "volley"));
                    size += getWebViewCacheSize();
                } catch (Exception e) {}
                return formatSize(size);
            }

            @Override
            protected void onPostExecute(String size) {
                super.onPostExecute(size);
                if (callback != null) {
                    callback.onSizeCalculated(size);
                }
            }
        }.execute();
    }

    /**
     * The WebView cache sits in a different folder per Android version: from M it is inside the
     * cache dir, from KitKat it is app_webview/Cache beside the cache dir, and before that it is
     * two Chromium folders whose sizes are added together. On an error the method returns whatever
     * it had summed so far.
     */
    private long getWebViewCacheSize() {
        long size = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File dir = new File(context.getCacheDir(), "org.chromium.android_webview");
                size += getFileSize(dir);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File dir = new File(context.getCacheDir().getParent(), "app_webview/Cache");
                size += getFileSize(dir);
            } else {
                File dir1 = new File(context.getCacheDir(), "webviewCacheChromium");
                size += getFileSize(dir1);
                File dir2 = new File(context.getCacheDir(), "webviewCacheChromiumStaging");
                size += getFileSize(dir2);
            }
        } catch (Exception e) {}
        return size;
    }

    /**
     * Deletes the same version-dependent WebView folders that getWebViewCacheSize measures, so the
     * two must stay in step.
     */
    private void clearWebViewCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File dir = new File(context.getCacheDir(), "org.chromium.android_webview");
            deleteDir(dir.getAbsolutePath());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File dir = new File(context.getCacheDir().getParent(), "app_webview/Cache");
            deleteDir(dir.getAbsolutePath());
        } else {
            File dir1 = new File(context.getCacheDir(), "webviewCacheChromium");
            deleteDir(dir1.getAbsolutePath());
            File dir2 = new File(context.getCacheDir(), "webviewCacheChromiumStaging");
            deleteDir(dir2.getAbsolutePath());
        }
    }

    private long getDirSize(String dir) {
        return getFileSize(new File(dir));
    }

    /**
     * Adds file lengths recursively; a plain file returns its own length and a missing path
     * returns 0. Folder entries themselves add nothing to the total.
     */
    private long getFileSize(File dir) {
        long dirSize = 0;
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                dirSize = dir.length();
            } else {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        dirSize += getFileSize(files[i]);
                    } else {
                        dirSize += files[i].length();
                    }
                }
            }
        }
        return dirSize;
    }

    /**
     * Deletes depth-first: children go before their parent because File.delete does not remove a
     * folder that still has entries. A path that is a plain file is deleted directly, and a
     * missing path is ignored.
     */
    private void deleteDir(String dir) {
        File directory = new File(dir);
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                directory.delete();
            } else {
                File[] files = directory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDir(files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }
                directory.delete();
            }
        }
    }

    /**
     * Under 1024 bytes the result is 0 K. Otherwise the size is divided by the largest fitting
     * power of 1024 and shown with one decimal, so 1536 bytes gives 1.5 K and 5242880 bytes gives
     * 5.0 M.
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("###.0");
        return (size < 1024L) ? "0 K"
                : (size < 1024L * 1024L) ? (df.format(((float) size) / 1024L) + " K")
                : (size < 1024L * 1024 * 1024) ? (df.format(((float) size) / (1024L * 1024)) + " M")
                : (df.format(((float) size) / (1024L * 1024 * 1024)) + " G");
    }

    /**
     * Fired on the main thread after clearAll has deleted the folders and recreated them.
     */
    public interface ClearCallback {
        void onCleared();
    }

    /**
     * Receives the formatted size text, not a byte count.
     */
    public interface SizeCallback {
        void onSizeCalculated(String size);
    }
}
