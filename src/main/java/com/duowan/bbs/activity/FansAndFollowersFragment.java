/*
 * Lists the users tied to one user, chosen by the "com.duowan.bbs.UID" and "com.duowan.bbs.TYPE"
 * arguments, and asks BbsApi for the entire list in one page. Results arrive as EventBus events.
 * Tapping a row opens that user's center. Long-pressing offers unfollow, which shows a progress
 * dialog and sends an unsubscribe request. selectedUser and position remember the last row acted
 * on, and the SubscribeUserEvent handler compares against them. That handler edits the list only
 * on a "following" list that belongs to the current account.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.FollowersAdapter;
import com.duowan.bbs.comm.GetUserSubscribeListVar.SubscribeUser;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.comm.SubscribeUserReq;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.GetUserSubscribeListResult;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;

import java.util.ArrayList;

public class FansAndFollowersFragment extends BaseRecyclerViewFragment {
    /**
     * Stays 0 when no argument is given. The SubscribeUserEvent handler treats 0 as the current
     * account's own list.
     */
    private int userId;
    private String type;
    private SubscribeUser selectedUser;
    /**
     * Adapter position of selectedUser; removeItem uses it when an unfollow succeeds.
     */
    private int position;
    private ProgressDialogFragment progressDialog;

    public static FansAndFollowersFragment newInstance() {
        return new FansAndFollowersFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach, so userId and type are already set by the time the view and adapter
        // are created.
        if (getArguments() != null) {
            userId = getArguments().getInt("com.duowan.bbs.UID");
            type = getArguments().getString("com.duowan.bbs.TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getPageSize() {
        // With Integer.MAX_VALUE as the page size, a single page is expected to hold the whole
        // list.
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new FollowersAdapter(getActivity(), type, new FollowersAdapter.FollowersListener() {
            @Override
            public void onItemClick(int position, SubscribeUser user) {
                selectedUser = user;
                FansAndFollowersFragment.this.position = position;
                UserCenterActivity.start(getActivity(), user.uid);
                if (userId == 0) {
                    CurrentAccount.getCurrent().getUserId();
                } else {
                    int uid = userId;
                }
            }

            @Override
            public void onItemLongClick(int position, SubscribeUser user) {
                selectedUser = user;
                FansAndFollowersFragment.this.position = position;
                showUnfollowDialog();
                if (userId == 0) {
                    CurrentAccount.getCurrent().getUserId();
                } else {
                    int uid = userId;
                }
            }
        });
    }

    @Override
    public void loadData(int pageStart, boolean isLoadMore) {
        // The page start travels with the request and comes back as result.request.pageIndex.
        BbsApi.getSubscriberList(userId, type, pageStart, isLoadMore);
    }

    public void onEventMainThread(GetUserSubscribeListResult result) {
        if (getActivity() == null) {
            return;
        }

        // The items are read only on success; a failure passes null.
        ArrayList<SubscribeUser> items = result.isSuccess()? result.response.Variables.list : null;
        // needLogin is reported as false when there is no response at all.
        onLoadResult(result.isSuccess(), result.response != null && result.response.needLogin(), result.request.pageIndex, items, 1);
    }

    public void onEventMainThread(SubscribeUserEvent event) {
        // Dismissed before any early return, so the dialog does not stay up when the event is
        // ignored.
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }

        // Continues only when attached and the list is the viewer's own: userId 0, or an account
        // with a yyuid whose id equals userId. For example, userId 42 viewed by account 7 returns
        // here.
        if (getActivity() == null || (userId != 0 && (!CurrentAccount.getCurrent().hasYyuid() || userId != CurrentAccount.getCurrent().getUserId()))) {
            return;
        }

        // Only a "following" list is edited by follow changes; a fans list ignores them.
        if (!type.equals("following")) {
            return;
        }

        if (event.isSuccess()) {
            if (event.req.isSubscribe.equals(SubscribeUserReq.SUBSCRIBE)) {
                // A new follow reloads from the first page, because the event carries only a uid
                // and no row data.
                loadData(0, false);
            } else {
                // Checking the uid keeps an unrelated unsubscribe from removing the remembered
                // row.
                if (event.req.uid == selectedUser.uid) {
                    removeItem(position);
                }
            }
        } else {
            if (event.req.isSubscribe.equals(SubscribeUserReq.UN_SUBSCRIBE) && event.req.uid == selectedUser.uid) {
                if (event.rsp != null && event.rsp.needLogin()) {
                    // When login is needed, the login screen opens with request code 1.
                    startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
                } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    ToastHelper.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.makeText(getActivity(), R.string.attention_cancel_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showUnfollowDialog() {
        DeletePopupMenu menu = new DeletePopupMenu(getActivity(), getString(R.string.un_follow), new DeletePopupMenu.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Kept in the field so the SubscribeUserEvent handler can dismiss it when the
                // result comes back.
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.showDialog(getActivity());
                BbsApi.subscribeUser(selectedUser.uid, SubscribeUserReq.UN_SUBSCRIBE);
                if (userId == 0) {
                    CurrentAccount.getCurrent().getUserId();
                } else {
                    int uid = userId;
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        menu.show();
    }
}
