/*
 * Comment record from the response, with replies nested as further Comment objects.
 */
package com.duowan.api.comm;

import java.util.ArrayList;

public class Comment {
    public String comment_id;
    public String comment_parent_id;
    public String comment_parent_ids;
    public String username;
    public long created;
    public String contents;
    public int vote;
    public int is_zan;
    public int comment_reply_total;
    public String user_img_center;
    public ArrayList<Comment> reply;

    @Override
    public Comment clone() {
        Comment comment = new Comment();
        comment.comment_id = comment_id;
        comment.username = username;
        comment.contents = contents;
        comment.user_img_center = user_img_center;
        comment.created = created;
        comment.vote = vote;
        comment.is_zan = is_zan;
        comment.comment_reply_total = comment_reply_total;
        comment.comment_parent_id = comment_parent_id;
        comment.comment_parent_ids = comment_parent_ids;
        if (reply != null && reply.size() > 0) {
            comment.reply = new ArrayList<>();
            for (Comment c : reply) {
                comment.reply.add(c.clone());
            }
        }
        return comment;
    }
}
