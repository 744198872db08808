/*
 * Binds a user's thread list into a RecyclerView. getItemViewType sorts each position into a
 * header row (0), handled by BaseListAdapter, or a thread row whose layout depends on its
 * attachment bits and image list: text (1), one image (2), several images (3) or video (4).
 * onCreateViewHolder inflates the matching layout, ThreadViewHolder looks up only the views that
 * layout has, and onBindViewHolder fills them, building the title with buildTitle and passing row
 * taps to the ItemClickListener given to the constructor.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.IconSpan;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserThreadsAdapter extends BaseListAdapter<GetUserThreadsVar.ThreadItem> {

    /**
     * Receives the ThreadItem of a tapped row; the listener may be null, and then taps are
     * ignored.
     */
    public interface ItemClickListener {
        void onItemClick(GetUserThreadsVar.ThreadItem item);
    }

    private ItemClickListener listener;

    public UserThreadsAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View types follow getItemViewType; type 0 keeps the base class's holder, the others
        // share ThreadViewHolder with one layout per type.
        switch (viewType) {
            case 0:
                return super.onCreateViewHolder(parent, viewType);
            case 1:
                holder = new ThreadViewHolder(inflater.inflate(R2.LayoutRes.post_text, parent, false), viewType);
                break;
            case 2:
                holder = new ThreadViewHolder(inflater.inflate(R2.LayoutRes.post_image, parent, false), viewType);
                break;
            case 3:
                holder = new ThreadViewHolder(inflater.inflate(R2.LayoutRes.post_multi_images, parent, false), viewType);
                break;
            case 4:
                holder = new ThreadViewHolder(inflater.inflate(R2.LayoutRes.post_video, parent, false), viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            // Final so the click listener below reports the item bound now; rebinding a recycled
            // holder replaces the listener.
            final GetUserThreadsVar.ThreadItem item = getItem(position);
            ThreadViewHolder threadHolder = (ThreadViewHolder) holder;

            threadHolder.itemView.setTag(position);
            threadHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            // The avatar URL is built from the author id at the middle size and loaded by the
            // Fresco drawee.
            String avatarUrl = BbsUtils.avatarUrl(item.authorid, "middle");
            threadHolder.iconView.setImageURI(Uri.parse(avatarUrl));
            threadHolder.nicknameView.setText(item.author);
            threadHolder.timeView.setText(item.dateline);

            //用户组标识
            int resId = context.getResources().getIdentifier(String.format("group%d", item.groupid), "drawable",
                    context.getPackageName());
            // The badge drawable is found by name, e.g. groupid 12 looks up group12; getIdentifier
            // returns 0 when no such drawable exists, which hides the badge.
            if (resId > 0) {
                threadHolder.groupView.setImageResource(resId);
                threadHolder.groupView.setVisibility(View.VISIBLE);
            } else {
                threadHolder.groupView.setVisibility(View.GONE);
            }
            //软妹标识
            threadHolder.ruanmeiView.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);
            // Counts are formatted through string resources, so the wording around each number
            // lives in the resources.
            threadHolder.likesView.setText(context.getString(R2.StringRes.thread_likes, item.recommend_add));
            threadHolder.commentsView.setText(context.getString(R2.StringRes.thread_replies, item.replies));
            threadHolder.titleView.setText(buildTitle(item));

            // Each optional view is set to VISIBLE or GONE in both branches, because recycled
            // holders keep the visibility of the row they showed before.
            if (TextUtils.isEmpty(item.summary)) {
                threadHolder.summaryView.setVisibility(View.GONE);
            } else {
                threadHolder.summaryView.setVisibility(View.VISIBLE);
                threadHolder.summaryView.setText(item.summary);
            }

            if (TextUtils.isEmpty(item.forumname)) {
                threadHolder.forumView.setVisibility(View.GONE);
            } else {
                threadHolder.forumView.setVisibility(View.VISIBLE);
                threadHolder.forumView.setText(context.getString(R2.StringRes.thread_forum_format, item.forumname));
            }

            // Only the last data row shows the bottom gap: with 1 header and 10 items the data
            // rows are positions 1 to 10, and position >= 1 + 10 - 1 holds only for 10.
            if (position >= getHeaderCount() + getDataCount() - 1) {
                threadHolder.bottomGapView.setVisibility(View.VISIBLE);
            } else {
                threadHolder.bottomGapView.setVisibility(View.GONE);
            }

            switch (threadHolder.getItemViewType()) {
                // Type 2 is only returned when imagelist is non-null with exactly one entry, so
                // index 0 is read here without a size check.
                case 2:
                    threadHolder.imageView.setImageURI(item.imagelist.get(0) == null ? null : Uri.parse(item.imagelist.get(0)));
                    break;
                // Type 3 means at least two images: the first two fill the first two slots, a
                // third fills the third slot, and the mask text shows the total imagecount when it
                // exceeds 3, e.g. 7 images give three thumbnails plus a mask with 7.
                case 3:
                    String url = null;
                    if ((item.imagelist != null && item.imagelist.size() > 0)) {
                        url = item.imagelist.get(0);
                    }
                    threadHolder.imageView.setImageURI(url == null ? null : Uri.parse(url));
                    if ((item.imagelist != null && item.imagelist.size() > 0)) {
                        if (item.imagelist.size() > 1) {
                            threadHolder.image2View.setVisibility(View.VISIBLE);
                            threadHolder.image2View.setImageURI(item.imagelist.get(1) == null ? null : Uri.parse(item.imagelist.get(1)));
                        } else {
                            // INVISIBLE rather than GONE keeps the slot's space, so the other
                            // thumbnails keep their positions.
                            threadHolder.image2View.setVisibility(View.INVISIBLE);
                        }

                        if (item.imagelist.size() > 2) {
                            threadHolder.image3View.setImageURI(item.imagelist.get(2) == null ? null : Uri.parse(item.imagelist.get(2)));
                            threadHolder.image3Container.setVisibility(View.VISIBLE);

                            if (item.imagecount > 3) {
                                threadHolder.imageMaskText.setText(threadHolder.imageMaskText.getResources().getString(R2.StringRes.post_more_images, item.imagecount));
                                threadHolder.imageMaskText.setVisibility(View.VISIBLE);
                            } else {
                                threadHolder.imageMaskText.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            threadHolder.image3Container.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 4:
                    // Video rows show a fixed video drawable in the image slot rather than a
                    // picture from the item.
                    threadHolder.imageView.setImageResource(R2.DrawableRes.video);
                    break;
            }
        }
    }

    // 0: header, 1: text, 2: single image, 3: multiple images, 4: video
    @Override
    public int getItemViewType(int position) {
        // Positions the base class marks as extra get type 0 and never reach getItem.
        if (isExtraPosition(position))
            return 0;
        // The video bit wins over the image bit; with the image bit, two or more images give 3,
        // exactly one gives 2, and a null or empty list falls back to text (1). E.g. both bits set
        // gives 4; the image bit with 5 images gives 3.
        GetUserThreadsVar.ThreadItem item = getItem(position);
        return (item.attachment & GetUserThreadsVar.ThreadItem.ATTACHMENT_VIDEO_BIT) != 0 ? 4 : (item.attachment & GetUserThreadsVar.ThreadItem.ATTACHMENT_IMAGE_BIT) != 0 ?
                ((item.imagelist != null && item.imagelist.size() > 0) ? (item.imagelist.size() > 1 ? 3 : 2) : 1) : 1;
    }

    /**
     * Prefixes the subject with one icon per set threadicon flag, in the fixed order ZDING, HOT,
     * JIANG, JING. Each icon is a single space covered by an IconSpan, followed by two plain
     * spaces as a gap; e.g. HOT and JING set give icon, two spaces, icon, two spaces, subject.
     */
    private Spannable buildTitle(GetUserThreadsVar.ThreadItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int threadicon = item.threadicon;
        if ((threadicon & GetUserThreadsVar.ThreadItem.THREADICON_ZDING) != 0) {
            int vs = builder.length();
            builder.append(" ");
            int ve = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over the gap spaces and subject
            // appended after it.
            builder.setSpan(new IconSpan(context, R2.DrawableRes.ico_zding), vs, ve, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((threadicon & GetUserThreadsVar.ThreadItem.THREADICON_HOT) != 0) {
            int vs = builder.length();
            builder.append(" ");
            int ve = builder.length();
            builder.setSpan(new IconSpan(context, R2.DrawableRes.ico_hot), vs, ve, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((threadicon & GetUserThreadsVar.ThreadItem.THREADICON_JIANG) != 0) {
            int vs = builder.length();
            builder.append(" ");
            int ve = builder.length();
            builder.setSpan(new IconSpan(context, R2.DrawableRes.ico_jiang), vs, ve, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((threadicon & GetUserThreadsVar.ThreadItem.THREADICON_JING) != 0) {
            int vs = builder.length();
            builder.append(" ");
            int ve = builder.length();
            builder.setSpan(new IconSpan(context, R2.DrawableRes.ico_jing), vs, ve, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }

        builder.append(item.subject);
        return builder;
    }

    /**
     * Holds the views of one thread row; fields for views its layout lacks stay null.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder {
        public View gapView;
        public View bottomGapView;
        public SimpleDraweeView iconView;
        public TextView nicknameView;
        public ImageView groupView;
        public ImageView ruanmeiView;
        public TextView likesView;
        public TextView commentsView;
        public TextView timeView;
        public TextView titleView;
        public TextView summaryView;
        public TextView forumView;
        public SimpleDraweeView imageView;
        public SimpleDraweeView image2View;
        public View image3Container;
        public SimpleDraweeView image3View;
        public TextView imageMaskText;

        public ThreadViewHolder(View itemView, int viewType) {
            super(itemView);
            this.gapView = itemView.findViewById(R2.id.post_gap_view);
            this.bottomGapView = itemView.findViewById(R2.id.post_bottom_gap_view);
            this.iconView = (SimpleDraweeView) itemView.findViewById(R2.id.post_icon);
            this.nicknameView = (TextView) itemView.findViewById(R2.id.post_nickname);
            this.groupView = (ImageView) itemView.findViewById(R2.id.post_group);
            this.ruanmeiView = (ImageView) itemView.findViewById(R2.id.post_ruanmei);
            this.likesView = (TextView) itemView.findViewById(R2.id.post_likes);
            this.commentsView = (TextView) itemView.findViewById(R2.id.post_comments);
            this.timeView = (TextView) itemView.findViewById(R2.id.post_time);
            this.titleView = (TextView) itemView.findViewById(R2.id.post_title);
            this.summaryView = (TextView) itemView.findViewById(R2.id.post_summary);
            this.forumView = (TextView) itemView.findViewById(R2.id.tv_forum);
            // Image slots are looked up only for the types whose layouts have them; other types
            // leave them null, so onBindViewHolder touches them only under the matching view
            // types.
            if (viewType == 2 || viewType == 3 || viewType == 4) {
                this.imageView = (SimpleDraweeView) itemView.findViewById(R2.id.post_image);
            }
            if (viewType == 3) {
                this.image2View = (SimpleDraweeView) itemView.findViewById(R2.id.post_image_2);
                this.image3Container = itemView.findViewById(R2.id.post_image_3_container);
                this.image3View = (SimpleDraweeView) itemView.findViewById(R2.id.post_image_3);
                this.imageMaskText = (TextView) itemView.findViewById(R2.id.post_image_mask_text);
            }
        }
    }

}
