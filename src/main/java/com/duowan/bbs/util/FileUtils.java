/*
 * compressImageFile reads the bounds first, decodes with a power-of-two sample size, scales the
 * rest of the way exactly and writes a JPEG with a time-stamped name. The delete and size helpers
 * recurse through folders, treating anything whose listFiles is null as a plain file.
 * formatFileSize picks the largest unit below the size, counting by 1024.
 */
package com.duowan.bbs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    /**
     * Scales the image down to fit maxWidth x maxHeight and writes it as a JPEG into destDir.
     *
     * @return the path of the written file
     */
    public static String compressImageFile(String srcPath, String destDir, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read here, so no pixels are allocated for the check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + srcPath);
        }
        int sampleSize = 1;
        // The sample size doubles while halving again would still reach a limit. E.g. 4000x3000
        // with limits 1024x1024: 2000 >= 1024 gives 2, then 1000 and 750 are both below, so the
        // decode is about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + srcPath);
        }
        // The exact scale is the tighter of the two ratios, capped at 1 so nothing is enlarged:
        // 1024/2000 = 0.512 turns 2000x1500 into 1024x768.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        new File(destDir).mkdirs();
        // The source name loses its last extension and gains the current milliseconds, e.g.
        // photo.png becomes photo_ followed by the time and .jpg.
        File dest = new File(destDir, new File(srcPath).getName().replaceFirst("\\.[^.]*$", "") + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // The stream is closed and the bitmap recycled even when compress throws.
            out.close();
            bitmap.recycle();
        }
        return dest.getAbsolutePath();
    }

    /** Deletes the file, or the folder with all that it holds. */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // The children are deleted first, because a folder can only be removed once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** The size in bytes of the file, or of all files in the folder. */
    public static long getFileSize(File file) {
        // A null list means the file is not a readable folder, so its own length is used.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    public static String formatFileSize(long size) {
        // Sizes at or above each limit go to the next unit with two decimals, e.g. 1536 gives
        // 1.50KB.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
