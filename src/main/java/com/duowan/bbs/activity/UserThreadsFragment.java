/*
 * Lists the threads started by one user as a paged list on top of BaseRecyclerViewFragment. The
 * user id is read from the fragment arguments in onViewCreated, and loadData requests a page
 * through BbsApi. The answer comes back as a GetUserThreadsResult event, which is checked against
 * this fragment's uid and then handed to onLoadResult. Tapping a thread opens it.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.UserThreadsAdapter;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.GetUserThreadsResult;
import com.duowan.login.CurrentAccount;

import java.util.ArrayList;

public class UserThreadsFragment extends BaseRecyclerViewFragment {

    private int uid;
    private int perPage;

    public static UserThreadsFragment newInstance() {
        return new UserThreadsFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new UserThreadsAdapter(getActivity(), new UserThreadsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(GetUserThreadsVar.ThreadItem threadItem) {
                ThreadActivity.startThread(getActivity(), threadItem.tid);
                if (uid > 0 && uid != CurrentAccount.getCurrent().getUserId()) {
                }
                if (uid == 0) {
                    int uid = CurrentAccount.getCurrent().getUserId();
                } else {
                    int uid = UserThreadsFragment.this.uid;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before the super call so uid is already in place for anything that call triggers.
        uid = getArguments().getInt("com.duowan.bbs.UID");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int page, boolean forceRefresh) {
        BbsApi.getUserThreads(uid, page, forceRefresh);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    /**
     * Ignores results for another uid and results that arrive once the fragment has no activity.
     * On failure threads stays null, and onLoadResult still receives the success flag, the
     * login-needed flag and the requested page.
     */
    public void onEventMainThread(GetUserThreadsResult event) {
        if (getActivity() == null || event.request.uid != uid) {
            return;
        }
        ArrayList<GetUserThreadsVar.ThreadItem> threads = null;
        if (event.isSuccess()) {
            threads = event.response.Variables.data;
            perPage = event.response.Variables.perpage;
        }
        onLoadResult(event.isSuccess(), event.response != null && event.response.needLogin(),
                event.request.pageIndex, threads, 1);
    }
}
