/*
 * Shows up to three comments of a post as text lines, followed by a line that leads to all of
 * them. Each comment line is a TouchableTextView in which user names are clickable spans. One
 * SpanClickListener per line routes the taps: a tapped UserSpan becomes onUserClick, and any other
 * tap on the line becomes onCommentClick for that comment. The summary line calls onSummaryClick.
 * The listener field is read only when a tap happens, so it may be set before or after setData.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ViewThreadVar;

/**
 * The first comments ("点评") of a post under it, and a line that leads to all of them.
 */
public class ThreadCommentSummaryView extends LinearLayout {
    private static final int MAX_COMMENTS = 3;
    private CommentSummaryListener listener;

    public ThreadCommentSummaryView(Context context) {
        this(context, null);
    }

    public ThreadCommentSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This overload takes a CommentSummaryListener, not a View.OnClickListener. It only stores the
     * listener for later taps and leaves the view's own click handling alone.
     */
    public void setOnClickListener(CommentSummaryListener listener) {
        this.listener = listener;
    }

    public void setData(int threadAuthorId, ViewThreadVar.ForumPost post) {
        // Old lines are cleared first, so calling setData again on the same view replaces the
        // lines instead of stacking them. A post without comments leaves the view empty and
        // hidden.
        removeAllViews();
        ViewThreadVar.ForumComments comments = post.comments;
        if (comments == null || comments.list == null || comments.list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The loop stops at whichever is smaller: the list size or MAX_COMMENTS.
        for (int i = 0; i < comments.list.size() && i < MAX_COMMENTS; i++) {
            final ViewThreadVar.ForumComment comment = comments.list.get(i);
            // The listener is built per line and captures that line's comment, so a plain tap
            // reports the right one.
            TouchableTextView.SpanClickListener clickListener = new TouchableTextView.SpanClickListener() {
                @Override
                public void onSpanClick(Object o) {
                    if (listener == null) {
                        return;
                    }
                    // TouchableTextView passes itself when a tap misses every span, so anything
                    // that is not a UserSpan counts as a tap on the comment.
                    if (o instanceof TouchableTextView.UserSpan) {
                        listener.onUserClick(((TouchableTextView.UserSpan) o).getUserId());
                    } else {
                        listener.onCommentClick(comment);
                    }
                }
            };
            SpannableStringBuilder sb = new SpannableStringBuilder();
            appendUser(sb, threadAuthorId, comment.authorid, comment.author, clickListener);
            // A replied_uid of 0 means the comment replies to no one. Otherwise the line reads
            // author, reply word, target, then the text.
            if (comment.replied_uid != 0) {
                sb.append(getContext().getString(R.string.thread_reply));
                appendUser(sb, threadAuthorId, comment.replied_uid, comment.replied_username, clickListener);
            }
            sb.append(": ").append(comment.comment);
            TouchableTextView line = new TouchableTextView(getContext());
            line.setText(sb);
            line.setOnClickListener(clickListener);
            addView(line);
        }
        TextView summary = new TextView(getContext());
        // The larger of the server count and the list size is shown. With count 0 and two listed
        // comments, it says 2.
        summary.setText("查看全部" + Math.max(comments.count, comments.list.size()) + "条点评");
        summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSummaryClick();
                }
            }
        });
        addView(summary);
    }

    /**
     * Appends the name with a UserSpan over exactly its characters. When the user is the thread
     * author, it adds a space, a badge icon and another space. EXCLUSIVE_EXCLUSIVE keeps later
     * appended text from joining either span.
     */
    private void appendUser(SpannableStringBuilder sb, int threadAuthorId, int uid, String name,
                            TouchableTextView.SpanClickListener clickListener) {
        int start = sb.length();
        sb.append(name);
        sb.setSpan(new TouchableTextView.UserSpan(uid, clickListener), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (uid == threadAuthorId) {
            sb.append(" ");
            start = sb.length();
            // The object replacement character is the single placeholder that the IconSpan draws
            // over.
            sb.append("\ufffc");
            sb.setSpan(new IconSpan(getContext(), R.drawable.author), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ");
        }
    }

    /**
     * All three callbacks are abstract, so every listener must handle user, comment and summary
     * taps.
     */
    public static abstract class CommentSummaryListener {
        public abstract void onUserClick(int uid);

        public abstract void onCommentClick(ViewThreadVar.ForumComment comment);

        public abstract void onSummaryClick();
    }
}
