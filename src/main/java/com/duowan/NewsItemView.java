/*
 * List row for one news item, laid out by its show type: text only, a wide banner with digest, a
 * strip of up to three atlas images, or a side thumbnail. Cover heights are computed once from the
 * screen width in the constructor and applied as each item is bound. bind resets every part the
 * chosen layout uses, so rows can be rebound, and installs a click handler that either defers to
 * the item's URL action or opens the detail screen.
 */
package com.duowan;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.NewsModel;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.dwcr.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class NewsItemView extends LinearLayout {
    private SimpleDraweeView coverView;
    private TextView titleView, nicknameView, commentCountView;
    private View propsLayout, dividerView;
    private TextView digestView, labelView;
    private View coversLayout;
    private SimpleDraweeView cover1View, cover2View, cover3View;
    private SimpleDraweeView bigCoverView;
    private SimpleDraweeView authorAvatar;
    /**
     * Banner height for the "专题" type, fixed at construction from the screen width.
     */
    private int bigCoverHeight;
    /**
     * Height shared by the three atlas thumbnails.
     */
    private int atlasCoverHeight;

    public NewsItemView(Context context) {
        this(context, null);
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_news, this, true);
        // Screen width less 30dp, scaled to a 660:372 aspect; multiplying before dividing keeps
        // integer precision. For example, a 1080 px wide screen at density 3 gives (1080 - 90) *
        // 372 / 660 = 558 px.
        bigCoverHeight = (getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dp2px(getContext(), 30.0F)) * 372 / 660;

        // Screen width less 60dp, split into three columns and scaled to a 200:112 aspect. For
        // example, 1080 px at density 3 gives (1080 - 180) / 3 = 300, then 300 * 112 / 200 = 168
        // px.
        atlasCoverHeight = (getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dp2px(getContext(), 60.0F)) / 3 * 112 / 200;
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.news_info_title);
        propsLayout = findViewById(R.id.rl_news_props);
        authorAvatar = (SimpleDraweeView) findViewById(R.id.news_author_avatar);
        nicknameView = (TextView) findViewById(R.id.news_info_nickname);
        labelView = (TextView) findViewById(R.id.news_info_label);
        commentCountView = (TextView) findViewById(R.id.news_info_comment_count);
        coverView = (SimpleDraweeView) findViewById(R.id.news_info_cover);
        bigCoverView = (SimpleDraweeView) findViewById(R.id.news_info_big_cover);
        digestView = (TextView) findViewById(R.id.news_info_digest);
        coversLayout = findViewById(R.id.ll_covers);
        cover1View = (SimpleDraweeView) findViewById(R.id.news_info_cover1);
        cover2View = (SimpleDraweeView) findViewById(R.id.news_info_cover2);
        cover3View = (SimpleDraweeView) findViewById(R.id.news_info_cover3);
        dividerView = findViewById(R.id.divider_view);
    }

    /**
     * last controls the bottom divider, and a null item hides the row. Every branch sets the
     * visibility of each cover view and of the digest, so a reused row does not keep parts from
     * another layout.
     */
    public void bind(final FragmentActivity activity, final NewsModel news, boolean last) {
        if (news == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        titleView.setText(news.title);
        if(TextUtils.isEmpty(news.author)){
            nicknameView.setText(R.string.default_news_author);
        }else {
            nicknameView.setText(news.author);
        }
        if (news.author_avatar != null) {
            authorAvatar.setImageURI(news.author_avatar.small_avatar);
        } else {
            authorAvatar.setImageURI("");
        }
        commentCountView.setText(news.comment);

        if (!TextUtils.isEmpty(news.tagType)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(news.tagType);
        } else {
            labelView.setVisibility(GONE);
        }

        String showType = news.showType;
        // An empty show type gets the plain text layout with full props padding.
        if (TextUtils.isEmpty(showType)) {
            setPropsCompact(false);
            coverView.setVisibility(GONE);
            bigCoverView.setVisibility(GONE);
            digestView.setVisibility(GONE);
            coversLayout.setVisibility(GONE);

        } else if (showType.equals("专题")) {
            setPropsCompact(false);
            coverView.setVisibility(GONE);
            coversLayout.setVisibility(GONE);

            // The precomputed banner height is applied before deciding whether the banner shows.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bigCoverView.getLayoutParams();
            params.height = bigCoverHeight;
            bigCoverView.setLayoutParams(params);

            if (!TextUtils.isEmpty(news.pictureUrl)) {
                bigCoverView.setVisibility(VISIBLE);
                bigCoverView.setImageURI(news.pictureUrl);
            } else {
                bigCoverView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(news.digest)) {
                digestView.setVisibility(VISIBLE);
                digestView.setText(news.digest);
            } else {
                digestView.setVisibility(GONE);
            }

        } else if (showType.equals("图集")) {
            setPropsCompact(false);
            coverView.setVisibility(GONE);
            bigCoverView.setVisibility(GONE);
            digestView.setVisibility(GONE);

            // One params object carrying the atlas height is shared by all three thumbnails, so
            // they stay the same size.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cover1View.getLayoutParams();
            params.height = atlasCoverHeight;
            cover1View.setLayoutParams(params);
            cover2View.setLayoutParams(params);
            cover3View.setLayoutParams(params);

            if (news.atlas == null || news.atlas.size() <= 0) {
                coversLayout.setVisibility(GONE);
            } else if (news.atlas.size() == 1 && !TextUtils.isEmpty(news.atlas.get(0))) {
                coversLayout.setVisibility(VISIBLE);
                cover1View.setVisibility(VISIBLE);
                // Unused slots are INVISIBLE rather than GONE, so they keep their space and the
                // shown thumbnails keep their column width.
                cover2View.setVisibility(INVISIBLE);
                cover3View.setVisibility(INVISIBLE);
                cover1View.setImageURI(news.atlas.get(0));
            } else if (news.atlas.size() == 2 && !TextUtils.isEmpty(news.atlas.get(0)) && !TextUtils.isEmpty(news.atlas.get(1))) {
                coversLayout.setVisibility(VISIBLE);
                cover1View.setVisibility(VISIBLE);
                cover2View.setVisibility(VISIBLE);
                cover3View.setVisibility(INVISIBLE);
                cover1View.setImageURI(news.atlas.get(0));
                cover2View.setImageURI(news.atlas.get(1));
            } else if (!TextUtils.isEmpty(news.atlas.get(0)) && !TextUtils.isEmpty(news.atlas.get(1)) && !TextUtils.isEmpty(news.atlas.get(2))) {
                coversLayout.setVisibility(VISIBLE);
                cover1View.setVisibility(VISIBLE);
                cover2View.setVisibility(VISIBLE);
                cover3View.setVisibility(VISIBLE);
                cover1View.setImageURI(news.atlas.get(0));
                cover2View.setImageURI(news.atlas.get(1));
                cover3View.setImageURI(news.atlas.get(2));
            } else {
                coversLayout.setVisibility(GONE);
            }
        } else if (showType.equals("图文")) {
            bigCoverView.setVisibility(GONE);
            digestView.setVisibility(GONE);
            coversLayout.setVisibility(GONE);
            // A side thumbnail appears only with a picture URL; the props row then drops its right
            // padding, and otherwise it keeps it.
            if (!TextUtils.isEmpty(news.pictureUrl)) {
                setPropsCompact(true);
                coverView.setVisibility(VISIBLE);
                coverView.setImageURI(news.pictureUrl);
            } else {
                setPropsCompact(false);
                coverView.setVisibility(GONE);
            }
        } else {
            //其他，当作普通文章来处理
            setPropsCompact(false);
            coverView.setVisibility(GONE);
            bigCoverView.setVisibility(GONE);
            digestView.setVisibility(GONE);
            coversLayout.setVisibility(GONE);
        }

        // A non-null url object handles the tap itself with the channel id, article URL and title;
        // otherwise the detail screen opens with the channel id as its game id, along with the
        // item id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(news.url!=null){
                    news.url.clickUrlMode(activity, news.channelId, news.articleUrl, news.title);
                }else {
                    NewsDetailActivity.launch(getContext(), news.channelId, news.id);
                }
            }
        });

        // Only the row flagged as last shows its divider.
        dividerView.setVisibility(last ? VISIBLE : GONE);

    }

    /**
     * Compact mode removes the props row's right padding; the default applies news_props_padding
     * on the right side only.
     */
    public void setPropsCompact(boolean compact) {
        if (compact) {
            propsLayout.setPadding(0, 0, 0, 0);
        } else {
            propsLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.news_props_padding), 0);
        }
    }

}
