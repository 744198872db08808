/*
 * Extends the share SDK's share screen with one extra "copy link" item. That item copies a URL to
 * the clipboard, shows a success toast and closes the screen. The URL is read from the "url"
 * intent extra in onCreate. start builds the intent and passes it, with the title, summary, target
 * URL and image URL, to the SDK's launchWithIntent.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.util.ClipboardUtil;

import java.util.ArrayList;
import java.util.List;

import duowan.com.sharesdk.ShareItem;

public class ShareActivity extends duowan.com.sharesdk.ShareActivity {

    private static final String TAG = ShareActivity.class.getSimpleName();

    public static void start(Context context, String title, String summary, String targetUrl, String imageUrl) {
        Intent intent = new Intent(context, ShareActivity.class);
        launchWithIntent(context, intent, title, summary, targetUrl, imageUrl);
    }

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and used only by onShareClick.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemSelected(ShareItem item) {
    }

    @Override
    public List<ShareItem> getExtraItems() {
        // A new list is built on each call and holds only the copy-link item, made from the copy
        // selector drawable and the copy_link string.
        List<ShareItem> extraItems = new ArrayList<>();
        extraItems.add(new ShareItem(0, R.drawable.share_copy_selector, R.string.copy_link, 0));
        return extraItems;
    }

    @Override
    public void onShareClick(View button) {
        // The SDK's handling runs first, and the copy, toast and close follow on every click that
        // reaches this method.
        super.onShareClick(button);
        ClipboardUtil.copyText(this,url);
        Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        // Closing after the copy returns the user to the screen that opened the share sheet.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
