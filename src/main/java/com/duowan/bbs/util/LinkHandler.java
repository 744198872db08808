/*
 * handleUrl tries the caller's image list first, then the thread, forum and user patterns in turn,
 * opens the screen for the first match with the number taken from the URL, and returns true.
 * Anything else returns false so the caller can open it another way. Each pattern accepts both the
 * query-string form and the short path form.
 */
package com.duowan.bbs.util;

import android.content.Context;
import android.widget.TextView;

import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ImageGalleryActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.activity.UserCenterActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the forum's own links (images of a post, threads, forums, user spaces) in the app's screens.
 */
public class LinkHandler {
    /**
     * handleUrl does not use this pattern. The optional amp; parts let it match links whose
     * ampersands are HTML-escaped.
     */
    public static final Pattern addFriendPattern = Pattern.compile("mod=spacecp&(?:amp;)?ac=friend&(?:amp;)?op=add&(?:amp;)?uid=(\\d+)");
    /**
     * find() matches anywhere in the URL, and group 1 holds the thread number.
     */
    private static final Pattern threadPattern = Pattern.compile("(?:mod=viewthread&(?:amp;)?tid=|thread-)(\\d+)");
    private static final Pattern forumPattern = Pattern.compile("(?:mod=forumdisplay&(?:amp;)?fid=|forum-)(\\d+)");
    private static final Pattern userPattern = Pattern.compile("(?:mod=space&(?:amp;)?uid=|space-uid-)(\\d+)");

    /** @return true when the link was opened in the app */
    public static boolean handleUrl(Context context, ArrayList<String> imageUrls, String url) {
        if (url == null) {
            return false;
        }
        // The image list is checked first, so a listed image URL opens the gallery even if it also
        // looks like a thread link.
        if (imageUrls != null && imageUrls.contains(url)) {
            ImageGalleryActivity.start(context, url, imageUrls);
            return true;
        }
        Matcher matcher = threadPattern.matcher(url);
        if (matcher.find()) {
            ThreadActivity.startThread(context, Integer.parseInt(matcher.group(1)));
            return true;
        }
        matcher = forumPattern.matcher(url);
        if (matcher.find()) {
            AttentionActivity.start(context, Integer.parseInt(matcher.group(1)));
            return true;
        }
        matcher = userPattern.matcher(url);
        if (matcher.find()) {
            UserCenterActivity.start(context, Integer.parseInt(matcher.group(1)));
            return true;
        }
        return false;
    }

    /**
     * Passes no image list, so only thread, forum and user links are opened.
     */
    public static boolean handleUrlClick(TextView textView, String url) {
        return handleUrl(textView.getContext(), null, url);
    }
}
