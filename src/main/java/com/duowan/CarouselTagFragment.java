/*
 * Provides shared binding for a header made of an image carousel and a row of link tags.
 * HeaderViewHolder finds the three header views. bindCarousel and bindTags each hide their view
 * when given null or an empty list; otherwise they fill it and send clicks through the item's
 * UrlModel with its channel, article URL and title.
 */
package com.duowan;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.UrlModel;
import com.duowan.dwcr.R;
import com.duowan.view.CarouselView;
import com.duowan.view.FlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CarouselTagFragment extends RecyclerViewFragment {

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        CarouselView carouselView;
        FlowLayout tagsLayout;
        View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header_view);
            carouselView = (CarouselView) itemView.findViewById(R.id.carousel_view);
            tagsLayout = (FlowLayout) itemView.findViewById(R.id.news_tags);
        }
    }

    @Override
    public void loadData(int page, boolean refresh) {
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return null;
    }

    public void bindCarousel(CarouselView carouselView, ArrayList<CarouselModel> carousels) {
        if (carousels == null || carousels.size() == 0) {
            carouselView.setVisibility(View.GONE);
            return;
        }
        carouselView.setVisibility(View.VISIBLE);
        carouselView.setIsAutoCarousel(true);

        int width = getResources().getDisplayMetrics().widthPixels;
        // The height keeps a 720:404 aspect on the full screen width; at 1080px that is 1080 * 404
        // / 720 = 606px. The multiplication comes first so the integer ratio is not truncated to
        // zero.
        int covertHeight = width * 404 / 720;
        ViewGroup.LayoutParams layoutParams = carouselView.getLayoutParams();
        layoutParams.height = covertHeight;
        carouselView.setLayoutParams(layoutParams);
        carouselView.setData(carousels, new CarouselView.CarouselItemProvider<CarouselModel>() {
            @Override
            public View createView(int index, CarouselModel item) {
                // Each slide is a center-cropped image loaded from the item's picture URL.
                SimpleDraweeView carouselImg = new SimpleDraweeView(getContext());
                carouselImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                carouselImg.setImageURI(item.pictureUrl);
                return carouselImg;
            }

            @Override
            public void onItemClick(int index, View view, CarouselModel carouselModel) {
                UrlModel url = carouselModel.url;
                // An item without a UrlModel ignores clicks.
                if (url != null) {
                    url.clickUrlMode(getActivity(), carouselModel.channelId, carouselModel.articleUrl, carouselModel.title);
                }
            }
        });
    }

    public void bindTags(FlowLayout tagsLayout, ArrayList<LinkModel> tags) {
        if (tags == null || tags.size() == 0) {
            tagsLayout.setVisibility(View.GONE);
            return;
        }
        tagsLayout.setVisibility(View.VISIBLE);
        // Old tags are removed first, so binding again does not stack duplicates.
        tagsLayout.removeAllViews();
        for (final LinkModel tag : tags) {
            TextView tagItem = new TextView(getContext());
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The right and bottom margins come from dimension resources, so tags keep their
            // spacing when they wrap inside the FlowLayout.
            layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_right), getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_bottom));
            tagItem.setTextColor(getResources().getColor(R.color.news_tag));
            tagItem.setBackgroundResource(R.drawable.news_label_shape);
            tagItem.setLayoutParams(layoutParams);
            tagItem.setGravity(Gravity.CENTER_VERTICAL);
            tagItem.setTextSize(14);
            tagItem.setText(tag.title);
            tagItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlModel url = tag.url;
                    // A tag with no UrlModel is still shown, but tapping it does nothing.
                    if (url != null) {
                        url.clickUrlMode(getActivity(), tag.channelId, tag.articleUrl, tag.title);
                    }
                }
            });
            tagsLayout.addView(tagItem);
        }
    }
}
