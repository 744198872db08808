/*
 * Turns a link into an in-app screen: an image opens the gallery with the given image list, a huya
 * play page opens the full-screen player, and forum board, thread and post links open the matching
 * forum screens. The patterns are tried in a fixed order and the first match wins, returning true;
 * false means no screen handled the link. find is used, so a pattern may match anywhere in the
 * URL, for example after any host.
 */
package com.duowan.helper;

import android.content.Context;

import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ImageGalleryActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.vhuya.FullscreenPlayerActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRouter {

    private static final Pattern forumPattern = Pattern.compile("forum-([0-9]+)-([0-9]+)\\.html");
    private static final Pattern forumListPattern = Pattern.compile("forum\\.php\\?mod=forumdisplay&fid=([0-9]+)");
    private static final Pattern findPostPattern = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&ptid=([0-9]+)&pid=([0-9]+)");
    private static final Pattern threadPattern = Pattern.compile("thread-([0-9]+)-([0-9]+)-([0-9]+)\\.html");
    private static final Pattern viewThreadPattern = Pattern.compile("forum\\.php\\?mod=viewthread&tid=([0-9]+)");
    private static final Pattern findPostAltPattern = Pattern.compile("forum\\.php\\?mod=redirect&goto=findpost&pid=([0-9]+)&ptid=([0-9]+)");
    private static final Pattern videoPattern = Pattern.compile("v\\.huya\\.com/play/([0-9]+)\\.html");

    public static boolean route(Context context, ArrayList<String> images, String url) {
        if (isImageUrl(url)) {
            ImageGalleryActivity.start(context, url, images);
            return true;
        }

        // For v.huya.com/play/42.html the player gets the ID 42 as text.
        Matcher matcher = videoPattern.matcher(url);
        if (matcher.find()) {
            FullscreenPlayerActivity.start(context, "dwcrandroidapp", matcher.group(1));
            return true;
        }

        matcher = forumPattern.matcher(url);
        // forum-12-3.html opens board 12; the second number is ignored.
        if (matcher.find()) {
            int fid = Integer.valueOf(matcher.group(1));
            AttentionActivity.start(context, fid);
            return true;
        }

        matcher = forumListPattern.matcher(url);
        if (matcher.find()) {
            int fid = Integer.valueOf(matcher.group(1));
            AttentionActivity.start(context, fid);
            return true;
        }

        // The two find-post patterns list their IDs in opposite order, so the group numbers are
        // swapped between them; ptid is the thread and pid the post.
        matcher = findPostPattern.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            // A digit run too large for an int makes valueOf or parseInt throw
            // NumberFormatException instead of returning false.
            int pid = Integer.parseInt(matcher.group(2));
            ThreadActivity.startThreadAtPost(context, tid, pid);
            return true;
        }

        matcher = threadPattern.matcher(url);
        if (matcher.find()) {
            // thread-123-2-1.html opens thread 123; the other two numbers are ignored.
            int tid = Integer.valueOf(matcher.group(1));
            ThreadActivity.startThread(context, tid);
            return true;
        }

        matcher = viewThreadPattern.matcher(url);
        if (matcher.find()) {
            int tid = Integer.valueOf(matcher.group(1));
            ThreadActivity.startThread(context, tid);
            return true;
        }

        matcher = findPostAltPattern.matcher(url);
        if (matcher.find()) {
            int pid = Integer.parseInt(matcher.group(1));
            int tid = Integer.valueOf(matcher.group(2));
            ThreadActivity.startThreadAtPost(context, tid, pid);
            return true;
        }

        return false;
    }

    /**
     * The whole URL must end in one of these lowercase extensions, so neither a.JPG nor a.png?x=1
     * is treated as an image.
     */
    private static boolean isImageUrl(String url) {
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

}
