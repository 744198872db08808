/*
 * Downloads an app update package through the system DownloadManager and opens the installer once
 * the download is done. The ID of the single tracked download is kept in the default shared
 * preferences under DOWNLOAD_ID, and startDownload, isDownloadValid and cancelDownload all read or
 * clear that key. After register, each download-complete broadcast rechecks the tracked download
 * and launches the installer when it has succeeded. showUpdateDialog asks the user first and calls
 * startDownload on confirm.
 */
package com.duowan.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.duowan.api.ApiRequests;
import com.duowan.dwcr.R;
import com.duowan.view.PopupDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateHelper extends BroadcastReceiver {

    private final String downloadIdKey = "DOWNLOAD_ID";
    private final String mimeType = "application/vnd.android.package-archive";

    private Context context;
    private DownloadManager downloadManager;
    private SharedPreferences prefs;

    public UpdateHelper(Context context) {
        super();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * A tracked download for another URL is removed first. With no tracked ID a new download is
     * enqueued; otherwise isDownloadValid decides, and a new download is enqueued only when the
     * tracked ID is missing from DownloadManager. A finished download opens the installer, and a
     * pending or running one is left alone.
     */
    public void startDownload(String url) {
        if (prefs.contains(downloadIdKey) && !isSameUrl(url)) {
            cancelDownload(prefs.getLong(downloadIdKey, 0));
        }
        if (!prefs.contains(downloadIdKey)) {
            long id = enqueueDownload(url);
            prefs.edit().putLong(downloadIdKey, id).commit();
        } else {
            if (!isDownloadValid(context)) {
                long id = enqueueDownload(url);
                prefs.edit().putLong(downloadIdKey, id).commit();
            }
        }
    }

    /**
     * Compares against the stored encoded URI, because enqueueDownload registers the encoded form.
     * A null cursor or no matching row counts as the same URL, which leaves the missing row for
     * isDownloadValid to handle.
     */
    private boolean isSameUrl(String url) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(prefs.getLong(downloadIdKey, 0));
        Cursor c = downloadManager.query(query);
        if (null == c) {
            return true;
        }
        boolean same = !c.moveToFirst() || encodeUrl(url).equals(
                c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        c.close();
        return same;
    }

    private long enqueueDownload(String url) {
        Uri downloadUri = Uri.parse(encodeUrl(url));
        DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);
        downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false).setMimeType(mimeType).setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                url.substring(url.lastIndexOf("/") + 1));
        downloadRequest.setDescription(context.getString(R.string.app_name));
        downloadRequest.setTitle(context.getString(R.string.app_name));
        return downloadManager.enqueue(downloadRequest);
    }

    /**
     * Pair this with unregister on the same Context; unregistering a receiver that is not
     * registered throws.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    // Percent-encodes every segment after the first in GB2312, spaces as %20
    private String encodeUrl(String url) {
        String[] fragments = url.split("/");
        for (int i = 1; i < fragments.length; i++) {
            try {
                fragments[i] = URLEncoder.encode(fragments[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            fragments[0] += "/" + fragments[i];
        }
        fragments[0] = fragments[0].replaceAll("\\+", "%20");
        return fragments[0];
    }

    public void checkUpdate(boolean autoCheck) {
        ApiRequests.checkUpdate(autoCheck);
    }

    /**
     * Confirming starts the download and cancelling does nothing. The title carries the new
     * version and the message shows the change logs.
     */
    public void showUpdateDialog(Activity activity, final String url, String newVersion, String logs) {
        com.yy.a.a.a_2.a().b(0L, "show_update_dialog");
        PopupDialog dialog = new PopupDialog(activity);
        dialog.setCallback(new PopupDialog.DialogCallback() {
            @Override public void onConfirm() {
                com.yy.a.a.a_2.a().b(0L, "click_update_dialog_item_upgrade");
                startDownload(url);
            }
            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(activity.getString(R.string.update_title, newVersion))
                .setMessage(logs)
                .setButtonTexts(activity.getString(R.string.update_version), null)
                .show(activity.getWindow().getDecorView().getRootView());

    }

    /**
     * Looks up the tracked ID. A successful download opens the installer and a failed one is
     * removed, and both still count as valid. A missing row removes the key and returns false, as
     * does a null cursor.
     */
    private boolean isDownloadValid(Context context) {
        boolean valid = true;
        DownloadManager.Query query = new DownloadManager.Query();
        long id = prefs.getLong(downloadIdKey, 0);
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (null != c) {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        openInstaller(context, c);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        cancelDownload(id);
                        break;
                }
            } else {
                cancelDownload(id);
                valid = false;
            }
            c.close();
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-activity Context, such as the
     * one a broadcast receiver gets.
     */
    private void openInstaller(Context context, Cursor c) {
        String filePath = c.getString(c.getColumnIndexOrThrow(
                DownloadManager.COLUMN_LOCAL_URI));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(filePath), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the download from DownloadManager and forgets its ID, so the next startDownload
     * enqueues a fresh one.
     */
    private void cancelDownload(long downloadId) {
        downloadManager.remove(downloadId);
        prefs.edit().remove(downloadIdKey).commit();
    }

    /**
     * Any completion broadcast triggers a check of the tracked download only; the broadcast's own
     * download ID is not read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        isDownloadValid(context);
    }
}
