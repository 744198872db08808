/*
 * Splash and first-launch guide: a splash layout fades from 0.8 to full opacity over two seconds.
 * Then either a pager of guide images fades in or, once the first-start flag is false, the
 * fragment goes straight to finishGuide. The guide ends through the skip or enter buttons or by
 * swiping onto a blank last page. finishGuide fades the whole view out, clears the first-start
 * flag and notifies the listener. The splash image comes from a URL stored in preferences, and
 * when none is stored a fetch is started.
 */
package com.duowan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.api.ApiRequests;
import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class SplashGuideFragment extends BaseFragment {
    /**
     * Set only through newInstance, not kept in arguments; a fragment re-created by the system has
     * none, which is why every use checks for null.
     */
    private SplashGuideListener listener;

    private View rootView;
    private View splashLayout;
    private View splashContainer;
    private SimpleDraweeView splashImage;
    private View finishGuideButton;
    private View enterAppButton;
    private ViewPager guideViewPager;

    public static SplashGuideFragment newInstance(SplashGuideListener l) {
        SplashGuideFragment fragment = new SplashGuideFragment();
        fragment.listener = l;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash_guide, container, false);
        splashLayout = rootView.findViewById(R.id.fl_splash);
        splashContainer = rootView.findViewById(R.id.ll_splash);
        splashImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_splash);

        initGuide();

        AlphaAnimation animation = new AlphaAnimation(0.8F, 1.0F);
        animation.setDuration(2000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Defaults to true so a fresh install sees the guide; finishGuide writes false
                // after its fade-out.
                final boolean showGuide = PrefsHelper.getBoolean("is_first_start_app", true);
                if (showGuide) {
                    guideViewPager.setVisibility(View.VISIBLE);
                    guideViewPager.setAlpha(0);
                    guideViewPager.animate().alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Once the pager is fully shown, the splash is removed and the root
                            // background made transparent so nothing covers the guide images.
                            finishGuideButton.setVisibility(View.VISIBLE);
                            splashLayout.setVisibility(View.GONE);
                            rootView.getBackground().setAlpha(0);
                        }
                    });
                } else {
                    finishGuide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        String url = PrefsHelper.getString("splash_url");
        if (!TextUtils.isEmpty(url)) {
            // A stored URL is shown only when prefetchImage returns true; otherwise no splash
            // image is set this time.
            if (ApiRequests.prefetchImage(url)) {
                splashImage.setImageURI(url);
            }
        } else {
            // With no stored URL a splash is requested, and nothing is set on the image here.
            ApiRequests.fetchAppSplash();
        }

        splashLayout.startAnimation(animation);
        return rootView;
    }

    private void initGuide() {
        finishGuideButton = rootView.findViewById(R.id.btn_finish_guide);
        finishGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        enterAppButton = rootView.findViewById(R.id.btn_enter_app);
        enterAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        guideViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        final int[] imageIds = new int[]{
                R.drawable.app_guide1,
                R.drawable.app_guide2,
                R.drawable.app_guide3
        };
        // 引导图之后多一页空白页，滑到该页即结束引导
        guideViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three guide images plus one blank page give a count of 4.
                return imageIds.length + 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(container.getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Only positions 0 to 2 get a drawable; position 3 stays empty.
                if (position < getCount() - 1) {
                    view.setImageResource(imageIds[position]);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ImageView view = (ImageView) object;
                if (view != null) {
                    // Drops the bitmap before removal so the discarded page no longer holds the
                    // image.
                    view.setImageBitmap(null);
                }
                container.removeView(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        guideViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging from the last image page (position 2) toward the blank page, both
                // buttons get a right margin equal to the pixel offset, so they slide left with
                // the page.
                if (position == imageIds.length - 1) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) finishGuideButton.getLayoutParams();
                    params.rightMargin = positionOffsetPixels;
                    finishGuideButton.setLayoutParams(params);
                    params = (FrameLayout.LayoutParams) enterAppButton.getLayoutParams();
                    params.rightMargin = positionOffsetPixels;
                    enterAppButton.setLayoutParams(params);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 show the skip button, position 2 the enter button, and
                // position 3, the blank page, ends the guide.
                if (position < imageIds.length - 1) {
                    finishGuideButton.setVisibility(View.VISIBLE);
                    enterAppButton.setVisibility(View.GONE);
                } else if (position == imageIds.length - 1) {
                    finishGuideButton.setVisibility(View.GONE);
                    enterAppButton.setVisibility(View.VISIBLE);
                } else {
                    finishGuide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void finishGuide() {
        if (listener != null) {
            // onGuideStart is called before the fade begins, and onGuideFinished after it ends,
            // once the flag is stored.
            listener.onGuideStart();
        }
        rootView.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PrefsHelper.putBoolean("is_first_start_app", false);
                if (listener != null) {
                    listener.onGuideFinished();
                }
            }
        });
    }

    /**
     * Told when the splash or guide ends, with onGuideStart always called before onGuideFinished.
     */
    public interface SplashGuideListener {
        void onGuideFinished();

        void onGuideStart();
    }
}
