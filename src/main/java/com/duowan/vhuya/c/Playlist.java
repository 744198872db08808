/*
 * Plain data model for a playlist: a cover, an uploader and a list of items, where each item
 * carries text fields and one Stream with a list of URLs. Values are stored and returned exactly
 * as given, with no parsing, copying or validation, so each field stays null until its setter
 * runs. To reach a URL, callers go from getItems to an item's getStream to getUrls, and must guard
 * each step against null or an empty list.
 */
package com.duowan.vhuya.c;

import java.util.List;

public class Playlist {

    private String cover;
    private Uploader uploader;
    /**
     * getItems returns this same list reference that was set, so changes made through either side
     * show on the other.
     */
    private List<PlaylistItem> items;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public void setItems(List<PlaylistItem> items) {
        this.items = items;
    }

    /**
     * Uploader name, avatar and profile URL, each stored as passed to its setter.
     */
    public static class Uploader {

        private String name;
        private String avatar;
        private String profileUrl;

        public void setName(String name) {
            this.name = name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }
    }

    /**
     * One playlist entry. Counts such as views, likes, comments and shares are kept as strings, so
     * any arithmetic on them needs parsing first, and that parsing can fail on empty or
     * non-numeric text.
     */
    public static class PlaylistItem {

        private String id;
        private String title;
        private String taskId;
        private String subtitle;
        private String taskName;
        private String tags;
        private String category;
        private String description;
        private String definition;
        private String views;
        private String likes;
        private String comments;
        private String shares;
        private String sourceUrl;
        private String thumbnail;
        private String status;
        private String extra;
        /**
         * The single stream for this item; it stays null until setStream runs, so check getStream
         * before reading its URLs.
         */
        private Stream stream;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDefinition() {
            return definition;
        }

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public void setViews(String views) {
            this.views = views;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public void setShares(String shares) {
            this.shares = shares;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public Stream getStream() {
            return stream;
        }

        public void setStream(Stream stream) {
            this.stream = stream;
        }
    }

    /**
     * One encoded stream; quality, codec, bitrate, resolution and frame rate are free-form strings
     * stored without checks.
     */
    public static class Stream {

        private String name;
        private String quality;
        private String codec;
        private String container;
        private String bitrate;
        private String resolution;
        private String frameRate;
        private List<String> urls;

        public void setName(String name) {
            this.name = name;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public void setContainer(String container) {
            this.container = container;
        }

        public void setBitrate(String bitrate) {
            this.bitrate = bitrate;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setFrameRate(String frameRate) {
            this.frameRate = frameRate;
        }

        /**
         * Returns the stored list itself, or null if it was never set; an empty list is kept as
         * is, so check both cases before reading index 0.
         */
        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }
    }
}
