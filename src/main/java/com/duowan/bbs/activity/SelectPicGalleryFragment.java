/*
 * Shows the album's images in a swipeable pager where the user can toggle each image's selection
 * and its original flag, capped at 10 selected. Arguments supply the album list, the selection and
 * the start page; page changes and button clicks keep the select and original buttons in step with
 * the selection list. Confirm returns RESULT_OK with the list, while back returns it under
 * RESULT_CANCELED through the host activity.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import java.util.ArrayList;

public class SelectPicGalleryFragment extends BaseFragment {
    private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private ArrayList<ImageItem> albumImages = new ArrayList<ImageItem>();
    private ImageButton selectButton;
    private Button originButton;
    private Button confirmButton;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private int currentPosition;

    public static SelectPicGalleryFragment newInstance() {
        return new SelectPicGalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R2.LayoutRes.fragment_select_pic_gallery, container, false);
        fragmentView.findViewById(R2.id.iv_back).setOnClickListener(clickListener);
        selectButton = (ImageButton) fragmentView.findViewById(R2.id.btn_select);
        selectButton.setOnClickListener(clickListener);
        originButton = (Button) fragmentView.findViewById(R2.id.btn_origin);
        originButton.setOnClickListener(clickListener);
        confirmButton = (Button) fragmentView.findViewById(R2.id.btn_comfirm);
        confirmButton.setOnClickListener(clickListener);
        viewPager = (ViewPager) fragmentView.findViewById(R2.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateSelectionState();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Arguments must be read before the confirm label, adapter and start page are set up
        // below.
        if (getArguments() != null) {
            if (getArguments().containsKey("album_pic")) {
                albumImages = (ArrayList<ImageItem>) getArguments().getSerializable("album_pic");
            }
            if (getArguments().containsKey("selected_pic")) {
                selectedImages = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
            }
            if (getArguments().containsKey("position")) {
                currentPosition = getArguments().getInt("position");
            }
        }
        updateConfirmButton();
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Selection state is synced explicitly after jumping to the start page instead of relying
        // on the page listener for it.
        viewPager.setCurrentItem(currentPosition);
        updateSelectionState();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R2.id.iv_back) {
                getActivity().onBackPressed();

            } else if (id == R2.id.btn_select) {
                ImageItem item = albumImages.get(currentPosition);
                if (selectButton.isSelected()) {
                    // Removal and the lookups below use ImageItem equality, not identity, to match
                    // album items against the selection.
                    selectedImages.remove(item);
                    selectButton.setSelected(false);
                    originButton.setSelected(false);
                    originButton.setClickable(false);
                } else {
                    // Hitting the limit returns early, so neither the buttons nor the confirm
                    // label change.
                    if (selectedImages.size() >= 10) {
                        Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A newly selected image always starts without the original flag.
                    item.isOriginal = false;
                    selectedImages.add(item);
                    selectButton.setSelected(true);
                    originButton.setClickable(true);

                }
                updateConfirmButton();
            } else if (id == R2.id.btn_origin) {
                boolean selected = originButton.isSelected();
                originButton.setSelected(!selected);
                // Works because the original button is clickable only while the current image is
                // in the selection, so indexOf finds it here.
                ImageItem item = selectedImages.get(selectedImages.indexOf(albumImages.get(currentPosition)));
                item.isOriginal = !selected;
            } else if (id == R2.id.btn_comfirm) {
                setResultCode(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    };

    /**
     * Public so the host activity can also set the result when back is pressed.
     */
    public void setResultCode(int code) {
        Intent intent = new Intent();
        intent.putExtra("selected_pic", selectedImages);
        getActivity().setResult(code, intent);
    }

    private void updateConfirmButton() {
        confirmButton.setText(getString(R2.StringRes.select_pic_count, selectedImages.size(), 10));
        confirmButton.setEnabled(selectedImages.size() > 0);
    }

    /**
     * Looks up the current page's image in the selection; if found, the select button is on and
     * the original button mirrors that item's flag, otherwise both are off and original cannot be
     * tapped.
     */
    private void updateSelectionState() {
        int index = -1;
        if (selectedImages != null) {
            index = selectedImages.indexOf(albumImages.get(currentPosition));
        }
        if (index >= 0) {
            selectButton.setSelected(true);
            originButton.setSelected(selectedImages.get(index).isOriginal);
            originButton.setClickable(true);
        } else {
            selectButton.setSelected(false);
            originButton.setSelected(false);
            originButton.setClickable(false);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return albumImages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createImageView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public View createImageView(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R2.LayoutRes.select_pic_gallery_item_view, container, false);
            ZoomableDraweeView imageView = (ZoomableDraweeView) view.findViewById(R2.id.imageview);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            imageView.setHierarchy(hierarchy);
            // The file path is turned into a file URI, and ResizeOptions asks Fresco to decode at
            // no more than 4096 by 4096.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + albumImages.get(position).path))
                    .setResizeOptions(new ResizeOptions(4096, 4096))
                    .build();
            imageView
                    .setController(Fresco.newDraweeControllerBuilder()
                            .setOldController(imageView.getController()).setImageRequest(request)
                            .setTapToRetryEnabled(true)
                            .build());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
    }
}
