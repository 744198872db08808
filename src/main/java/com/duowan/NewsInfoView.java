/*
 * Header row of the article detail list that renders the article's title, author, digest, markup
 * body and publish time, followed by tappable tag chips. setData fills the fields from the
 * detail's article, then rebuilds the chips from its channel id and link list. Links inside the
 * body are routed within the app first and opened as a web page only when routing declines them.
 */
package com.duowan;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.bbcode.BBCodeView;
import com.duowan.bbcode.BbcodeUtils;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.util.TimeFormatter;
import com.duowan.dwcr.R;
import com.duowan.helper.UrlRouter;
import com.duowan.view.FlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class NewsInfoView extends LinearLayout {
    private TextView titleView;
    private SimpleDraweeView authorAvatar;
    private TextView nicknameView;
    private TextView timeView;
    private TextView digestView;
    private BBCodeView contentView;
    private FlowLayout tagsLayout;

    public NewsInfoView(Context context) {
        this(context, null);
    }

    public NewsInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.color.list_item_color);
        LayoutInflater.from(getContext()).inflate(R.layout.item_news_info, this, true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.news_detail_title);
        authorAvatar = (SimpleDraweeView) findViewById(R.id.news_author_avatar);
        nicknameView = (TextView) findViewById(R.id.news_detail_nickname);
        timeView = (TextView) findViewById(R.id.news_detail_time);
        digestView = (TextView) findViewById(R.id.news_detail_digest);
        contentView = (BBCodeView) findViewById(R.id.news_detail_content);
        tagsLayout = (FlowLayout) findViewById(R.id.news_tag_links);
    }

    /**
     * A null detail hides the view. A missing article leaves the text fields untouched, but the
     * tags are still rebuilt.
     */
    public void setData(final GetNewsDetailEvent.AppcodeInfo data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if(data.article!=null){
            titleView.setText(data.article.title);
            if(TextUtils.isEmpty(data.article.author)){
                nicknameView.setText(R.string.default_news_author);
            }else {
                nicknameView.setText(data.article.author);
            }
            // The avatar is loaded only when one is present; otherwise nothing is set.
            if (data.article.author_avatar != null) {
                authorAvatar.setImageURI(data.article.author_avatar.small_avatar);
            }
            digestView.setText(data.article.digest);

            contentView.setUrlClickListener(new BbcodeUtils.OnLinkClickListener() {
                @Override
                public void onLinkClick(String link) {
                    // UrlRouter receives the body's image URLs along with the link; a false result
                    // means it did not handle the link, so it opens in WebActivity. Empty links
                    // are ignored.
                    if (!TextUtils.isEmpty(link) && !UrlRouter.route(getContext()
                            , contentView.getImageUrls(), link)) {
                        WebActivity.start(getContext(), link, null);
                    }
                }
            });
            contentView.setTextSize(15);
            contentView.setTextColor(getResources().getColor(
                    R.color.news_detail_title));
            // Empty content is never passed to the body view, so the body is left as it was.
            if(!TextUtils.isEmpty(data.article.content)){
                contentView.setText(data.article.content);
            }

            // publishTime is in seconds; multiplying by a long literal gives milliseconds without
            // int overflow, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms.
            timeView.setText(TimeFormatter.formatRelativeTime(data.article.publishTime * 1000L));
        }

        addTagLinks(data.channelId, data.link);
    }

    /**
     * Rebuilds the chip row. A null or empty list hides it; otherwise the old chips are removed
     * and one TextView per link is added in list order, each opening the tag screen for its
     * channel, tag name and value.
     */
    private void addTagLinks(final String channelId, final ArrayList<GetNewsDetailEvent.Link> linkArrayList) {
        if (linkArrayList == null || linkArrayList.size()==0) {
            tagsLayout.setVisibility(GONE);
            return;
        }

        int marginRight = getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_right);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_bottom);
        int textSize = getResources().getDimensionPixelSize(R.dimen.news_detail_tag_text_size);
        MarginLayoutParams margins;
        TextView tag;
        tagsLayout.setVisibility(VISIBLE);
        tagsLayout.removeAllViews();

        for (final GetNewsDetailEvent.Link link : linkArrayList) {
            tag = new TextView(getContext());
            margins = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            // Right and bottom margins space the chips apart horizontally and between wrapped
            // lines of the flow layout.
            margins.setMargins(0, 0, marginRight, marginBottom);
            tag.setTextColor(getResources().getColor(R.color.news_tag));
            tag.setBackgroundResource(R.drawable.news_label_shape);
            tag.setLayoutParams(margins);
            tag.setGravity(Gravity.CENTER_VERTICAL);
            // The size is already in pixels from getDimensionPixelSize, so it is applied as pixels
            // to avoid scaling it a second time.
            tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tag.setText(link.tagName);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsTagActivity.start(getContext(), channelId, link.tagName, link.tagValue);
                }
            });
            tagsLayout.addView(tag);
        }
    }

}
