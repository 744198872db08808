/*
 * Lists the replies posted by one user as a paged list on top of BaseRecyclerViewFragment. The
 * user id comes from the fragment arguments in onViewCreated. loadData asks BbsApi for a page, and
 * the answer arrives later as a GetUserRepliesResult event that is passed to onLoadResult. Tapping
 * a reply opens its thread.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.UserReplyAdapter;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.GetUserRepliesResult;
import com.duowan.login.CurrentAccount;

import java.util.ArrayList;

public class UserRepliesFragment extends BaseRecyclerViewFragment {

    private int uid;
    private int perPage;

    public static UserRepliesFragment newInstance() {
        return new UserRepliesFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new UserReplyAdapter(getActivity(), new UserReplyAdapter.UserReplyActionListener() {
            @Override
            public void onItemClick(GetUserRepliesVar.UserReplyItem item) {
                ThreadActivity.startThread(getActivity(), item.tid);
                if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before super.onViewCreated runs so uid is already set for anything that call
        // triggers.
        uid = getArguments().getInt("com.duowan.bbs.UID");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int page, boolean forceRefresh) {
        BbsApi.getUserReplies(uid, page, forceRefresh);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    /**
     * Results for another uid are dropped, as are results that arrive once the fragment has no
     * activity. On failure replies stays null while the success flag, the login-needed flag and
     * the requested page are still passed on.
     */
    public void onEventMainThread(GetUserRepliesResult event) {
        if (getActivity() == null || event.request.uid != uid) {
            return;
        }
        ArrayList<GetUserRepliesVar.UserReplyItem> replies = null;
        if (event.isSuccess()) {
            replies = event.response.Variables.data;
            perPage = event.response.Variables.perpage;
        }
        onLoadResult(event.isSuccess(), event.response != null && event.response.needLogin(),
                event.request.pageIndex, replies, 1);
    }
}
