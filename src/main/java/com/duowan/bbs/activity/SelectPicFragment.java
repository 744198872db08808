/*
 * Lets the user pick local photos, either several at once (when the arguments carry a
 * "selected_pic" list) or a single one that is cropped when a cropper exists. onCreateView scans
 * the media store into albums, builds the grid and popup, then shows the first album. Grid
 * position 0 opens the camera and position n shows album image n-1. Request codes 1001 (camera),
 * 1002 (crop) and 1003 (gallery preview) route results back through onActivityResult. Every exit
 * goes through finishWithResult or the gallery result, passing the selection list under
 * "selected_pic".
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R2;
import com.duowan.bbs.adapter.AlbumAdapter;
import com.duowan.bbs.adapter.ImagePickerAdapter;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.comm.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectPicFragment extends BaseFragment {
    private View titleBar;
    private TextView titleText;
    private Button confirmButton;
    private RecyclerView picRecyclerView;
    private ImagePickerAdapter picAdapter;

    private RecyclerView albumRecyclerView;
    private AlbumAdapter albumAdapter;
    private PopupWindow albumPopup;
    private View albumPopupView;

    /**
     * Index 0 is always allAlbum, added first by loadImages; per-directory albums follow in order
     * of first appearance.
     */
    private ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
    private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    /**
     * Set by every createCameraOutputUri call, so it holds the file most recently handed out as a
     * camera or crop output.
     */
    private String cameraImagePath;

    private AlbumItem allAlbum;
    private AlbumItem currentAlbum;

    private boolean selectMode;

    public static SelectPicFragment newInstance() {
        return new SelectPicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R2.LayoutRes.fragment_select_pic, container, false);
        titleBar=fragmentView.findViewById(R2.id.fl_title);
        titleText = (TextView) fragmentView.findViewById(R2.id.tv_title);
        titleText.setOnClickListener(clickListener);
        fragmentView.findViewById(R2.id.tv_cancel).setOnClickListener(clickListener);
        confirmButton=(Button)fragmentView.findViewById(R2.id.btn_comfirm);
        confirmButton.setOnClickListener(clickListener);
        picRecyclerView = (RecyclerView) fragmentView.findViewById(R2.id.pic_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        picRecyclerView.setLayoutManager(manager);
        picRecyclerView.addItemDecoration(new GridSpacingDecoration(4,
                getResources().getDimensionPixelSize(R2.DimenRes.select_pic_item_space), true));
        loadImages();
        // The mere presence of "selected_pic" turns on multi-select mode, and that list becomes
        // the working selection shared with picAdapter.
        if (getArguments() != null && getArguments().containsKey("selected_pic")) {
            selectMode = true;
            selectedImages = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
        } else {
            selectMode = false;
            selectedImages = new ArrayList<ImageItem>();
        }
        fragmentView.findViewById(R2.id.fl_bar).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Runs only after selectedImages is assigned above, so the count reflects the incoming
        // selection.
        updateConfirmButton();
        picAdapter = new ImagePickerAdapter(getActivity(), selectedImages, selectMode);
        picAdapter.setOnImageSelectListener(new ImagePickerAdapter.OnImageSelectListener() {
            @Override
            public void onImageSelectChanged(boolean isAdd, com.duowan.bbs.comm.ImageItem item) {
                updateConfirmButton();
            }

            @Override
            public void onItemClick(int position) {
                // Position 0 is the camera tile, so album images are offset by one, e.g. grid
                // position 3 is currentAlbum.images.get(2).
                if (position == 0) {
                    openCamera();
                } else {
                    if (selectMode) {
                        SelectPicGalleryActivity.start(SelectPicFragment.this, currentAlbum.images, selectedImages, position - 1);
                    } else if (!tryStartCrop(Uri.fromFile(new File(currentAlbum.images.get(position - 1).path)))) {
                        selectedImages.add(currentAlbum.images.get(position - 1));
                        finishWithResult(Activity.RESULT_OK);
                    }
                }
            }
        });
        picRecyclerView.setAdapter(picAdapter);
        // The popup and first-album selection need albums filled by loadImages and picAdapter
        // created above, so this order must hold.
        setupAlbumPopup();
        selectAlbum(0);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Camera capture: multi-select returns the photo at once, single mode first offers it
            // to a cropper.
            if (requestCode == 1001 && cameraImagePath != null) {
                if (selectMode) {
                    selectedImages.add(new ImageItem(cameraImagePath, false));
                    finishWithResult(Activity.RESULT_OK);
                } else {
                    // The path is copied first because tryStartCrop calls createCameraOutputUri,
                    // which overwrites cameraImagePath with the crop output file.
                    String path = cameraImagePath;
                    if (!tryStartCrop(Uri.fromFile(new File(cameraImagePath)))) {
                        selectedImages.add(new ImageItem(path, false));
                        finishWithResult(Activity.RESULT_OK);
                    }
                }
            } else if (requestCode == 1002 && cameraImagePath != null) {
                selectedImages.add(new ImageItem(cameraImagePath, true));
                finishWithResult(Activity.RESULT_OK);
            } else if (requestCode == 1003 && data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().onBackPressed();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1003) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");

            if (!selectedImages.equals(images)) {
                selectedImages = images;
                picAdapter.setImages(selectedImages);
                updateConfirmButton();
            }
        }
    }

    /**
     * Single-image picks are cropped to a 200 by 200 square.
     */
    private boolean tryStartCrop(Uri uri) {
        return startCrop(uri, 200, 200);
    }

    /**
     * Returns true only when a crop activity was found and launched, so callers fall back to the
     * uncropped file when it returns false. One intent is built per resolving activity but only
     * the first is started; return-data false makes the cropper write to the EXTRA_OUTPUT file
     * instead of returning a bitmap.
     */
    private boolean startCrop(Uri uri, int outWidth, int outHeight) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        boolean hasResult = false;
        if (!list.isEmpty()) {
            List<Intent> cropIntents = new ArrayList<Intent>();
            for (ResolveInfo res : list) {
                Intent localIntent = new Intent("com.android.camera.action.CROP");
                localIntent.setDataAndType(uri, "image/*");
                localIntent.putExtra("crop", "true");
                localIntent.putExtra("aspectX", 1);
                localIntent.putExtra("aspectY", 1);
                localIntent.putExtra("outputX", outWidth);
                localIntent.putExtra("outputY", outHeight);
                localIntent.putExtra("scale", true);
                localIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                // Each call also resets cameraImagePath, which the request 1002 branch reads as
                // the cropped file.
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
                localIntent.putExtra("return-data", false);
                localIntent.putExtra("noFaceDetection", true);
                cropIntents.add(localIntent);
            }
            if (cropIntents != null && cropIntents.size() >= 1) {
                try {
                    startActivityForResult(cropIntents.get(0), 1002);
                    hasResult = true;
                } catch (ActivityNotFoundException e) {

                }
            }
        }
        return hasResult;
    }

    /**
     * Builds the album list view once; the PopupWindow itself is created lazily by
     * toggleAlbumPopup.
     */
    private void setupAlbumPopup() {
        albumPopupView = LayoutInflater.from(getActivity()).inflate(R2.LayoutRes.album_popup_view, null, false);
        // Tapping the popup's background area, outside the list, closes it.
        albumPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumPopup != null) {
                    albumPopup.dismiss();
                }
            }
        });
        albumRecyclerView = (RecyclerView) albumPopupView.findViewById(R2.id.album_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        albumRecyclerView.setLayoutManager(manager);

        albumAdapter = new AlbumAdapter(getActivity(), albums);
        albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(int position) {
                // The popup is showing when an album is clicked, so this toggle dismisses it
                // before the grid switches albums.
                toggleAlbumPopup();
                selectAlbum(position);
            }
        });
        albumRecyclerView.setAdapter(albumAdapter);
    }

    /**
     * The first call creates and shows the focusable full-size popup; later calls show or dismiss
     * it. The title's selected state follows popup visibility and is cleared by the dismiss
     * listener.
     */
    private void toggleAlbumPopup() {
        if (albumPopup != null) {
            if (!albumPopup.isShowing()) {
                titleText.setSelected(true);
                albumPopup.showAsDropDown(titleBar, 0, 0);
            } else {
                albumPopup.dismiss();
            }
        } else {
            titleText.setSelected(true);
            albumPopup = new PopupWindow(albumPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            albumPopup.setTouchable(true);
            albumPopup.setOutsideTouchable(true);
            albumPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R2.ColorRes.mask)));
            albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleText.setSelected(false);
                }
            });
            albumPopup.showAsDropDown(titleBar);
        }
    }

    private void selectAlbum(int position) {
        currentAlbum = albums.get(position);
        titleText.setText(currentAlbum.getAlbumName());
        picAdapter.setAlbum(currentAlbum);
    }

    private void updateConfirmButton(){
        // Label shows the current count against the limit of 10; confirming is disabled while
        // nothing is selected.
        confirmButton.setText(getString(R2.StringRes.select_pic_count, selectedImages.size(), 10));
        confirmButton.setEnabled(selectedImages.size() > 0);
    }

    /**
     * Always returns the current selection list, even on cancel, and closes via the activity's
     * back handling.
     */
    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("selected_pic", selectedImages);
        getActivity().setResult(resultCode, intent);
        getActivity().onBackPressed();
    }

    private void openCamera() {
        // The 10-image limit also applies to camera shots.
        if (selectedImages.size() >= 10) {
            Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Names the file IMG_ plus a seconds-resolution timestamp plus .png inside the thumbnail cache
     * directory, so two calls within the same second yield the same path.
     */
    private Uri createCameraOutputUri() {
        String cacheDir = AppContext.getInstance().getThumbCachePath();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File out = new File(cacheDir.concat(File.separator) + "IMG_" + timeStamp + ".png");
        cameraImagePath = out.getAbsolutePath();
        return Uri.fromFile(out);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R2.id.tv_title) {
                toggleAlbumPopup();
            } else if (id == R2.id.tv_cancel) {
                finishWithResult(Activity.RESULT_CANCELED);
            } else if (id == R2.id.btn_comfirm) {
                finishWithResult(Activity.RESULT_OK);
            }
        }
    };

    /**
     * Groups every external-storage image, newest first by date added, into allAlbum and into one
     * album per parent directory. dirMap maps a directory path to its index in albums, e.g.
     * /sdcard/DCIM/a.jpg creates album 1 and a later /sdcard/DCIM/b.jpg is appended to it. Images
     * whose file has no parent directory are only in allAlbum.
     */
    private void loadImages() {
        allAlbum = new AlbumItem();
        allAlbum.setAlbumDir("/所有图片");
        albums.add(allAlbum);
        HashMap<String, Integer> dirMap = new HashMap<String, Integer>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                allAlbum.images.add(new ImageItem(path, false));
                // The first row is the newest image, so it becomes the catch-all album's cover.
                if (allAlbum.getFirstImagePath() == null) {
                    allAlbum.setFirstImagePath(path);
                }
                AlbumItem album;
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent == null) {
                    continue;
                }
                String dirPath = parent.getAbsolutePath();
                if (!dirMap.containsKey(dirPath)) {
                    album = new AlbumItem();
                    album.setAlbumDir(dirPath);
                    album.setFirstImagePath(path);
                    albums.add(album);
                    dirMap.put(dirPath, albums.indexOf(album));
                } else {
                    album = albums.get(dirMap.get(dirPath));
                }
                album.images.add(new ImageItem(path, false));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }


    /**
     * Gives every grid item offsets so gaps between columns all equal spacing. With includeEdge, 4
     * columns and spacing 8, column 0 gets left 8 right 2 and column 1 gets left 6 right 4, so
     * each inner gap is 2 plus 6 and the outer edges get 8.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                }
                outRect.top = spacing;
            } else {
                // Without edges the outer columns get no side padding, e.g. column 0 gets left 0
                // right 6 and column 3 gets left 6 right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
