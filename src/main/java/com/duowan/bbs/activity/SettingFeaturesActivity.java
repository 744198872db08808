/*
 * Implements the assistance features screen, which shows the total cache size and clears the
 * caches. onStart runs refreshCacheSize, so the size is recomputed each time the screen becomes
 * visible. clearCache shows a progress dialog and deletes the Fresco, cache directory and BbsApi
 * caches on a background thread. Back on the main thread it recomputes the size, calls
 * AppContext.initCacheDirs and dismisses the dialog.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

public class SettingFeaturesActivity extends BaseStatFragmentActivity {

    /**
     * Set by clearCache and dismissed in that task's onPostExecute.
     */
    private ProgressDialogFragment progressDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingFeaturesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_features);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_chat_record).setOnClickListener(clickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshCacheSize();
    }

    private void clearChatRecord() {
        // TODO 清除聊天记录
    }

    /**
     * The dialog is shown on the main thread before the background task starts, so it covers the
     * whole deletion.
     */
    private void clearCache() {
        progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.showDialog(this);

        // doInBackground runs off the main thread and holds the slow file and cache work.
        // onPostExecute runs on the main thread, which is why the UI updates happen there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Fresco.getImagePipeline().clearCaches();
                // Deletes everything under AppContext's cache path, the same directory that
                // refreshCacheSize measures.
                FileUtils.deleteFile(AppContext.getInstance().getCachePath());//清除Cache目录

                BbsApi.clearCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This only starts another background task, so the size label changes later, once
                // that task finishes.
                refreshCacheSize();
                // Runs only after the background deletion has completed, because onPostExecute
                // follows doInBackground.
                AppContext.getInstance().initCacheDirs();

                if (progressDialog != null) {
                    progressDialog.dismissSafely();
                }
            }
        }.execute();
    }

    /**
     * 计算缓存大小
     */
    private void refreshCacheSize() {
        // Sums three sources: the AppContext cache path, Fresco's main file cache and the "volley"
        // folder under getCacheDir. For example, 2 MB + 3 MB + 1 MB gives 6 MB, which
        // FileUtils.formatFileSize turns into display text.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                long totalSize = 0;
                try {
                    File fromCacheFile = new File(AppContext.getInstance().getCachePath());//Cache目录
                    totalSize = FileUtils.getFileSize(fromCacheFile);
                    totalSize += Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    File volleyCache = new File(AppContext.getInstance().getCacheDir(), "volley");//网络缓存
                    totalSize += FileUtils.getFileSize(volleyCache);
                } catch (Exception ignore) {
                }
                return FileUtils.formatFileSize(totalSize);
            }

            @Override
            protected void onPostExecute(String size) {
                super.onPostExecute(size);
                // The text view is looked up on every refresh rather than kept in a field.
                final TextView cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
                cacheSizeText.setText(size);
            }
        }.execute();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String statName = null;

            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_clear_cache) {
                // Only the clear-cache branch assigns a label to statName.
                clearCache();
                statName = "辅助功能页_清除緩存";
            } else if (id == R.id.rl_clear_chat_record) {
                clearChatRecord();
            }
        }
    };
}
