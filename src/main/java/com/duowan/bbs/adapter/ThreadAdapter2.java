/*
 * Lays out one forum post, its comments and a trailing footer in a RecyclerView. Row 0 is the
 * post, rows 1 to n are the n comments in list order, and row n+1 is the footer, so the count is
 * always n+2. The post row renders BBCode content with attachments and wires avatar, reply, like
 * and more actions. Comment rows are single spannable lines with tappable user names, and the
 * footer shows a progress bar and text supplied through setFooter. The thread, post and comment
 * list are held by reference; markRecommended and setFooter change state and refresh one row each,
 * and replies go to the PostActionListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.ComposeThreadActivity;
import com.duowan.bbs.activity.ListPopupMenu;
import com.duowan.bbs.activity.ReportPopupMenu;
import com.duowan.bbs.activity.ThreadMorePopupMenu;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.util.ClipboardUtil;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.bbs.util.LinkHandler;
import com.duowan.bbs.util.TimeFormatter;
import com.duowan.bbs.util.bbcode.BBCodeView;
import com.duowan.bbs.util.bbcode.BbcodeUtils;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.bbs.widget.IconSpan;
import com.duowan.bbs.widget.TouchableTextView;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreadAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType. With 3 comments, position 0 is TYPE_POST, positions
     * 1 to 3 are TYPE_COMMENT and position 4 is TYPE_FOOTER.
     */
    public static final int TYPE_POST = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_FOOTER = 3;

    private final Context context;
    private final LayoutInflater inflater;
    private final ViewThreadVar.ForumThread thread;
    private final ViewThreadVar.ForumPost post;
    /**
     * This is the caller's list itself, not a copy. Adding or removing comments changes
     * getItemCount and the footer position, so such changes need a matching notify call.
     */
    private final ArrayList<ViewThreadVar.ForumComment> comments;
    private final int contentWidth;
    private final int imageScaleSize;
    private PostActionListener listener;

    /**
     * Footer state read on every footer bind, so a change shows only after the footer row is
     * rebound, as setFooter does.
     */
    private boolean footerVisible = true;
    private String footerText;
    private View.OnClickListener footerClickListener;

    public ThreadAdapter2(Context context, ViewThreadVar.ForumThread thread, ViewThreadVar.ForumPost post, ArrayList<ViewThreadVar.ForumComment> comments, PostActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thread = thread;
        this.post = post;
        this.comments = comments;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width minus 78dp of margins. On a 1080px screen where 78dp comes to 234px, this
        // gives a content width of 846px for the BBCode layout.
        this.contentWidth = screenWidth - DensityUtil.dpToPx(context, 78.0F);
        this.imageScaleSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content_image_scale_size);
        this.listener = listener;
    }


    /**
     * Records a recommendation locally. When post.first is 1, the flag and count live on the
     * thread (is_recommend, recommend_add); otherwise they live on the post (is_recommend,
     * support). This matches the branches the like button reads when binding. Each call adds one
     * more, with no check for an earlier recommendation, and only row 0 is redrawn.
     */
    public void markRecommended() {
        if (post.first == 1) {
            thread.is_recommend = 1;
            ++thread.recommend_add;
        } else {
            post.is_recommend = 1;
            ++post.support;
        }
        notifyItemChanged(0);
    }

    public void setFooter(boolean footerVisible, String footerText, final View.OnClickListener listener) {
        this.footerVisible = footerVisible;
        this.footerText = footerText;
        this.footerClickListener = listener;
        // The footer follows the post and all comments, so with 5 comments row 6 is refreshed. The
        // index uses the list size at the time of the call.
        notifyItemChanged(1 + comments.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below 1 + n are the post or a comment; every position from 1 + n on is the
        // footer.
        if (position < 1 + comments.size()) {
            if (position == 0) {
                return TYPE_POST;
            } else {
                return TYPE_COMMENT;
            }
        } else {
            return TYPE_FOOTER;
        }
    }

    @Override
    public long getItemId(int position) {
        // Comment rows reuse their comment id, while -2 and -1 keep the post and footer ids apart.
        // RecyclerView uses these ids only when stable ids are enabled on the adapter.
        if (position < 1 + comments.size()) {
            if (position == 0) {
                return -2;
            } else {
                return comments.get(position - 1).id;
            }
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside the three constants.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_POST:
                holder = new PostViewHolder(inflater.inflate(R.layout.thread_comment_header, parent, false));
                break;
            case TYPE_COMMENT:
                holder = new CommentViewHolder(inflater.inflate(R.layout.thread_comment_item, parent, false));
                break;
            case TYPE_FOOTER:
                holder = new FooterViewHolder(inflater.inflate(R.layout.thread_comment_footer, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_POST:
                final PostViewHolder postHolder = (PostViewHolder) holder;
                // The avatar is requested in the "middle" size for the post's author.
                String avatarUrl = BbsUtils.avatarUrl(post.authorid, "middle");
                postHolder.avatar.setImageURI(Uri.parse(avatarUrl));
                postHolder.nickname.setText(post.author);
                View.OnClickListener avatarClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping one's own avatar or name does nothing; any other author opens
                        // their user center.
                        if (post.authorid != CurrentAccount.getCurrent().getUserId()) {
                            UserCenterActivity.start(context, post.authorid);
                        }
                    }
                };
                postHolder.avatar.setOnClickListener(avatarClickListener);
                postHolder.nickname.setOnClickListener(avatarClickListener);

                // Marks the post when it was written by the thread's author.
                postHolder.authorBadge.setVisibility(post.authorid == thread.authorid ? View.VISIBLE : View.GONE);

                // Resolves a drawable whose name is built from the group id at runtime; for
                // example, groupid 3 looks for "group3". getIdentifier returns 0 when no such
                // drawable exists, which hides the icon.
                int groupResId = context.getResources().getIdentifier(String.format("group%d", post.groupid), "drawable", context.getPackageName());
                if (groupResId > 0) {
                    postHolder.groupIcon.setImageResource(groupResId);
                    postHolder.groupIcon.setVisibility(View.VISIBLE);
                } else {
                    postHolder.groupIcon.setVisibility(View.GONE);
                }

                postHolder.ruanmeiIcon.setVisibility(post.vcat_id == 1 ? View.VISIBLE : View.GONE);

                // dbdateline is in seconds and is multiplied by 1000 to get milliseconds. The long
                // literal keeps the product from overflowing int.
                postHolder.timeView.setText(post.number + " " + TimeFormatter.formatRelativeTime(post.dbdateline * 1000L));

                // Base sizes are scaled by the user's font scale; for example, a 16px text size at
                // scale 1.25 becomes 20px. The int casts truncate the spacing and margin to whole
                // pixels.
                float fontScale = AppPrefs.getFontScale();
                float contentTextSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content) * fontScale;
                int lineSpacingAdd = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * fontScale);
                int paragraphMargin = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin) * fontScale);

                // Tapping the post body starts a reply to the post itself, signalled by comment id
                // 0.
                postHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReply(0, post.authorid, post.author);
                        }
                    }
                });

                postHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The menu has a single entry, so any selection copies the whole content
                        // text and confirms with a toast.
                        new ListPopupMenu(context, new String[]{
                                context.getString(R.string.thread_popup_menu_copy)
                        }, new ListPopupMenu.OnMenuItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                ClipboardUtil.copyToClipboard(context, postHolder.content.getText());
                                Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                            }
                        }, null).show();
                        return true;
                    }
                });

                postHolder.content.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
                // The message passed in has [attach] tags appended for the post's image list.
                // buildAttachments supplies the attachment info those tags refer to, keyed by
                // attachment id.
                postHolder.content.setBBCode(
                        buildMessage(post),
                        buildAttachments(post.attachments),
                        contentWidth, imageScaleSize, lineSpacingAdd, paragraphMargin, context.getResources().getColor(R.color.background),
                        R.drawable.video_play, R.drawable.yinyong1, R.drawable.yinyong2, AppPrefs.shouldCompressImage(),
                        new BbcodeUtils.LinkClickListener() {
                            @Override
                            public void onLinkClick(String uri, String tag) {
                                // LinkHandler gets the first chance at the link, together with the
                                // content's image URLs. Only when it returns false is the URL
                                // opened in WebActivity.
                                if (!LinkHandler.handleUrl(context, postHolder.content.getImageUrls(), uri)) {
                                    WebActivity.start(context, uri, null);
                                }
                            }
                        });

                postHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReply(0, post.authorid, post.author);
                        }
                    }
                });

                // An opening post (first == 1) shows the thread's recommend count, while a reply
                // shows its own support count. The button appears selected with the count when the
                // post is already recommended or when the current user wrote it; otherwise it
                // shows the like label.
                if (post.first == 1) {
                    if (thread.is_recommend == 1 || thread.authorid == CurrentAccount.getCurrent().getUserId()) {
                        postHolder.likeButton.setSelected(true);
                        postHolder.likeButton.setText(String.valueOf(thread.recommend_add));
                    } else {
                        postHolder.likeButton.setSelected(false);
                        postHolder.likeButton.setText(R.string.thread_button_like);
                    }
                } else {
                    if (post.is_recommend == 1 || post.authorid == CurrentAccount.getCurrent().getUserId()) {
                        postHolder.likeButton.setSelected(true);
                        postHolder.likeButton.setText(String.valueOf(post.support));
                    } else {
                        postHolder.likeButton.setSelected(false);
                        postHolder.likeButton.setText(R.string.thread_button_like);
                    }
                }
                postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users without a yyuid are sent to login first. Otherwise, a
                        // recommendation is sent only for someone else's post whose button is not
                        // yet selected, and the opening post is recommended with pid 0. The button
                        // is not updated here; markRecommended is what changes the counts and the
                        // row.
                        if (!CurrentAccount.getCurrent().hasYyuid()) {
                            context.startActivity(LoginManager.getLoginIntent(context));
                        } else if (post.authorid != CurrentAccount.getCurrent().getUserId()) {
                            if (!postHolder.likeButton.isSelected()) {
                                int pid = post.first == 1 ? 0 : post.pid;
                                BbsApi.recommendPost(post.tid, pid);
                            }
                        }
                    }
                });
                // This must come after setOnClickListener, which makes the view clickable again.
                // As a result, the author's own post ends up with a like button that takes no
                // clicks.
                postHolder.likeButton.setClickable(post.authorid != CurrentAccount.getCurrent().getUserId());

                postHolder.moreButton.setVisibility(View.GONE);
                postHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing is offered only on the current user's own post.
                        boolean canEdit = post.authorid == CurrentAccount.getCurrent().getUserId();
                        new ThreadMorePopupMenu(context, canEdit, new ThreadMorePopupMenu.OnThreadMoreMenuListener() {
                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.startForResult(context, post.tid, post.pid);
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu reportPopupMenu = ReportPopupMenu.newInstance();
                                reportPopupMenu.setListener(new ReportPopupMenu.OnReportListener() {
                                    @Override
                                    public void onReport(String message) {
                                        int postId;
                                        if (post.first == 1) {
                                            postId = post.pid;
                                        } else {
                                            postId = post.pid;
                                        }
                                        // Reports the post's pid, thread id and forum id under the
                                        // "post" type, with the message the user entered.
                                        BbsApi.reportThread(thread.forum_fid, postId, post.tid, "post", message);
                                    }
                                });
                                // The adapter's context has to be a FragmentActivity for this
                                // cast; any other context throws ClassCastException.
                                reportPopupMenu.showReportDialog(((FragmentActivity) context));
                            }
                        }, null).show(postHolder.moreButton);
                    }
                });
                break;
            case TYPE_COMMENT:
                // Adapter position p maps to comment p - 1 because row 0 is the post.
                ViewThreadVar.ForumComment comment = comments.get(position - 1);
                CommentViewHolder commentHolder = (CommentViewHolder) holder;
                int itemPadding = context.getResources().getDimensionPixelSize(R.dimen.thread_comment_item_padding);
                int itemPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.thread_comment_item_padding_bottom);
                // Only the first comment gets top padding, and only the last gets the full item
                // padding at the bottom; middle rows use the smaller bottom value. With a single
                // comment, that row gets both. Padding is set on every bind because recycled
                // holders keep whatever a previous row set.
                int paddingTop = position - 1 == 0 ? itemPadding : 0;
                int paddingBottom = position - 1 == comments.size() - 1 ? itemPadding : itemPaddingBottom;
                commentHolder.itemView.setPadding(
                        itemPadding,
                        paddingTop,
                        itemPadding,
                        paddingBottom
                );
                bindComment(comment, commentHolder.commentText);
                break;
            case TYPE_FOOTER:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // footerVisible only toggles the progress bar; the footer row itself is always
                // present.
                footerHolder.progressBar.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
                footerHolder.footerText.setText(footerText);
                // The wrapper reads footerClickListener at click time, so taps are ignored while
                // it is null.
                footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footerClickListener != null) {
                            footerClickListener.onClick(v);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds one line of the form "author: text", or "author, reply label, replied user: text"
     * when the comment answers someone, with each name a tappable UserSpan. Tapping a name opens
     * that user's center unless it is the current user. A tap that the text view reports as itself
     * starts a reply to this comment.
     */
    private void bindComment(final ViewThreadVar.ForumComment comment, TouchableTextView textView) {
        TouchableTextView.SpanClickListener clickListener = new TouchableTextView.SpanClickListener() {
            @Override
            public void onSpanClick(Object o) {
                if (o instanceof TouchableTextView.UserSpan) {
                    int uid = ((TouchableTextView.UserSpan) o).getUserId();
                    if (uid != CurrentAccount.getCurrent().getUserId()) {
                        UserCenterActivity.start(context, uid);
                    }
                } else if (o instanceof TouchableTextView) {
                    if (listener != null) {
                        listener.onReply(comment.id, comment.authorid, comment.author);
                    }
                }
            }
        };
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendUser(sb, comment.authorid, comment.author, clickListener);
        // A replied_uid of 0 means the comment answers no particular user, so only the author's
        // name is shown.
        if (comment.replied_uid != 0) {
            sb.append(context.getString(R.string.thread_reply));
            appendUser(sb, comment.replied_uid, comment.replied_username, clickListener);
        }
        sb.append(": ");
        // Newlines become spaces so the comment stays one flowing paragraph after the names.
        String commentStr = comment.comment.replace("\n", " ");
        sb.append(commentStr);

        textView.setText(sb);
        textView.setOnClickListener(clickListener);
    }

    /**
     * Appends the name and spans only its characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended
     * later, such as ": ", outside the span. When the user is the thread author, a badge padded by
     * spaces follows the name.
     */
    private void appendUser(SpannableStringBuilder sb, int userId, String username, TouchableTextView.SpanClickListener clickListener) {
        int start = sb.length();
        sb.append(username);
        int end = sb.length();
        sb.setSpan(new TouchableTextView.UserSpan(userId, clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (userId == thread.authorid) {
            sb.append(" ");
            start = sb.length();
            // Object replacement character, drawn as the thread author badge
            sb.append("\ufffc");
            end = sb.length();
            sb.setSpan(new IconSpan(context, R.drawable.author), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ");
        }
    }

    /**
     * Adds one "\n[attach]id[/attach]" tag per non-null id in imagelist and skips nulls. For
     * example, "hi" with ids [12, null, 15] becomes
     * "hi\n[attach]12[/attach]\n[attach]15[/attach]". A null or empty list leaves the message
     * unchanged.
     */
    private String buildMessage(ViewThreadVar.ForumPost post) {
        String message = post.message;
        if (post.imagelist != null && post.imagelist.size() > 0) {
            for (Integer aid : post.imagelist) {
                if (aid != null) {
                    message = message + "\n[attach]" + aid + "[/attach]";
                }
            }
        }
        return message;
    }

    /**
     * Maps each attachment's aid to its display info. A later attachment with the same aid
     * replaces the earlier one, and a null list yields an empty map.
     */
    private HashMap<String, BbcodeUtils.AttachmentInfo> buildAttachments(ArrayList<ViewThreadVar.ForumAttachment> attachments) {
        HashMap<String, BbcodeUtils.AttachmentInfo> infoMap = new HashMap<>();
        if (attachments != null) {
            for (ViewThreadVar.ForumAttachment attachment : attachments) {
                BbcodeUtils.AttachmentInfo info = new BbcodeUtils.AttachmentInfo();
                info.tag = attachment.aid;
                // The full path is url joined with attachment. Without an http or https scheme it
                // is treated as relative and prefixed with ApiUrls.baseUrl, then passed through
                // AppPrefs.getImageUrl.
                String url = attachment.url + attachment.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = ApiUrls.baseUrl + url;
                }
                info.url = AppPrefs.getImageUrl(url);
                info.width = attachment.width;
                info.height = attachment.height;
                infoMap.put(info.tag, info);
            }
        }
        return infoMap;
    }

    @Override
    public int getItemCount() {
        // The post, plus the comments, plus the footer. The footer is counted even with no
        // comments, giving 2.
        return 1 + comments.size() + 1;
    }

    /**
     * commentId is 0 when replying to the post itself; otherwise it is the id of the comment being
     * answered.
     */
    public interface PostActionListener {
        void onReply(int commentId, int authorId, String author);
    }

    /**
     * Holds the post header views, found once in thread_comment_header.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView avatar;
        public final TextView nickname;
        public final ImageView authorBadge;
        public final ImageView groupIcon;
        public final ImageView ruanmeiIcon;
        public final TextView timeView;
        public final BBCodeView content;
        public final TextView commentButton;
        public final TextView likeButton;
        public final ImageView moreButton;

        public PostViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.post_icon);
            nickname = (TextView) itemView.findViewById(R.id.post_nickname);
            authorBadge = (ImageView) itemView.findViewById(R.id.post_author);
            groupIcon = (ImageView) itemView.findViewById(R.id.post_group);
            ruanmeiIcon = (ImageView) itemView.findViewById(R.id.post_ruanmei);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
            content = (BBCodeView) itemView.findViewById(R.id.post_content);
            commentButton = (TextView) itemView.findViewById(R.id.post_button_comment);
            likeButton = (TextView) itemView.findViewById(R.id.post_button_like);
            moreButton = (ImageView) itemView.findViewById(R.id.post_button_more);
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final TouchableTextView commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentText = (TouchableTextView) itemView.findViewById(R.id.thread_comment_item_text);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.thread_comment_footer_progressbar);
            footerText = (TextView) itemView.findViewById(R.id.thread_comment_footer_text);
        }
    }
}
