/*
 * Shows forum threads with one row per thread plus a footer row after the last one, with no
 * header, so adapter positions equal list indexes. getItemViewType sorts each thread into sticky,
 * video, single image, multiple image or text rows from its threadicon and attachment bits and
 * image list, createPostViewHolder inflates the matching layout, and PostViewHolder looks up only
 * the views that layout has. bindPost then fills the row by the same type, builds the title with
 * buildSubject, which prefixes icon spans for flagged threads, and tags the row with its position
 * for the shared click listener. setFooter changes the footer's progress and text and notifies
 * only the footer row.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.util.TimeFormatter;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.IconSpan;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ThreadListAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Held by reference and read directly on each call; the adapter is not told when it changes,
     * so callers must notify after editing it.
     */
    private final ArrayList<ForumDisplayVar.ForumThread> threads;
    private final LayoutInflater inflater;
    private final OnThreadClickListener listener;

    private String footerText;
    private boolean footerVisible = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((PostViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    public ThreadListAdapter(Context context, ArrayList<ForumDisplayVar.ForumThread> threads, OnThreadClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.threads = threads;
        this.listener = listener;
    }

    public void setFooter(boolean visible, String text) {
        footerVisible = visible;
        footerText = text;
        // The footer sits at threads.size(), directly after the last thread.
        notifyItemChanged(threads.size());
    }

    public ForumDisplayVar.ForumThread getThread(int position) {
        // Positions map straight to list indexes, so the footer position throws as well as
        // negative ones.
        if (position < 0 || position >= threads.size()) {
            throw new IndexOutOfBoundsException();
        }
        return threads.get(position);
    }

    // view types: 1 text, 2 single image, 3 multiple images, 4 video, 5 footer, 11 sticky thread
    @Override
    public int getItemViewType(int position) {
        if (position >= threads.size()) {
            return 5;
        } else {
            ForumDisplayVar.ForumThread thread = threads.get(position);
            // Checks run in order, so a sticky thread is type 11 even if it has video or image
            // bits, and a video bit wins over an image bit.
            if ((thread.threadicon & ForumDisplayVar.ForumThread.THREADICON_ZDING) != 0) {
                return 11;
            } else if ((thread.attachment & ForumDisplayVar.ForumThread.ATTACHMENT_VIDEO_BIT) != 0) {
                return 4;
            } else if ((thread.attachment & ForumDisplayVar.ForumThread.ATTACHMENT_IMAGE_BIT) != 0) {
                // The image bit alone is not enough: an image bit with a null or empty imagelist
                // falls back to text (1); one image gives 2 and two or more give 3.
                if (thread.imagelist != null && thread.imagelist.size() > 0) {
                    return thread.imagelist.size() > 1 ? 3 : 2;
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Thread rows use the thread's tid and the footer uses -1.
        if (position >= threads.size()) {
            return -1;
        } else {
            return threads.get(position).tid;
        }
    }

    public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any type outside the six produced by getItemViewType.
        if (viewType == 1) {
            return new PostViewHolder(inflater.inflate(R2.layout.post_text, parent, false), viewType);
        } else if (viewType == 2) {
            return new PostViewHolder(inflater.inflate(R2.layout.post_image, parent, false), viewType);
        } else if (viewType == 3) {
            return new PostViewHolder(inflater.inflate(R2.layout.post_multi_images, parent, false), viewType);
        } else if (viewType == 4) {
            return new PostViewHolder(inflater.inflate(R2.layout.post_video, parent, false), viewType);
        } else if (viewType == 5) {
            return new PostViewHolder(inflater.inflate(R2.layout.post_footer, parent, false), viewType);
        } else if (viewType == 11) {
            return new PostViewHolder(inflater.inflate(R2.layout.post_top, parent, false), viewType);
        } else {
            return null;
        }
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView nickname;
        public ImageView groupIcon;
        public ImageView ruanmeiIcon;
        public TextView likes;
        public TextView comments;
        public TextView time;
        public TextView title;
        public TextView summary;

        public SimpleDraweeView image;
        public View image3Container;
        public SimpleDraweeView image2;
        public SimpleDraweeView image3;
        public TextView imageMaskText;

        public ProgressBar footerProgress;
        public TextView footerText;

        public View topGap;
        public View topBottomLine;

        public PostViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only the views of the row's type are looked up, and the rest stay null: sticky rows
            // have no avatar or summary, and only type 3 has the second and third images and mask
            // text.
            if (viewType == 5) {
                footerProgress = (ProgressBar) itemView.findViewById(R2.id.post_footer_progressbar);
                footerText = (TextView) itemView.findViewById(R2.id.post_footer_text);
            } else if (viewType == 11) {
                topGap = itemView.findViewById(R2.id.post_top_gap);
                title = (TextView) itemView.findViewById(R2.id.post_top_title);
                topBottomLine = itemView.findViewById(R2.id.post_top_bottom_line);
            } else {
                icon = (SimpleDraweeView) itemView.findViewById(R2.id.post_icon);
                nickname = (TextView) itemView.findViewById(R2.id.post_nickname);
                groupIcon = (ImageView) itemView.findViewById(R2.id.post_group);
                ruanmeiIcon = (ImageView) itemView.findViewById(R2.id.post_ruanmei);
                likes = (TextView) itemView.findViewById(R2.id.post_likes);
                comments = (TextView) itemView.findViewById(R2.id.post_comments);
                time = (TextView) itemView.findViewById(R2.id.post_time);

                title = (TextView) itemView.findViewById(R2.id.post_title);
                summary = (TextView) itemView.findViewById(R2.id.post_summary);

                // Types 2, 3 and 4 share a main image view; for video rows it shows a fixed
                // drawable, not a thread image.
                if (viewType == 2 || viewType == 3 || viewType == 4) {
                    image = (SimpleDraweeView) itemView.findViewById(R2.id.post_image);
                }
                if (viewType == 3) {
                    image2 = (SimpleDraweeView) itemView.findViewById(R2.id.post_image_2);
                    image3Container = itemView.findViewById(R2.id.post_image_3_container);
                    image3 = (SimpleDraweeView) itemView.findViewById(R2.id.post_image_3);
                    imageMaskText = (TextView) itemView.findViewById(R2.id.post_image_mask_text);
                }
            }
        }
    }

    public void bindPost(PostViewHolder holder, int position) {
        if (position >= threads.size()) {
            holder.footerProgress.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
            holder.footerText.setText(footerText);
        } else {
            ForumDisplayVar.ForumThread thread = threads.get(position);

            // The tag is the list index, which clickListener forwards to OnThreadClickListener and
            // getThread accepts unchanged.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);

            if ((thread.threadicon & ForumDisplayVar.ForumThread.THREADICON_ZDING) != 0) {
                // The bottom divider is hidden when the next thread is also sticky, so in a run of
                // sticky threads only the last one shows a line.
                boolean hideLine = position + 1 < threads.size() && (threads.get(position + 1).threadicon & ForumDisplayVar.ForumThread.THREADICON_ZDING) != 0;
                // The top gap appears only above the very first row, which puts it over the first
                // sticky thread when the list starts with one.
                holder.topGap.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                holder.title.setText(buildSubject(thread.subject, thread.threadicon));
                holder.topBottomLine.setVisibility(hideLine ? View.GONE : View.VISIBLE);
            } else {
                String uri = BbsUtils.avatarUrl(Integer.valueOf(thread.authorid), "middle");
                holder.icon.setImageURI(Uri.parse(uri));

                holder.nickname.setText(thread.author);
                // The drawable is looked up by name, "group" plus the group id, e.g. groupid 5
                // gives group5; getIdentifier returns 0 when no such drawable exists, which hides
                // the icon.
                int groupIconId = context.getResources().getIdentifier(String.format("group%d", thread.groupid), "drawable", context.getPackageName());
                if (groupIconId > 0) {
                    holder.groupIcon.setImageResource(groupIconId);
                    holder.groupIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.groupIcon.setVisibility(View.GONE);
                }
                holder.ruanmeiIcon.setVisibility(thread.vcat_id == 1 ? View.VISIBLE : View.GONE);
                holder.likes.setText(context.getString(R2.string.thread_likes, thread.recommend_add));
                holder.comments.setText(context.getString(R2.string.thread_replies, thread.replies));
                // The server time is in seconds; multiplying by the long 1000L gives milliseconds
                // in long arithmetic, so large second counts do not overflow int.
                holder.time.setText(TimeFormatter.formatRelativeTime(thread.dbdateline * 1000L));
                holder.title.setText(buildSubject(thread.subject, thread.threadicon));

                // Summary rows collapse (GONE) when the text is null or empty, so text-only
                // threads take less height.
                if (TextUtils.isEmpty(thread.summary)) {
                    holder.summary.setVisibility(View.GONE);
                } else {
                    holder.summary.setVisibility(View.VISIBLE);
                    holder.summary.setText(thread.summary);
                }

                // Switches on the holder's own type, which matches getItemViewType for this
                // position, so the image views used here are the ones the holder looked up.
                switch (holder.getItemViewType()) {
                    case 2:
                        // Type 2 is only given when imagelist has exactly one entry, so index 0
                        // exists here.
                        String firstImage = thread.imagelist.get(0);
                        holder.image.setImageURI(firstImage == null ? null : Uri.parse(firstImage));
                        break;
                    case 3:
                        // Type 3 needs at least two images, so the guards here always pass for a
                        // type 3 row.
                        firstImage = thread.imagelist != null && thread.imagelist.size() > 0 ? thread.imagelist.get(0) : null;
                        holder.image.setImageURI(firstImage == null ? null : Uri.parse(firstImage));

                        if (thread.imagelist != null && thread.imagelist.size() > 0) {
                            if (thread.imagelist.size() > 1) {
                                holder.image2.setVisibility(View.VISIBLE);
                                holder.image2.setImageURI(thread.imagelist.get(1) == null ? null : Uri.parse(thread.imagelist.get(1)));
                            } else {
                                // INVISIBLE rather than GONE keeps the slot's space, so the
                                // remaining thumbnails stay in place.
                                holder.image2.setVisibility(View.INVISIBLE);
                            }
                            if (thread.imagelist.size() > 2) {
                                holder.image3.setImageURI(thread.imagelist.get(2) == null ? null : Uri.parse(thread.imagelist.get(2)));
                                holder.image3Container.setVisibility(View.VISIBLE);
                                // The mask shows the total count once there are more images than
                                // thumbnails, e.g. imagelist with 3 entries and imagecount 5 shows
                                // all three images and a mask built from 5.
                                if (thread.imagecount > 3) {
                                    holder.imageMaskText.setText(holder.imageMaskText.getResources().getString(R2.string.post_more_images, thread.imagecount));
                                    holder.imageMaskText.setVisibility(View.VISIBLE);
                                } else {
                                    holder.imageMaskText.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                holder.image3Container.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 4:
                        holder.image.setImageResource(R2.drawable.video);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return threads.size() + 1;
    }

    /**
     * Builds the title by adding one icon per flag set in threadicon, in fixed order (sticky, hot,
     * jiang, jing), and then the subject text.
     */
    private Spannable buildSubject(String subject, int threadicon) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if ((threadicon & ForumDisplayVar.ForumThread.THREADICON_ZDING) != 0) {
            int offset = builder.length();
            // The single space is the character the IconSpan draws over; the two spaces appended
            // after it separate the icon from what follows. For example with the hot and jing bits
            // set, the icons cover characters 0 and 3 and the subject starts at 6.
            builder.append(" ");
            builder.setSpan(new IconSpan(context, R2.drawable.ico_zding), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((threadicon & ForumDisplayVar.ForumThread.THREADICON_HOT) != 0) {
            int offset = builder.length();
            builder.append(" ");
            builder.setSpan(new IconSpan(context, R2.drawable.ico_hot), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((threadicon & ForumDisplayVar.ForumThread.THREADICON_JIANG) != 0) {
            int offset = builder.length();
            builder.append(" ");
            builder.setSpan(new IconSpan(context, R2.drawable.ico_jiang), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((threadicon & ForumDisplayVar.ForumThread.THREADICON_JING) != 0) {
            int offset = builder.length();
            builder.append(" ");
            builder.setSpan(new IconSpan(context, R2.drawable.ico_jing), offset, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }

        builder.append(subject);
        return builder;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag holds the list index set in bindPost.
                int position = (int) v.getTag();
                listener.onItemClick(position);
            }
        }
    };

    public interface OnThreadClickListener {
        void onItemClick(int position);
    }

}
