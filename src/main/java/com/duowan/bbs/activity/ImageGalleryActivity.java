/*
 * Shows a swipeable full-screen gallery of image URLs with one ImageGalleryPageFragment per page,
 * a page counter, a save button and a button that loads the original of a thumbnail. The activity
 * and its pages talk only through EventBus. It posts a sticky PageSelectedEvent on each selection
 * and an OriginRequestEvent from the origin button. Pages post ImageReplacedEvent after loading a
 * non-thumbnail, and that event rewrites the shared URL list. The adapter holds the same list
 * object, so imageUrls and currentIndex together decide what save and the indicator act on.
 */
package com.duowan.bbs.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.login.PermissionHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseStatFragmentActivity implements View.OnClickListener {

    /**
     * Shared with ImagePagerAdapter; entries can change from a thumbnail URL to the original while
     * the pager is showing them.
     */
    private ArrayList<String> imageUrls;
    /**
     * Zero-based index of the shown page, kept in step with the pager by onPageSelected.
     */
    private int currentIndex;
    private TextView pageCounterView;
    private View saveButton;
    private View originButton;

    /**
     * 启动图片预览
     *
     * @param url     打开大图的url
     * @param context context
     */
    public static void start(Context context, String url, ArrayList<String> urls) {
        // context must be a FragmentActivity, because the transition cast below runs after
        // startActivity; any other context starts the gallery and then throws.
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("com.duowan.bbs.URL", url);
        // Without a list the gallery shows url alone.
        if (urls != null)
            intent.putStringArrayListExtra("com.duowan.bbs.URL_LIST", urls);
        context.startActivity(intent);
        ((FragmentActivity) context).overridePendingTransition(R2.AnimRes.translucent_zoom_in, R2.AnimRes.stay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R2.LayoutRes.activity_image_gallery);
        EventBus.getDefault().register(this);

        // An empty url, or one missing from the list, closes the gallery at once; the EventBus
        // registration above is still undone in onDestroy.
        String url = getIntent().getStringExtra("com.duowan.bbs.URL");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        imageUrls = getIntent().getStringArrayListExtra("com.duowan.bbs.URL_LIST");
        if (imageUrls != null) {
            // indexOf finds the first match, so if the list has duplicates the gallery opens at
            // the earliest one.
            currentIndex = imageUrls.indexOf(url);
            if (currentIndex == -1) {
                finish();
                return;
            }
        } else {
            imageUrls = new ArrayList<>();
            imageUrls.add(url);
            currentIndex = 0;
        }

        pageCounterView = (TextView) findViewById(R2.id.image_gallery_page);
        saveButton = findViewById(R2.id.image_gallery_save);
        saveButton.setOnClickListener(this);
        originButton = findViewById(R2.id.btn_origin);
        originButton.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R2.id.image_gallery_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateIndicator();
                // Sticky, so pages the pager creates later still learn which page is current when
                // they call registerSticky.
                EventBus.getDefault().postSticky(new PageSelectedEvent(currentIndex));
            }
        });
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
        // No smooth scroll, so the gallery opens straight on the tapped image; when the index is
        // already 0 no onPageSelected is reported, so the event and indicator are also set
        // explicitly below.
        viewPager.setCurrentItem(currentIndex, false);
        EventBus.getDefault().postSticky(new PageSelectedEvent(currentIndex));
        updateIndicator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the zoom-out exit that mirrors the zoom-in set by start.
        overridePendingTransition(R2.AnimRes.stay, R2.AnimRes.translucent_zoom_exit);
    }

    @Override
    public int getStatusBarBgRes() {
        return R2.ColorRes.black;
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R2.id.image_gallery_save) {
            // Storage permission is requested first, and the save runs only when it is granted.
            PermissionHelper.getInstance(this).requestPermissions(null, new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // currentIndex and the list entry are read when the thread runs,
                                // so it saves whatever page is current then, using the original
                                // URL if the entry was already rewritten.
                                ImageGalleryPageFragment.saveImage(imageUrls.get(currentIndex));
                            }
                        }).start();
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (vid == R2.id.btn_origin) {
            // Not sticky: only pages that are registered now can answer, and the one whose
            // position matches reloads.
            EventBus.getDefault().post(new OriginRequestEvent(currentIndex));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A page posts this after it loads a non-thumbnail URL; toOriginalUrl leaves non-thumbnail
     * entries unchanged, so the entry ends up as the original and the origin button hides.
     */
    public void onEventMainThread(ImageReplacedEvent event) {
        String url = imageUrls.get(event.index);
        imageUrls.set(event.index, ImageGalleryPageFragment.toOriginalUrl(url));
        updateIndicator();
    }

    static class ImageReplacedEvent {
        final int index;

        public ImageReplacedEvent(int index) {
            this.index = index;
        }
    }

    static class PageSelectedEvent {
        final int position;

        public PageSelectedEvent(int position) {
            this.position = position;
        }
    }

    static class OriginRequestEvent {
        final int position;

        public OriginRequestEvent(int position) {
            this.position = position;
        }
    }

    private void updateIndicator() {
        if (imageUrls.size() > 1) {
            // For index 2 of 5 images this shows "3/5"; with a single image the counter is hidden.
            pageCounterView.setText(String.format("%d/%d", currentIndex + 1, imageUrls.size()));
            pageCounterView.setVisibility(View.VISIBLE);
        } else {
            pageCounterView.setVisibility(View.GONE);
        }

        // The origin button is visible only while the current entry ends with ".thumb.jpg".
        originButton.setVisibility(
                ImageGalleryPageFragment.isThumbnail(imageUrls.get(currentIndex)) ? View.VISIBLE : View.GONE
        );
    }

    static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> urls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index and URL as arguments; pages match page-specific events by
            // that index.
            return ImageGalleryPageFragment.newInstance(position, urls.get(position));
        }

        @Override
        public int getCount() {
            return urls.size();
        }
    }
}
