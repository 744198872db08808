/*
 * Inserts one image row into the media store and opens the picture picker with an empty selection.
 * The grid must show the camera cell and that picture. Tapping the picture opens a preview screen,
 * where selecting and confirming must finish it with RESULT_OK. That result is fed back to the
 * picker, which must then return RESULT_OK with the picture's path under "selected_pic".
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    @Test
    public void picksAPictureFromTheAlbumAfterPreviewingIt() throws Exception {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // The row gets only a name and a MIME type. Its file path is read back from the DATA
        // column, so the final check compares against whatever path the resolver assigned.
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor row = media.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        String picture = row.getString(0);
        row.close();
        System.out.println("DEBUG picture=" + picture);

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class)
                .putExtra("selected_pic", new ArrayList<ImageItem>());
        ActivityController<SelectPicActivity> controller = Robolectric.buildActivity(SelectPicActivity.class, pick).setup().visible();
        SelectPicActivity selectPic = controller.get();
        RecyclerView grid = (RecyclerView) selectPic.findViewById(R.id.pic_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount()); // the camera, then the picture
        // Position 0 is the camera cell, so position 1 is the inserted picture.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent preview = shadowOf(selectPic).getNextStartedActivity();
        SelectPicGalleryActivity gallery = Robolectric.buildActivity(SelectPicGalleryActivity.class, preview).setup().visible().get();
        gallery.findViewById(R.id.btn_select).performClick();
        assertTrue(gallery.findViewById(R.id.btn_select).isSelected());
        gallery.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // The preview's intent goes back with its result so the picker can match it to its
        // request. The idle runs the work the picker posts before its own result is read.
        shadowOf(selectPic).receiveResult(preview, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(selectPic).getResultCode());
        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(selectPic).getResultIntent().getSerializableExtra("selected_pic");
        assertEquals(picture, picked.get(0).path);
    }
}
