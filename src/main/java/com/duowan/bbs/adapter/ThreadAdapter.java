/*
 * Shows a forum thread as a RecyclerView list with a top footer row, one row per post, and a
 * bottom footer row. Posts whose first field is nonzero are bound as the thread header, with the
 * subject, view and reply counts, and a like count taken from the thread. All other posts are
 * bound as replies. ThreadData is held by reference and read on every bind, and recommend() writes
 * into it, so a caller that changes posts must also notify the adapter. The footers are driven by
 * state that setTopFooter and setBottomFooter store and then refresh. Each post body goes through
 * buildMessage and buildAttachmentMap into a BBCodeView.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.ComposeThreadActivity;
import com.duowan.bbs.activity.ListPopupMenu;
import com.duowan.bbs.activity.ReportPopupMenu;
import com.duowan.bbs.activity.ThreadCommentActivity;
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
import com.duowan.bbs.widget.ThreadCommentSummaryView;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every post lookup subtracts one from the adapter position to skip the top footer, and the bottom
 * footer always sits at posts.size() + 1.
 */
public class ThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Position 0 is the top footer, the last position the bottom footer, posts lie in between.
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * Both footer types use the same layout. They differ only in which stored fields they bind
     * from.
     */
    private static final int TYPE_FOOTER_TOP = 4;

    /**
     * When this is false, the top row is given a height of 0, which collapses it. When it is true,
     * the row wraps its content.
     */
    private boolean footerWrapHeight;
    private boolean footerProgressVisible;
    private String footerText;
    private View.OnClickListener footerClickListener;

    /**
     * Starts as true, so the bottom progress bar shows before setBottomFooter is first called.
     */
    private boolean endVisible = true;
    private String endText;
    private View.OnClickListener endClickListener;

    private final Context context;
    private final LayoutInflater inflater;
    private final ThreadData data;
    /**
     * Screen width minus 32dp for header content, and minus 78dp for replies, so reply bodies lay
     * out narrower. For example, on a 1080px screen where 32dp converts to 96px and 78dp to 234px,
     * the widths are 984 and 846.
     */
    private final int contentWidth;
    private final int replyContentWidth;
    private final int imageSize;

    /**
     * The widths are computed once, from the display metrics at construction. The ThreadData
     * reference is kept and is never copied here.
     */
    public ThreadAdapter(Context context, ThreadData data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.contentWidth = this.context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(this.context, 32.0F);
        this.replyContentWidth = this.context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(this.context, 78.0F);
        this.imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.thread_content_image_scale_size);
    }

    /**
     * A positive pid marks the first post with that pid as recommended, adds one to its support
     * count and refreshes its row. If no post matches, nothing changes. A pid of 0 or less targets
     * the thread itself, matching the 0 that the header's like button passes to recommendPost.
     */
    public void recommend(int pid) {
        if (pid > 0) {
            for (int i = 0; i < data.posts.size(); i++) {
                if (data.posts.get(i).pid == pid) {
                    data.posts.get(i).is_recommend = 1;
                    ++data.posts.get(i).support;
                    // Adds one because position 0 is the top footer. For example, the post at
                    // index 2 is drawn at position 3.
                    this.notifyItemChanged(i + 1);
                    break;
                }
            }
        } else {
            // The thread-level change applies only when the first post is a header post. Otherwise
            // an empty list or a reply-only page is left untouched.
            if (data.posts.size() > 0 && data.posts.get(0).first != 0) {
                data.thread.is_recommend = 1;
                ++data.thread.recommend_add;
                // Position 1 is the first post row, which is where the header sits.
                this.notifyItemChanged(1);
            }
        }
    }

    /**
     * Stores the top-footer state and rebinds row 0. The click listener is read when the click
     * happens, so a null listener makes taps do nothing.
     */
    public void setTopFooter(boolean wrapHeight, boolean showProgress, String text, View.OnClickListener clickListener) {
        this.footerWrapHeight = wrapHeight;
        this.footerProgressVisible = showProgress;
        this.footerText = text;
        this.footerClickListener = clickListener;
        this.notifyItemChanged(0);
    }

    public void setBottomFooter(boolean visible, String text, View.OnClickListener clickListener) {
        this.endVisible = visible;
        this.endText = text;
        this.endClickListener = clickListener;
        // This position is right only if data.posts has not changed size since the last notify.
        // Otherwise a different row gets refreshed.
        this.notifyItemChanged(data.posts.size() + 1);
    }

    /**
     * Expects an adapter position. Passing a footer position (0 or size + 1) indexes outside the
     * list and throws.
     */
    public ViewThreadVar.ForumPost getPost(int position) {
        return data.posts.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_FOOTER_TOP;
        } else if (position == data.posts.size() + 1) {
            return TYPE_FOOTER;
        } else {
            // The row type is decided by each post's own first field, so any post flagged as first
            // binds as a header, wherever it sits.
            return data.posts.get(position - 1).first != 0 ? TYPE_HEADER : TYPE_REPLY;
        }
    }

    @Override
    public long getItemId(int position) {
        // The two footers get the fixed ids -1 and -2, and posts use their pid. RecyclerView
        // relies on these ids only when stable ids are enabled.
        return position == 0 ? -1 :
                position == data.posts.size() + 1 ? -2 :
                data.posts.get(position - 1).pid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown type, but getItemViewType returns only the four types handled
        // below.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.thread_header, parent, false));
                break;
            case TYPE_REPLY:
                viewHolder = new ReplyViewHolder(inflater.inflate(R.layout.thread_reply, parent, false));
                break;
            case TYPE_FOOTER:
            case TYPE_FOOTER_TOP:
                viewHolder = new FooterViewHolder(inflater.inflate(R.layout.post_footer, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's type rather than recomputing it, so the cast in each case
        // always matches the holder that was created.
        switch (viewHolder.getItemViewType()) {
            case TYPE_HEADER: {
                final ViewThreadVar.ForumPost post = ThreadAdapter.this.getPost(position);

                final HeaderViewHolder header = (HeaderViewHolder) viewHolder;

                // The header's avatar, nickname and profile tap use the thread's author fields,
                // not the post's own author fields.
                String iconUrl = BbsUtils.avatarUrl(data.thread.authorid, "middle");
                header.icon.setImageURI(Uri.parse(iconUrl));
                header.nickname.setText(data.thread.author);
                // Looks up a drawable named after the group. For example, groupid 5 gives
                // "group5". getIdentifier returns 0 when no such drawable exists, and then the
                // icon is hidden.
                int groupIconId = context.getResources().getIdentifier(String.format("group%d", post.groupid), "drawable", context.getPackageName());
                if (groupIconId > 0) {
                    header.groupIcon.setImageResource(groupIconId);
                    header.groupIcon.setVisibility(View.VISIBLE);
                } else {
                    header.groupIcon.setVisibility(View.GONE);
                }
                header.ruanmeiIcon.setVisibility(post.vcat_id == 1 ? View.VISIBLE : View.GONE);

                View.OnClickListener iconOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own avatar or name does nothing. Only other users open a
                        // user center screen.
                        if (data.thread.authorid != CurrentAccount.getCurrent().getUserId())
                            UserCenterActivity.start(context, data.thread.authorid);
                    }
                };
                header.icon.setOnClickListener(iconOnClickListener);
                header.nickname.setOnClickListener(iconOnClickListener);

                // dbdateline is in seconds. Multiplying by the long 1000L keeps the math in 64
                // bits: a value of 1,500,000,000 times 1000 would overflow an int.
                header.timeView.setText(TimeFormatter.formatRelativeTime(post.dbdateline * 1000L));
                header.viewsView.setText(context.getString(R.string.thread_views, data.thread.views));
                header.repliesView.setText(context.getString(R.string.thread_replies, data.thread.replies));

                header.title.setText(buildSubject(data.thread.subject, data.thread.threadicon));

                // The user's font scale multiplies the text size, line spacing and paragraph
                // margin. For example, a 16px dimension at scale 1.25 becomes 20px. Spacing and
                // margin are cut down to whole pixels.
                float fontScale = AppPrefs.getFontScale();
                float contentLayoutSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content) * fontScale;
                int lineSpacing = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * fontScale);
                int paragraphMargin = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin) * fontScale);

                // A long press offers a single Copy item that copies the whole rendered text of
                // the body.
                header.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String[] items = new String[]{
                                context.getString(R.string.thread_popup_menu_copy)
                        };
                        new ListPopupMenu(context, items, new ListPopupMenu.OnMenuItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                if (position == 0) {
                                    ClipboardUtil.copyText(context, header.content.getText());
                                    Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, null).show();
                        return true;
                    }
                });
                header.content.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX, contentLayoutSize);
                // Gets the message with its attach tags appended, plus the attachments keyed by
                // aid so the tags can be resolved. Header bodies use the wider contentWidth.
                header.content.setBBCode(buildMessage(post), buildAttachmentMap(post.attachments),
                        contentWidth, imageSize, lineSpacing, paragraphMargin, context.getResources().getColor(R.color.background),
                        R.drawable.video_play, R.drawable.yinyong1, R.drawable.yinyong2,
                        AppPrefs.shouldCompressImage(), new BbcodeUtils.LinkClickListener() {
                    @Override
                    public void onLinkClick(String uri, String tag) {
                        // LinkHandler receives the view's image URLs along with the tapped link.
                        // Any link it reports as unhandled opens in WebActivity.
                        if (!LinkHandler.handleUrl(context, header.content.getImageUrls(), uri)) {
                            WebActivity.start(context, uri, null);
                        }
                    }
                });

                // The author always sees the count in the selected state. Other users see the
                // count only after recommending, and see the Like label before that.
                if (data.thread.is_recommend == 1 || data.thread.authorid == CurrentAccount.getCurrent().getUserId()) {
                    header.likesView.setSelected(true);
                    header.likesView.setText(String.valueOf(data.thread.recommend_add));
                } else {
                    header.likesView.setSelected(false);
                    header.likesView.setText(R.string.thread_button_like);
                }
                header.likesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users who are not logged in are sent to login. The author's taps are
                        // ignored, and so are taps on an already selected button. The button's
                        // selected state is not changed here; it changes only when the row is
                        // bound again.
                        if (!CurrentAccount.getCurrent().hasYyuid()) {
                            context.startActivity(LoginManager.getLoginIntent(context));
                        } else if (data.thread.authorid != CurrentAccount.getCurrent().getUserId()) {
                            if (!header.likesView.isSelected()) {
                                BbsApi.recommendPost(post.tid, 0);
                            }
                        }
                    }
                });
                // This must come after setOnClickListener, because Android's setOnClickListener
                // makes the view clickable again. Here it turns clicking off for the thread
                // author.
                header.likesView.setClickable(data.thread.authorid != CurrentAccount.getCurrent().getUserId());

                header.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A comment id of 0 opens the comment screen without a specific comment
                        // selected.
                        ThreadCommentActivity.start(context, data.thread, post, 0);
                    }
                });

                header.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at tap time, so it reflects whichever account is current when
                        // the menu opens. Edit is offered based on this flag.
                        final boolean isAuthor = post.authorid == CurrentAccount.getCurrent().getUserId();

                        new ThreadMorePopupMenu(context, isAuthor, new ThreadMorePopupMenu.OnThreadMoreMenuListener() {
                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.startForResult(context, post.tid, post.pid);
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu menu = ReportPopupMenu.newInstance();
                                menu.setListener(new ReportPopupMenu.OnReportListener() {
                                    @Override
                                    public void onReport(String reason) {
                                        BbsApi.reportThread(data.thread.forum_fid, post.pid, post.tid, "post", reason);
                                    }
                                });
                                // The context must be a FragmentActivity, or this cast throws when
                                // a report is started.
                                menu.showReportDialog((FragmentActivity) context);
                            }
                        }, null).show(header.moreButton);
                    }
                });

                header.commentSummary.setData(data.thread.authorid , post);
                header.commentSummary.setOnClickListener(new ThreadCommentSummaryView.CommentSummaryListener() {
                    @Override
                    public void onUserClick(int uid) {
                        if (uid != CurrentAccount.getCurrent().getUserId())
                            UserCenterActivity.start(context, uid);
                    }

                    @Override
                    public void onCommentClick(ViewThreadVar.ForumComment comment) {
                        // Tapping one of your own comments in the summary does nothing.
                        if (comment.authorid != CurrentAccount.getCurrent().getUserId())
                            ThreadCommentActivity.start(context, data.thread, post, comment.id);
                    }

                    @Override
                    public void onSummaryClick() {
                        ThreadCommentActivity.start(context, data.thread, post, 0);
                    }
                });
                break;
            }

            case TYPE_REPLY: {
                // Lets a reply show the author badge when its poster also started the thread.
                int threadAuthorId = data.thread.authorid;
                final ViewThreadVar.ForumPost post = getPost(position);

                final ReplyViewHolder holder = (ReplyViewHolder) viewHolder;
                String iconUrl = BbsUtils.avatarUrl(post.authorid, "middle");
                holder.icon.setImageURI(Uri.parse(iconUrl));
                holder.nickname.setText(post.author);
                View.OnClickListener iconOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.authorid != CurrentAccount.getCurrent().getUserId())
                            UserCenterActivity.start(context, post.authorid);
                    }
                };
                holder.icon.setOnClickListener(iconOnClickListener);
                holder.nickname.setOnClickListener(iconOnClickListener);
                holder.authorBadge.setVisibility(post.authorid == threadAuthorId ? View.VISIBLE : View.GONE);
                int groupIconId = context.getResources().getIdentifier(String.format("group%d", post.groupid), "drawable", context.getPackageName());
                if (groupIconId > 0) {
                    holder.groupIcon.setImageResource(groupIconId);
                    holder.groupIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.groupIcon.setVisibility(View.GONE);
                }
                holder.ruanmeiIcon.setVisibility(post.vcat_id == 1 ? View.VISIBLE : View.GONE);
                // The time text is prefixed with the post's number, separated by one space.
                holder.timeView.setText(post.number + " " + TimeFormatter.formatRelativeTime(post.dbdateline * 1000L));

                float fontScale = AppPrefs.getFontScale();
                float contentLayoutSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content) * fontScale;
                int lineSpacing = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * fontScale);
                int paragraphMargin = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin) * fontScale);

                // Only reply bodies open the comment screen on a tap. The header body has no tap
                // handler, just the long press.
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadCommentActivity.start(context, data.thread, post, 0);
                    }
                });

                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String[] items = new String[]{
                                context.getString(R.string.thread_popup_menu_copy)
                        };
                        new ListPopupMenu(context, items, new ListPopupMenu.OnMenuItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                if (position == 0) {
                                    ClipboardUtil.copyText(context, holder.content.getText());
                                    Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, null).show();
                        return true;
                    }
                });

                holder.content.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX, contentLayoutSize);
                // Same call as for the header, but laid out at the narrower replyContentWidth.
                holder.content.setBBCode(buildMessage(post), buildAttachmentMap(post.attachments),
                        replyContentWidth, imageSize, lineSpacing, paragraphMargin, context.getResources().getColor(R.color.background),
                        R.drawable.video_play, R.drawable.yinyong1, R.drawable.yinyong2,
                        AppPrefs.shouldCompressImage(), new BbcodeUtils.LinkClickListener() {
                    @Override
                    public void onLinkClick(String uri, String tag) {
                        if (!LinkHandler.handleUrl(context, holder.content.getImageUrls(), uri)) {
                            WebActivity.start(context, uri, null);
                        }
                    }
                });

                holder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadCommentActivity.start(context, data.thread, post, 0);
                    }
                });

                // Same rule as the header, using the reply's own is_recommend flag and support
                // count.
                if (post.is_recommend == 1 || post.authorid == CurrentAccount.getCurrent().getUserId()) {
                    holder.likeButton.setSelected(true);
                    holder.likeButton.setText(String.valueOf(post.support));
                } else {
                    holder.likeButton.setSelected(false);
                    holder.likeButton.setText(R.string.thread_button_like);
                }
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CurrentAccount.getCurrent().hasYyuid()) {
                            context.startActivity(LoginManager.getLoginIntent(context));
                        } else if (post.authorid != CurrentAccount.getCurrent().getUserId()) {
                            if (!holder.likeButton.isSelected()) {
                                // Sends the reply's pid. recommend(pid) looks up posts by this
                                // same pid when it updates the count.
                                BbsApi.recommendPost(post.tid, post.pid);
                            }
                        }
                    }
                });
                // Comes after setOnClickListener for the same reason as in the header: that call
                // would turn clicking back on.
                holder.likeButton.setClickable(post.authorid != CurrentAccount.getCurrent().getUserId());

                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final boolean isAuthor = post.authorid == CurrentAccount.getCurrent().getUserId();

                        new ThreadMorePopupMenu(context, isAuthor, new ThreadMorePopupMenu.OnThreadMoreMenuListener() {
                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.startForResult(context, post.tid, post.pid);
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu menu = ReportPopupMenu.newInstance();
                                menu.setListener(new ReportPopupMenu.OnReportListener() {
                                    @Override
                                    public void onReport(String reason) {
                                        BbsApi.reportThread(data.thread.forum_fid, post.pid, post.tid, "post", reason);
                                    }
                                });
                                menu.showReportDialog((FragmentActivity) context);
                            }
                        }, null).show(holder.moreButton);
                    }
                });

                holder.commentSummary.setData(data.thread.authorid, post);
                holder.commentSummary.setOnClickListener(new ThreadCommentSummaryView.CommentSummaryListener() {
                    @Override
                    public void onUserClick(int uid) {
                        if (uid != CurrentAccount.getCurrent().getUserId())
                            UserCenterActivity.start(context, uid);
                    }

                    @Override
                    public void onCommentClick(ViewThreadVar.ForumComment comment) {
                        if (comment.authorid != CurrentAccount.getCurrent().getUserId())
                            ThreadCommentActivity.start(context, data.thread, post, comment.id);
                    }

                    @Override
                    public void onSummaryClick() {
                        ThreadCommentActivity.start(context, data.thread, post, 0);
                    }
                });
                break;
            }

            case TYPE_FOOTER: {
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                // endVisible controls only the progress bar. The label is always set, and a null
                // endText leaves it empty.
                footerViewHolder.progressBar.setVisibility(endVisible ? View.VISIBLE : View.GONE);
                footerViewHolder.footerLabel.setText(endText);

                // The listener reads endClickListener at click time, so a later setBottomFooter
                // takes effect even before this row is rebound.
                footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (endClickListener != null) endClickListener.onClick(v);
                    }
                });
                break;
            }

            case TYPE_FOOTER_TOP: {
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                // A height of 0 hides the row while keeping it in the list. layoutParams are
                // changed and re-laid out only when the height actually differs, which avoids a
                // layout pass on every bind.
                int h = footerWrapHeight ? WindowManager.LayoutParams.WRAP_CONTENT : 0;
                if (footerViewHolder.itemView.getLayoutParams().height != h) {
                    footerViewHolder.itemView.getLayoutParams().height = h;
                    footerViewHolder.itemView.requestLayout();
                }
                footerViewHolder.progressBar.setVisibility(footerProgressVisible ? View.VISIBLE : View.GONE);
                footerViewHolder.footerLabel.setText(footerText);

                footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footerClickListener != null) footerClickListener.onClick(v);
                    }
                });
                break;
            }
        }
    }

    // Each set bit of threadicon puts an icon before the subject.
    private Spannable buildSubject(String subject, int threadicon) {
        // Icons are added in a fixed order: top, hot, award, featured. Each icon is one spanned
        // space followed by two plain spaces. For example, with the hot and featured bits set, the
        // spans cover characters 0–1 and 3–4, and the subject starts at index 6.
        SpannableStringBuilder s = new SpannableStringBuilder();
        if ((threadicon & ViewThreadVar.ForumThread.THREADICON_ZDING) != 0) {
            int start = s.length();
            s.append(" ");
            s.setSpan(new IconSpan(context, R.drawable.ico_zding), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append("  ");
        }
        if ((threadicon & ViewThreadVar.ForumThread.THREADICON_HOT) != 0) {
            int start = s.length();
            s.append(" ");
            s.setSpan(new IconSpan(context, R.drawable.ico_hot), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append("  ");
        }
        if ((threadicon & ViewThreadVar.ForumThread.THREADICON_JIANG) != 0) {
            int start = s.length();
            s.append(" ");
            s.setSpan(new IconSpan(context, R.drawable.ico_jiang), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append("  ");
        }
        if ((threadicon & ViewThreadVar.ForumThread.THREADICON_JING) != 0) {
            int start = s.length();
            s.append(" ");
            s.setSpan(new IconSpan(context, R.drawable.ico_jing), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append("  ");
        }

        s.append(subject);
        return s;
    }

    // Appends the post's image list to the message as attach tags.
    private String buildMessage(ViewThreadVar.ForumPost post) {
        String s = post.message;
        if (post.imagelist != null && post.imagelist.size() > 0) {
            // Null entries are skipped. For example, imagelist [12, 34] appends
            // "\n[attach]12[/attach]\n[attach]34[/attach]" to the message.
            for (Integer i : post.imagelist) {
                if (i != null)
                    s += "\n[attach]" + i + "[/attach]";
            }
        }
        return s;
    }

    /**
     * The parameter shadows the data field. Within this method it is the attachment list, and a
     * null list gives an empty map.
     */
    private HashMap<String, BbcodeUtils.AttachmentInfo> buildAttachmentMap(ArrayList<ViewThreadVar.ForumAttachment> data) {
        HashMap<String, BbcodeUtils.AttachmentInfo> attachmentInfoMap = new HashMap<>();
        if (data != null) {
            for (ViewThreadVar.ForumAttachment attachment : data) {
                BbcodeUtils.AttachmentInfo info = new BbcodeUtils.AttachmentInfo();
                info.tag = attachment.aid;
                // The path is joined from url and attachment. If the result is not absolute
                // HTTP(S), it is prefixed with the API base URL before AppPrefs picks the final
                // image URL.
                String url = attachment.url + attachment.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) url = ApiUrls.baseUrl + url;
                info.url = AppPrefs.getImageUrl(url);
                info.width = attachment.width;
                info.height = attachment.height;
                // Keyed by aid, so two attachments with the same aid leave only the later one in
                // the map.
                attachmentInfoMap.put(info.tag, info);
            }
        }
        return attachmentInfoMap;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the footers. An empty post list still shows both footers, at
        // positions 0 and 1.
        return data.posts.size() + 2;
    }

    /**
     * Holds the data shared with the caller. posts must be non-null, because item counting and
     * every lookup read it directly.
     */
    public static class ThreadData {
        public ViewThreadVar.ForumThread thread;
        public ArrayList<ViewThreadVar.ForumPost> posts;
    }

    /**
     * Looks up the header layout's views once per holder, so binds reuse them without searching
     * again.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView groupIcon;
        public final ImageView ruanmeiIcon;
        public final TextView timeView;
        public final TextView viewsView;
        public final TextView repliesView;
        public final TextView title;
        public final BBCodeView content;
        public final TextView likesView;
        public final TextView commentButton;
        public final ImageView moreButton;
        public final ThreadCommentSummaryView commentSummary;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.post_icon);
            nickname = (TextView) itemView.findViewById(R.id.post_nickname);
            groupIcon = (ImageView) itemView.findViewById(R.id.post_group);
            ruanmeiIcon = (ImageView) itemView.findViewById(R.id.post_ruanmei);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
            viewsView = (TextView) itemView.findViewById(R.id.post_views);
            repliesView = (TextView) itemView.findViewById(R.id.post_comments);
            title = (TextView) itemView.findViewById(R.id.post_title);
            content = (BBCodeView) itemView.findViewById(R.id.post_content);
            likesView = (TextView) itemView.findViewById(R.id.post_likes);
            commentButton = (TextView) itemView.findViewById(R.id.post_button_comment);
            moreButton = (ImageView) itemView.findViewById(R.id.post_button_more);
            commentSummary = (ThreadCommentSummaryView) itemView.findViewById(R.id.post_comment_summary);
        }
    }

    /**
     * Same lookup as the header holder, but with an author badge and without the title or the view
     * and reply counts.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView authorBadge;
        public final ImageView groupIcon;
        public final ImageView ruanmeiIcon;
        public final TextView timeView;
        public final BBCodeView content;
        public final TextView commentButton;
        public final TextView likeButton;
        public final ImageView moreButton;
        public final ThreadCommentSummaryView commentSummary;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.post_icon);
            nickname = (TextView) itemView.findViewById(R.id.post_nickname);
            authorBadge = (ImageView) itemView.findViewById(R.id.post_author);
            groupIcon = (ImageView) itemView.findViewById(R.id.post_group);
            ruanmeiIcon = (ImageView) itemView.findViewById(R.id.post_ruanmei);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
            content = (BBCodeView) itemView.findViewById(R.id.post_content);
            commentButton = (TextView) itemView.findViewById(R.id.post_button_comment);
            likeButton = (TextView) itemView.findViewById(R.id.post_button_like);
            moreButton = (ImageView) itemView.findViewById(R.id.post_button_more);
            commentSummary = (ThreadCommentSummaryView) itemView.findViewById(R.id.post_comment_summary);
        }
    }

    /**
     * Serves both footer rows. Each bind sets the progress bar and label from that footer's own
     * stored state.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final TextView footerLabel;
        public final ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.post_footer_progressbar);
            footerLabel = (TextView) itemView.findViewById(R.id.post_footer_text);
        }
    }
}
