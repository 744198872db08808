/*
 * Lists system notices using the shared recycler-view fragment base, and shows toasts for
 * add-friend results. Loading calls BbsApi.getMessageList. The result comes back as an EventBus
 * event and is passed to the base class's onLoadResult. The page size is Integer.MAX_VALUE and the
 * page number is ignored, so the whole notice list arrives in one request.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SystemMessageAdapter;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.AddFriendResult;
import com.duowan.bbs.result.GetMessageListResult;
import com.duowan.bbs.widget.ToastHelper;

import java.util.ArrayList;

public class SystemMessageFragment extends BaseRecyclerViewFragment {

    @Override
    public BaseListAdapter createAdapter() {
        // Delegates to buildAdapter, which declares the concrete SystemMessageAdapter type.
        return buildAdapter();
    }

    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }

    public SystemMessageAdapter buildAdapter() {
        return new SystemMessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.background);
    }

    @Override
    public int getPageSize() {
        // Reporting the largest int as the page size treats the whole notice list as a single
        // page.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int page, boolean force) {
        // page is not passed on; only force reaches the API.
        BbsApi.getMessageList(force);
    }

    public void onEventMainThread(GetMessageListResult result) {
        // Results that arrive after the fragment has detached are dropped, since the handlers need
        // an activity.
        if (getActivity() == null) {
            return;
        }
        ArrayList list = null;
        if (result.isSuccess()) {
            // On failure, list stays null.
            list = result.response.Variables.noticelist;
        }
        // The need-login flag is read only when a response exists, so a failed request with no
        // response reports false.
        onLoadResult(result.isSuccess(), result.response != null && result.response.needLogin(), 0, list, 1);
    }

    public void onEventMainThread(AddFriendResult result) {
        if (getActivity() == null) {
            return;
        }
        // On success the server's message is shown with the success icon. On failure the server's
        // message is used when present, otherwise a fixed fallback text, both with the failure
        // icon.
        if (result.isSuccess()) {
            ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
        } else if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
            ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(getActivity(), "加好友失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
