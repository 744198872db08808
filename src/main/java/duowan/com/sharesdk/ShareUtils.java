/*
 * Helpers for share content: they read the app name and icon, save the icon or downloaded images
 * into a thumb cache directory, and turn bitmaps or files into byte arrays. cacheRemoteImage ties
 * them together: getThumbFile names the cache file after the URL's last segment, downloadBytes and
 * readStreamBytes fetch the data, and compressBitmapToFile writes a JPEG of about 32 KB. Most
 * failures are caught and returned as null.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtils {


	/** 获得APP应用名称 */
	public static String getAppName(Activity activity) {

		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}

	/** 获得APP应用图标 */
	public static Bitmap getAppIcon(Activity activity) {

		try {
			ApplicationInfo appInfo = activity.getApplicationInfo();
			Drawable iconDraw = appInfo.loadIcon(activity.getPackageManager());
			// For any drawable that is not a BitmapDrawable the cast throws, and the catch turns
			// that into null.
			Bitmap bitmap = ((BitmapDrawable) iconDraw).getBitmap();
			if (bitmap != null) return bitmap;
		} catch (Exception e) {
		}
		return null;
	}

	/** 保存APP应用图标到本地 */
	public static String saveAppIconToFile(Activity activity) {

		// Each call overwrites the same icon.png; null is returned when the icon cannot be loaded
		// or written.
		File file = getThumbFile(activity, "icon.png");
		try {
			Bitmap bitmap = getAppIcon(activity);
			if (bitmap != null) {
				FileOutputStream outStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** 转换位图成为Png格式 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		// With recycle true the bitmap cannot be used afterwards; the WeChat path passes false.
		if (recycle) bitmap.recycle();
		byte[] result = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 读本地文件成为字节数组，如果指定读取长度为-1，则返回整个文件内容 */
	public static byte[] readFileBytes(String filePath, int offset, int fileLen) {

		byte[] buffer = null;
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		// A length of -1 means the whole file: a 5000-byte file at offset 0 reads 5000 bytes,
		// while offset 100 with -1 gives 100+5000>5000 and returns null. An empty file also
		// returns null.
		if (fileLen == -1) {
			fileLen = (int) file.length();
		}
		if (offset < 0 || fileLen <= 0 || offset + fileLen > (int) (file.length())) {
			return null;
		}
		try {
			RandomAccessFile rf = new RandomAccessFile(filePath, "r");

			buffer = new byte[fileLen];
			rf.seek(offset);
			rf.readFully(buffer);
			rf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/** 下载远程图片并压缩缓存到本地，返回本地路径 */
	public static String cacheRemoteImage(Activity activity, String remoteImgUrl) {

		String localThumb = null;
		// The cache name is the text after the last '/', so URLs ending in the same name share one
		// file, and an existing non-empty file is reused without downloading.
		File localFile = getThumbFile(activity, remoteImgUrl.substring(remoteImgUrl.lastIndexOf("/") + 1));
		if (localFile.exists() && localFile.length() > 0) {
			localThumb = localFile.getAbsolutePath();
		} else {
			try {
				byte[] imageBytes = downloadBytes(remoteImgUrl);
				if (imageBytes != null) {
					Bitmap myBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					if (myBitmap != null) {
						localThumb = compressBitmapToFile(myBitmap, localFile.getAbsolutePath(), 32);//压缩到最大32kb
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localThumb;
	}

	/** 将图片压缩到指定大小并保存到本地
	 @param maxSize 最大尺寸，单位：kb */
	public static String compressBitmapToFile(Bitmap bitmap, String localThumb, int maxSize) throws Exception {

		ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
		// Tries quality 100, then 60, 50 and so on down to 0, while the size in whole KB exceeds
		// maxSize. Integer division lets up to 33791 bytes pass for 32. If even quality 0 is too
		// large, that last attempt is written anyway.
		for (int i = 60; i >= 0 && thumbStream.toByteArray().length / 1024 > maxSize; i -= 10) {

			thumbStream.reset();//重置
			bitmap.compress(Bitmap.CompressFormat.JPEG, i, thumbStream);
		}
		FileOutputStream fos;
		fos = new FileOutputStream(localThumb);
		fos.write(thumbStream.toByteArray());
		fos.flush();
		fos.close();
		return localThumb;
	}

	/** 将远程URL数据下载成为字节数组 */
	public static byte[] downloadBytes(String url) {

		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			// A non-200 response or a connection error leaves inputStream null; readStreamBytes
			// then catches the failure and returns null, so the caller gets null.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] data = readStreamBytes(inputStream);
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) conn.disconnect();
		return data;
	}

	/** 将输入流数据读取成为字节数组 */
	public static byte[] readStreamBytes(InputStream inputStream) {

		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int len = 0;
			// Reads one byte per call until the end of the stream.
			while ((len = inputStream.read()) != -1) {

				outputStream.write(len);
			}
			byte data[] = outputStream.toByteArray();
			outputStream.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 获取缓存缩略图文件 */
	public static File getThumbFile(Activity activity, String saveFileName) {

		String currentPath;
		final String THUMB_CACHE_PATH = "cache/.thumb/";
		// Uses the app's external Pictures directory when storage is mounted, otherwise internal
		// files; either way files go under cache/.thumb/, which is created when missing.
		File externalFilesDir = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
				? activity.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) : null;
		if (externalFilesDir != null) {
			//SD卡存在
			currentPath = externalFilesDir.getAbsolutePath();
		} else {
			//无SD卡
			File internalFilesDir = activity.getApplication().getFilesDir();
			currentPath = internalFilesDir.getAbsolutePath();
		}

		currentPath += File.separator + THUMB_CACHE_PATH;
		File file = new File(currentPath);
		if (!file.exists()) {
			file.mkdirs();//创建目录
		}
		return new File(currentPath + saveFileName);
	}
}
