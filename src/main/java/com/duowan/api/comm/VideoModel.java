/*
 * Video or article list entry with one public field per response value; isVideoType tells the two
 * kinds apart by reading opentype.
 */
package com.duowan.api.comm;

import com.duowan.api.event.GetVideoListEvent;

import java.util.ArrayList;

public class VideoModel {

    public  String user_id;

    public  String user_nickname;

    public  String user_avatar;
    //用户主页配置
    public GetVideoListEvent.UserHomePage user_homepage;

    public String video_url;

    public String video_cover;

    public String video_title;

    public String vid;

    public String video_subtitle;

    public String video_upload_time;

    public String video_intro;

    public String video_channel;

    public String video_duration;

    public String video_play_num;

    public String video_tags;

    public String video_comment_num;

    public String video_raw_upload_time;

    public String video_raw_duration;

    public String video_raw_play_num;

    public String video_raw_comment_num;

    public String top;

    public String opentype;

    public String article_id;

    public String article_url;

    public String article_tags;

    public String comment;

    public String tagType;

    public String showType;

    public ArrayList<String> atlas;

    /**
     * These are instance constants, not static, so they can only be read through an object; the
     * parsed opentype is compared against TYPE_VIDEO.
     */
    public final int TYPE_VIDEO = 0;
    public final int TYPE_ARTICLE = 1;

    public boolean isVideoType(){
        // opentype is parsed on every call, and a null or non-numeric value throws
        // NumberFormatException; "0" counts as video, and "1" or any other number does not.
        return Integer.parseInt(opentype) == TYPE_VIDEO;
    }
}
