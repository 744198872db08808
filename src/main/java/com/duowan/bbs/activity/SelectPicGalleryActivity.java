/*
 * Hosts the full-screen image preview fragment for multi-select, launched by the picker with
 * request code 1003. The album list, current selection and start position travel as intent extras
 * that become the fragment's arguments. Pressing back still reports the selection so the picker
 * can sync it.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class SelectPicGalleryActivity extends BaseFragmentActivity {

    private SelectPicGalleryFragment galleryFragment;

    public static void start(Fragment fragment, ArrayList<ImageItem> albumImages, ArrayList<ImageItem> selectedImages, int position) {
        Intent intent = new Intent(fragment.getActivity(), SelectPicGalleryActivity.class);
        Bundle b = new Bundle();
        if (albumImages != null) {
            b.putSerializable("album_pic", albumImages);
        }
        if (selectedImages != null) {
            b.putSerializable("selected_pic", selectedImages);
        }
        b.putInt("position", position);
        intent.putExtras(b);
        fragment.startActivityForResult(intent, 1003);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes.activity_select_pic_gallery);

        // After recreation the fragment manager has restored the fragment, so it is looked up
        // instead of adding a second copy.
        if (savedInstanceState != null) {
            galleryFragment = (SelectPicGalleryFragment) getSupportFragmentManager()
                    .findFragmentById(R2.id.fragment_container);
        } else {
            galleryFragment = SelectPicGalleryFragment.newInstance();
            if (getIntent() != null && getIntent().getExtras() != null) {
                galleryFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R2.id.fragment_container, galleryFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sets RESULT_CANCELED together with the current selection, which the picker reads to
        // update its grid.
        galleryFragment.setResultCode(RESULT_CANCELED);
        super.onBackPressed();
    }
}
