/*
 * Shows the forums a user follows, sorted by descending pvalue, and lets the own list be
 * unfollowed. loadData always requests the whole list for userId. The GetAttentionListResult event
 * is accepted only when its request uid matches, and it also supplies the adapter's level names. A
 * SignResult marks a forum as signed. Unfollowing runs through a popup, a progress dialog and
 * cancelAttention. A successful CancelAttentionResult removes the remembered row and requests the
 * own list again. selectedForum and position link the long press to that later result.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.FollowForumsAdapter;
import com.duowan.bbs.comm.GetAttentionListVar.AttentionForum;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.CancelAttentionResult;
import com.duowan.bbs.result.GetAttentionListResult;
import com.duowan.bbs.result.SignResult;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FollowForumsFragment extends BaseRecyclerViewFragment<AttentionForum> {
    /**
     * 0 means the viewer's own list. A positive value is another user's list, on which long-press
     * unfollow is blocked.
     */
    private int userId;
    private AttentionForum selectedForum;
    private int position;
    private ProgressDialogFragment progressDialog;

    public static FollowForumsFragment newInstance() {
        return new FollowForumsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated runs, so anything the base class does there already sees
        // the argument's uid.
        if (getArguments() != null) {
            userId = getArguments().getInt("com.duowan.bbs.UID");
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new FollowForumsAdapter(getActivity(), new FollowForumsAdapter.ForumActionListener() {
            @Override
            public void onItemClick(int position, AttentionForum forum) {
                FollowForumsFragment.this.position = position;
                selectedForum = forum;
                AttentionActivity.start(getActivity(), forum.fid);
                if (userId > 0 && userId != CurrentAccount.getCurrent().getUserId()) {
                }
                if (userId == 0) {
                    CurrentAccount.getCurrent().getUserId();
                } else {
                    int uid = userId;
                }
            }

            @Override
            public void onItemLongClick(int position, AttentionForum forum) {
                // Unfollowing is offered only when userId is 0 or less.
                if (userId > 0) {
                    return;
                }

                FollowForumsFragment.this.position = position;
                selectedForum = forum;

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
    public int getPageSize() {
        // One page is expected to hold every forum, since the whole list comes from a single
        // request.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int pageStart, boolean isLoadMore) {
        // pageStart and isLoadMore are ignored; every load fetches the full list for userId.
        BbsApi.getAttentionList(userId);
    }

    public void onEventMainThread(GetAttentionListResult result) {
        // Results for other uids are dropped. For example, when viewing user 42, the uid-0 refetch
        // made after an unfollow is skipped here.
        if (result.request.uid != userId) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        ArrayList<AttentionForum> items = null;
        if (result.isSuccess()) {
            items = result.response.Variables.forumlist;
            FollowForumsAdapter adapter = (FollowForumsAdapter) this.adapter;
            // Level names go to the adapter before onLoadResult hands over the new items.
            adapter.setLevelNames(result.response.Variables.plevel_setting);
            if (items != null && items.size() > 0) {
                Collections.sort(items, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        AttentionForum lhsF = (AttentionForum) lhs;
                        AttentionForum rhsF = (AttentionForum) rhs;
                        // rhs minus lhs sorts in descending pvalue order; for example, pvalues 80
                        // and 120 put 120 first.
                        return rhsF.pvalue - lhsF.pvalue;
                    }
                });
            }
        }

        // The page index is fixed at 1 because the whole list arrives in one response.
        onLoadResult(result.isSuccess(), result.response != null && result.response.needLogin(), 1, items, 1);
    }

    public void onEventMainThread(SignResult result) {
        if (getActivity() == null) {
            return;
        }

        // Only a successful sign changes the adapter, which looks up the forum by signdata.gameid.
        if (result.isSuccess()) {
            FollowForumsAdapter adapter = (FollowForumsAdapter) this.adapter;
            adapter.markForumSigned(result.response.Variables.signdata.gameid);
        }
    }

    public void onEventMainThread(CancelAttentionResult result) {
        // Dismissed before the attach check, so the dialog closes even when the rest is skipped.
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }

        if (getActivity() == null) {
            return;
        }

        boolean isMyEvent = false;
        // The result belongs to this fragment only if its fids include the forum picked in the
        // popup. For example, fids {5, 9} with selected fid 9 match.
        for (int i = 0; i < result.request.fids.length; i++) {
            if (result.request.fids[i] == selectedForum.fid) {
                isMyEvent = true;
                break;
            }
        }

        if (isMyEvent) {
            if (result.isSuccess()) {
                removeItem(position);
                // Requests the own list (uid 0) again. It passes the uid check above only when
                // this fragment shows the own list.
                BbsApi.getAttentionList(0);
            } else {
                if (result.response != null && result.response.needLogin()) {
                    // When login is needed, the login screen opens with request code 1.
                    startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
                } else if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                    ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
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
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.showDialog(getActivity());
                // A single-element array holds the fid remembered by the long press.
                BbsApi.cancelAttention(new int[]{selectedForum.fid});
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
