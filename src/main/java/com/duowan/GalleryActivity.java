/*
 * Shows an article's image gallery as swipeable pages, with a title, intro and page counter for
 * the current image, plus a bottom bar for leaving, sharing and opening comments. onCreate
 * requests the gallery detail. Its GetGalleryDetailEvent fills the pager and only then requests
 * comment info, whose event shows the bar with the comment total. currentPosition, updated by the
 * pager, picks the gallery entry used by the header and by sharing.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.CommentInfo;
import com.duowan.api.event.GetCommentInfoEvent;
import com.duowan.api.event.GetGalleryDetailEvent;
import com.duowan.bbs.activity.ImageGalleryPageFragment;
import com.duowan.dwcr.R;

import de.greenrobot.event.EventBus;

import duowan.com.sharesdk.ShareActivity;

import java.util.ArrayList;

public class GalleryActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * onCreate reads both extras back; without article_id the activity finishes.
     */
    public static void start(Context context, String articleId, String articleUrl) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("article_url", articleUrl);
        context.startActivity(intent);
    }

    private String articleId;
    private String articleUrl;
    private ArrayList<GetGalleryDetailEvent.Gallery> galleries;

    private ViewPager viewPager;
    private int currentPosition;
    private View descView;
    private View layerView;
    private TextView titleView;
    private TextView introView;
    private TextView pageView;

    private View footerView;
    private TextView commentTotalView;

    private CommentInfo commentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity, from here until onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_gallery);

        if (!getIntent().hasExtra("article_id")) {
            finish();
        }

        articleId = getIntent().getStringExtra("article_id");
        articleUrl = getIntent().getStringExtra("article_url");
        viewPager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateHeader();
            }
        });
        descView = findViewById(R.id.desc_view);
        layerView = findViewById(R.id.layer_view);
        // A dark-to-clear gradient layer drawn behind the description.
        layerView.setBackground(createGradient(Color.parseColor("#bb000000"), Color.TRANSPARENT));

        titleView = (TextView) findViewById(R.id.tv_title);
        introView = (TextView) findViewById(R.id.tv_intro);
        pageView = (TextView) findViewById(R.id.tv_page);

        footerView = findViewById(R.id.news_comment_footer_fl);
        findViewById(R.id.news_comment_back).setOnClickListener(this);
        findViewById(R.id.news_comment_share).setOnClickListener(this);
        findViewById(R.id.news_comment_edit).setOnClickListener(this);
        commentTotalView = (TextView) findViewById(R.id.news_comment_total);
        commentTotalView.setOnClickListener(this);

        ApiRequests.loadGalleryDetail(articleId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passed to every page fragment; each call shows or hides the description and its gradient
     * layer together.
     */
    private ImageGalleryPageFragment.BackPressListener pageListener = new ImageGalleryPageFragment.BackPressListener() {
        @Override
        public void onBack() {
            if (descView.getVisibility() == View.VISIBLE) {
                descView.setVisibility(View.GONE);
                layerView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                layerView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_comment_back:
                finish();
                break;
            case R.id.news_comment_share:
                // Sharing uses the title and intro of the image currently shown.
                if (galleries.isEmpty()) {
                    break;
                }
                ShareActivity.launch(this, galleries.get(currentPosition).title, galleries.get(currentPosition).add_intro, articleUrl, null);
                break;
            case R.id.news_comment_edit:
            // Both the write button and the total open the full comment list for this article.
            case R.id.news_comment_total:
                CommentListActivity.start(this, articleId, articleUrl);
                break;
        }
    }

    @Override
    public int getStatusBarBgRes() {
        return R.color.black;
    }

    public void onEventMainThread(GetGalleryDetailEvent event) {
        if (event.isSuccess()) {
            galleries = event.rsp.data;
            viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
            updateHeader();
            // Comment info is requested only after the gallery loads successfully; a failed
            // gallery load leaves the pager without an adapter and requests nothing more.
            ApiRequests.loadCommentInfo(articleId, articleUrl);
        }
    }

    public void onEventMainThread(GetCommentInfoEvent event) {
        if (event.isSuccess()) {
            footerView.setVisibility(View.VISIBLE);
            commentInfo = event.rsp.data;
            updateCommentTotal();
        } else {
            // A failed comment-info request hides the whole bottom bar, including its back and
            // share buttons.
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a page fragment on demand for each entry in the galleries list that the detail event
     * loaded, and gives each one the shared back listener.
     */
    class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageGalleryPageFragment fragment = ImageGalleryPageFragment.newInstance(position, galleries.get(position).source);
            fragment.setBackListener(pageListener);
            return fragment;
        }

        @Override
        public int getCount() {
            return galleries.size();
        }
    }

    private Drawable createGradient(int startColor, int endColor) {
        // BOTTOM_TOP puts startColor at the bottom edge and fades to endColor at the top.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return bg;
    }

    private void updateCommentTotal() {
        commentTotalView.setText(String.valueOf(commentInfo.total_num));
    }

    private void updateHeader() {
        // The counter is one-based and hidden for a single image; the second of three shows 2/3.
        if (galleries.size() > 1) {
            pageView.setText(String.format("%d/%d", (currentPosition + 1), galleries.size()));
            pageView.setVisibility(View.VISIBLE);
        } else {
            pageView.setVisibility(View.GONE);
        }
        // An empty gallery leaves the title and intro untouched.
        if (galleries.isEmpty()) {
            return;
        }
        titleView.setText(galleries.get(currentPosition).title);
        introView.setText(galleries.get(currentPosition).add_intro);
    }

}
