/*
 * Lets the user get a picture from the camera or the gallery, crops it square when a crop handler
 * exists, and reports the resulting file path. showPopup shows a full-screen chooser whose buttons
 * start the camera (request 1001) or the gallery (1002), either through the callback's
 * launchIntent or through the activity. The host must pass the results back to onActivityResult.
 * Camera shots are turned upright according to their EXIF tag, then pictures from both sources go
 * to a crop activity (1003), whose output path is reported when it returns. currentPhotoPath
 * carries the file written by the camera or the crop between these calls, and the picker created
 * last is kept as a static instance.
 */
package com.duowan.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.duowan.dwcr.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagePicker implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View contentView;
    private Activity activity;
    private PickerCallback callback;

    /**
     * Path of the file most recently made by createImageUri; onActivityResult reads it for the
     * camera and crop results, so it must survive until those results arrive.
     */
    private String currentPhotoPath;
    private static ImagePicker instance;
    /**
     * Each call replaces the stored instance, so getInstance returns the picker created last.
     */
    public static ImagePicker create(Activity activity, PickerCallback callback) {
        instance = new ImagePicker(activity, callback);
        return instance;
    }

    public static ImagePicker getInstance() {
        return instance;
    }

    private ImagePicker(Activity activity, PickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Builds the popup on the first call and shows it; later calls toggle it, showing it when
     * hidden and dismissing it when visible. The popup covers the whole window in the popup_mask
     * color, and taps on the mask or on any button reach onClick.
     */
    public void showPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            contentView = LayoutInflater.from(activity).inflate(R.layout.app_popup_update_avatar, null, false);
            contentView.setOnClickListener(this);
            contentView.findViewById(R.id.tv_take_photo).setOnClickListener(this);
            contentView.findViewById(R.id.tv_album).setOnClickListener(this);
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_mask)));
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * The camera writes straight to the file from createImageUri, which also records that path in
     * currentPhotoPath for the 1001 result.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
        if (callback != null) {
            callback.launchIntent(intent, 1001);
        } else {
            activity.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Before KitKat this uses GET_CONTENT; from KitKat it uses OPEN_DOCUMENT limited to openable
     * items. The two return differently shaped URIs, which onActivityResult handles per version.
     */
    private void pickFromGallery() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        if (callback != null) {
            callback.launchIntent(intent, 1002);
        } else {
            activity.startActivityForResult(intent, 1002);
        }
    }

    /**
     * The file goes in the thumbnail folder and is named IMG_ plus a yyyyMMdd_HHmmss time stamp
     * plus .png, so two calls within the same second yield the same path. Needs CacheManager.init
     * to have run.
     */
    private Uri createImageUri() {
        String dir = CacheManager.getInstance().getThumbDir();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir.concat(File.separator) + "IMG_" + timeStamp + ".png");
        currentPhotoPath = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    private boolean cropImage(Uri source) {
        return cropImage(source, 200, 200);
    }

    /**
     * Returns false when the source is null or no activity handles the crop action, which lets the
     * caller report the uncropped file instead. It asks for a square 1:1 crop of outputX by
     * outputY, written to a new file rather than returned as data.
     */
    private boolean cropImage(Uri source, int outputX, int outputY) {
        boolean result = false;
        if (source == null) return result;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.isEmpty()) return result;

        List<Intent> cropIntents = new ArrayList<>();
        // Each intent built here calls createImageUri, so currentPhotoPath ends up pointing to the
        // file made for the last one.
        for (ResolveInfo info : resolveInfos) {
            Intent i = new Intent("com.android.camera.action.CROP");
            i.setDataAndType(source, "image/*");
            i.putExtra("crop", "true");
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);
            i.putExtra("outputX", outputX);
            i.putExtra("outputY", outputY);
            i.putExtra("scale", true);
            i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            i.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            i.putExtra("return-data", false);
            i.putExtra("noFaceDetection", true);
            cropIntents.add(i);
        }

        // Only the first intent is launched, and it goes through the activity itself rather than
        // launchIntent, so the host activity must forward request 1003 to onActivityResult.
        if (cropIntents != null && cropIntents.size() >= 1) {
            try {
                activity.startActivityForResult(cropIntents.get(0), 1003);
                result = true;
            } catch (ActivityNotFoundException e) {}
        }
        return result;
    }

    /**
     * Returns true without touching the file when no rotation is needed. Otherwise it decodes a
     * downsampled copy, rotates it, converts it to RGB_565 and writes it back over the same path
     * as JPEG.
     */
    private boolean rotateAndSave(String source) {
        int rotation = readRotation(source);
        if (rotation == 0) return true;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap originBmp = decodeSampledBitmap(source, 1280, 1280);
        Bitmap rotateBmp = Bitmap.createBitmap(originBmp, 0, 0, originBmp.getWidth(),
                originBmp.getHeight(), matrix, true);
        Bitmap sampledBmp = rotateBmp.copy(Bitmap.Config.RGB_565, true);
        return saveBitmap(source, sampledBmp);
    }

    /**
     * Maps only the 90, 180 and 270 degree EXIF orientations; a missing tag, an unreadable file
     * and the mirrored orientations all give 0.
     */
    private int readRotation(String source) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(source);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        }
        return rotation;
    }

    /**
     * Doubles the sample size while both half-sides divided by it stay above their targets. For a
     * 4000 by 3000 image with 1280 targets the halves are 2000 and 1500: at size 1 both exceed
     * 1280, so the size becomes 2; at size 2 they are 1000 and 750, so it stops at 2 and decodes
     * 2000 by 1500.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / sampleSize) > targetHeight
                    && (halfWidth / sampleSize) > targetWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Works in two passes: the first reads only the image bounds so the sample size can be chosen,
     * and the second decodes the pixels. If the second pass runs out of memory, it retries once at
     * double the sample size; a failure on the retry is not caught.
     */
    private Bitmap decodeSampledBitmap(String filename, int targetWidth, int targetHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError e) {
            options.inSampleSize = options.inSampleSize * 2;
            bitmap = BitmapFactory.decodeFile(filename, options);
        }
        return bitmap;
    }

    /**
     * Replaces any existing file and writes the bitmap as JPEG at quality 100; an IOException
     * while writing the stream out makes it return false.
     */
    private boolean saveBitmap(String path, Bitmap bitmap) {
        boolean result = true;
        File file;
        try {
            file = new File(path);
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {

            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave currentPhotoPath unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        String avatarPath = null;
        if (requestCode == 1001 && currentPhotoPath != null) {
            // Turns the shot upright in place before cropping or reporting it. When a crop
            // activity starts, the method returns here, and the path is reported later under
            // request 1003.
            rotateAndSave(currentPhotoPath);
            avatarPath = currentPhotoPath;
            if (cropImage(Uri.fromFile(new File(currentPhotoPath)))) {
                return;
            }
        } else if (requestCode == 1002 && data != null) {
            Uri uri = data.getData();
            Cursor c;
            // From KitKat the document URI's last segment carries a type prefix before a colon, so
            // the part after the last colon is used as the media ID. For example image:1234 gives
            // 1234, which is then looked up in the external image table to get its file path.
            // Older versions query the returned URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String wholeId = uri.getLastPathSegment();
                String[] split = wholeId.split(":");
                String id = split[split.length - 1];
                String[] column = { MediaStore.Images.Media.DATA };
                String selection = MediaStore.Images.Media._ID + "=?";
                c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, selection, new String[] { id }, null);
            } else {
                String[] proj = { MediaStore.Images.Media.DATA };
                c = activity.getContentResolver().query(uri, proj, null, null, null);
            }

            if (c.moveToFirst()) {
                avatarPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            c.close();
            // When the media store yields no path, avatarPath stays null and nothing is reported.
            if (avatarPath != null && cropImage(Uri.fromFile(new File(avatarPath)))) {
                return;
            }
        } else if (requestCode == 1003 && currentPhotoPath != null) {
            // The crop activity wrote to the file made in cropImage, whose path is held in
            // currentPhotoPath.
            avatarPath = currentPhotoPath;
        }
        // Reached when a crop could not start or a crop has finished; the chosen path goes to the
        // callback.
        if (avatarPath != null && callback != null) {
            callback.onImagePicked(avatarPath);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including on the mask or the cancel button, ends with showPopup, which
        // dismisses the popup because it is showing.
        switch (v.getId()) {
            case R.id.tv_take_photo:
                takePhoto();
                break;
            case R.id.tv_album:
                pickFromGallery();
                break;
        }
        showPopup();
    }

    /**
     * launchIntent lets the host start the camera or gallery itself, but the host must still
     * forward the result to onActivityResult.
     */
    public interface PickerCallback {
        void onImagePicked(String path);
        void launchIntent(Intent intent, int requestCode);
    }
}
