/*
 * Describes a link target from the API and opens it. clickUrlMode picks the screen to launch from
 * type; for type 6 it first asks the server for the real type and id, stores them in this object
 * and calls itself again with the same arguments.
 */
package com.duowan.api.comm;

import android.support.v4.app.FragmentActivity;

import com.duowan.GalleryActivity;
import com.duowan.NewsDetailActivity;
import com.duowan.api.ApiRequests;
import com.duowan.api.event.GetNewsTypeEvent;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.login.LoginWebActivity;

public class UrlModel {
    /**
     * 类型，1新闻，2网页，3bbs，4web，5相册, 6 = newstype分类请求网络
     */
    public int type;

    public String id;

    public String url;

    /**
     * Types other than 1 to 6 match no branch, and the call does nothing.
     */
    public void clickUrlMode(final FragmentActivity activity, final String gameId, final String articleUrl, final String title) {
        if (type == 1) {
            NewsDetailActivity.launch(activity, gameId, id);
        } else if (type == 2 || type == 4) {
            LoginWebActivity.start(activity, url, title);
        } else if (type == 3) {
            // Integer.parseInt throws NumberFormatException if id is not a decimal integer.
            ThreadActivity.startThread(activity, Integer.parseInt(id));
        } else if(type == 5){
            GalleryActivity.start(activity,id,articleUrl);
        }else if(type == 6){
            final ProgressDialogFragment mDialogFragment = ProgressDialogFragment.newInstance();
            // The dialog cannot be cancelled while the lookup runs, and it is dismissed on every
            // response, whether or not it succeeded.
            mDialogFragment.setCancelable(false);
            mDialogFragment.showDialog(activity);
            ApiRequests.loadNewsTypes(id, gameId, new GetNewsTypeListener() {
                @Override
                public void onResponse(GetNewsTypeEvent event) {
                    mDialogFragment.dismissAllowingStateLoss();
                    if (event.isSuccess()) {
                        // Overwriting the fields lets later clicks skip the lookup; if the server
                        // answers with type 6 again, the recursive call sends the request again.
                        type = event.rsp.data.type;
                        id = event.rsp.data.id;
                        clickUrlMode(activity, gameId, articleUrl, title);
                    }
                }
            });
        }
    }
    /**
     * Callback for loadNewsTypes that receives the result event.
     */
    public interface GetNewsTypeListener {
        void onResponse(GetNewsTypeEvent event);
    }
}
