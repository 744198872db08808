/*
 * A vertical row that inflates the comment layout into itself and fills it from a Comment. bind
 * sets the texts, the avatar, the relative time and the like state. A tap on the row goes to a
 * CommentClickListener, and a tap on the like count sends ApiRequests.likeComment. setIndented
 * changes only the left padding so replies sit inside their parent.
 */
package com.duowan;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.Comment;
import com.duowan.bbs.util.TimeFormatter;
import com.duowan.dwcr.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CommentItemView extends LinearLayout {
    private SimpleDraweeView avatar;
    private TextView nickname;
    private TextView content;
    private TextView time;
    private TextView zanNum;
    private View allContent;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The padding set here is the same as the unindented case in setIndented.
     */
    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                getResources().getDimensionPixelSize(R.dimen.comment_padding2),
                0);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);

        LayoutInflater.from(getContext()).inflate(R.layout.item_view_comment, this, true);
        initViews();
    }

    private void initViews() {
        avatar = (SimpleDraweeView) findViewById(R.id.news_comment_avatar);
        nickname = (TextView) findViewById(R.id.news_comment_nickname);
        content = (TextView) findViewById(R.id.news_comment_content);
        time = (TextView) findViewById(R.id.news_comment_time);
        zanNum = (TextView) findViewById(R.id.news_comment_zan_num);

        allContent = findViewById(R.id.news_comment_all_content);
        allContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击，不传给整条评论
            }
        });
    }

    /**
     * A null comment hides the row and leaves its views and listeners as they were. The row
     * listener is attached only when a listener is given.
     */
    public void bind(final Comment comment, final String articleUrl,
                     final String sessionId, final String contentKey, final String flagId,
                     final CommentClickListener clickListener) {
        if (comment == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (clickListener != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onCommentClick(comment);
                    }
                });
            }
            content.setText(comment.contents);
            nickname.setText(comment.username);
            zanNum.setText(String.valueOf(comment.vote));
            avatar.setImageURI(comment.user_img_center);
            // created is in seconds and is converted to milliseconds for the formatter.
            time.setText(TimeFormatter.formatRelativeTime(comment.created * 1000L));
            // Only is_zan equal to 1 shows as liked.
            zanNum.setSelected(comment.is_zan == 1);
            // Re-enabled on every bind, because a like tap disables it and it stays disabled until
            // the row is bound again.
            zanNum.setEnabled(true);
            zanNum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 顶层评论以自身id作为父id
                    String parentId = comment.comment_parent_id;
                    // Example: comment_id "42" with parent "0" or empty sends "42" as the parent.
                    // A parent of "7" sends "7".
                    String parent = TextUtils.isEmpty(parentId) || parentId.equals("0") ? comment.comment_id : parentId;
                    zanNum.setEnabled(false);
                    ApiRequests.likeComment(articleUrl, sessionId, comment.comment_id, parent, flagId);
                }
            });
        }
    }

    /**
     * Both branches set every side because rows are recycled. Only the left value differs,
     * comment_padding versus comment_padding1.
     */
    public void setIndented(boolean indented) {
        if (indented) {
            setPadding(getResources().getDimensionPixelSize(R.dimen.comment_padding),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding2),
                    0);
        } else {
            setPadding(getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding2),
                    0);
        }
    }

    public interface CommentClickListener {
        void onCommentClick(Comment comment);
    }
}
