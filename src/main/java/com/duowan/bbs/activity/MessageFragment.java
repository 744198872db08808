/*
 * Shows the chat list in a recycler view, either as a tab of MainActivity or inside
 * UserMessagesActivity. loadData asks BbsApi for a page of chats, and the reply comes back through
 * onEventMainThread as a GetChatListResult that is passed to onLoadResult; account changes arrive
 * the same way as an AccountEvent.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.MessageListAdapter;
import com.duowan.bbs.comm.GetChatListReq;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.GetChatListResult;
import com.duowan.login.AccountEvent;

import java.util.ArrayList;

public class MessageFragment extends BaseRecyclerViewFragment {

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new MessageListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Reserves the tab bar's height at the bottom so the list ends above MainActivity's tabs;
        // the cast requires the view's parent to be a FrameLayout.
        lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_height));
    }

    @Override
    public void initHeaderView() {
        super.initHeaderView();
        LayoutInflater.from(getActivity()).inflate(R.layout.message_title_bar_view, headerLayout, true);
        View backView = headerLayout.findViewById(R.id.iv_back);
        // The back arrow is shown only when the host is UserMessagesActivity, where it closes that
        // activity; in the main tabs it stays hidden.
        if (getActivity() instanceof UserMessagesActivity) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
        headerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return GetChatListReq.PAGE_SIZE;
    }

    @Override
    public void loadData(int offset, boolean cacheResponse) {
        BbsApi.getChatList(offset, cacheResponse);
    }

    public void onEventMainThread(GetChatListResult result) {
        // Results can arrive after the fragment is detached, and with no activity there is nothing
        // to update.
        if (getActivity() == null) {
            return;
        }
        ArrayList<GetChatListVar.ChatListItem> data = null;
        if (result.isSuccess()) {
            data = result.response.Variables.rs;
        }
        // The unread notice count is applied whenever Variables came back, even on a failed
        // result, while list data is passed on only after a success.
        if (result.response != null && result.response.Variables != null) {
            ((MessageListAdapter) adapter).setUnreadSystemCount(result.response.Variables.newnotice);
        }

        // The request's start offset tells onLoadResult which page the data belongs to.
        onLoadResult(result.isSuccess(), result.response != null && result.response.needLogin(),
                result.request.start, data, 2);
    }

    @Override
    public void onEventMainThread(AccountEvent event) {
        // An account with a yyuid reloads the first page; any other account puts the list into
        // state 4.
        if (event.account.hasYyuid()) {
            loadData(0, false);
        } else {
            setState(4);
        }
    }
}
