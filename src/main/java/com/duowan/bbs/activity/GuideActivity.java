/*
 * Shows a swipeable onboarding guide made of four full-screen images. The pager adapter builds one
 * ImageView per page on demand and clears it when the pager discards it. Only the last page's
 * image is clickable. Tapping it sets the "is_first_start_app" preference to false, opens
 * MainActivity and finishes this screen.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

public class GuideActivity extends BaseStatFragmentActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The array order is the page order, and the page count is its length. Adding a drawable
        // adds a page and moves the click handler to the new last page.
        final int[] guides = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guides.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ImageView imageView = (ImageView) object;
                if (imageView != null) {
                    // Clearing the image before removal drops the view's reference to the bitmap.
                    imageView.setImageBitmap(null);
                }
                container.removeView(imageView);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(guides[position]);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(imageView);

                // With four images this is position 3, the only page that gets the click listener.
                if (position == getCount() - 1) {
                    imageView.setOnClickListener(GuideActivity.this);
                }
                return imageView;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The preference is written before leaving. finish removes the guide, so Back from
        // MainActivity does not return here.
        AppPrefs.putBoolean("is_first_start_app", false);
        MainActivity.start(this);
        finish();
    }
}
