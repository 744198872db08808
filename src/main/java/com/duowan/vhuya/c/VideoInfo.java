/*
 * Mutable holder for one video's identifiers and title: vid, channelId and title have getters,
 * while videoId and sourceName are only stored. vid and videoId are separate fields, so setting
 * one leaves the other untouched.
 */
package com.duowan.vhuya.c;

public class VideoInfo {

    private String vid;
    private String title;
    private String channelId;
    private String videoId;
    private String sourceName;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
