/*
 * Lists the user's favorited threads page by page through the base recycler fragment, which calls
 * loadData and reads the page size. A tap opens the thread, and a long press offers to cancel the
 * favorite. Each action first records the item and its position, so the FavorThreadResult handler
 * can check the result against that item before removing its row. List and favor results arrive as
 * EventBus events.
 */
package com.duowan.bbs.activity;

import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R2;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.CollectionAdapter;
import com.duowan.bbs.comm.GetUserCollectionsVar.CollectionItem;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.FavorThreadResult;
import com.duowan.bbs.result.GetUserCollectionsResult;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.LoginManager;

import java.util.ArrayList;

/**
 * Displays the list of bbs collections.
 */
public class UserCollectionsFragment extends BaseRecyclerViewFragment
{
    /**
     * This is zero until the first successful result supplies the server's page size.
     */
    private int perPage;
    /**
     * These record the item last tapped or long-pressed, and they are checked against the tid in
     * favor results.
     */
    private int selectedPosition;
    private CollectionItem selectedItem;

    private ProgressDialogFragment progressDialog;

    /**
     * Create a new collections fragment (for viewing collections)
     * @return The new collections fragment.
     */
    public static UserCollectionsFragment newInstance()
    {
        return new UserCollectionsFragment();
    }

    @Override
    public BaseListAdapter createAdapter()
    {
        return new CollectionAdapter(getActivity(), new CollectionAdapter.CollectionActionListener()
        {
            @Override
            public void onItemClick(int position, CollectionItem item)
            {
                selectedPosition = position;
                selectedItem = item;
                ThreadActivity.startThread(getActivity(), item.tid);
            }

            @Override
            public void onItemLongClick(int position, CollectionItem item)
            {
                selectedPosition = position;
                selectedItem = item;
                showCancelDialog();
            }
        });
    }

    @Override
    public void loadData(int page, boolean replace)
    {
        BbsApi.getCollections(0, page, replace);
    }

    @Override
    public int getPageSize()
    {
        return perPage;
    }

    public void onEventMainThread(GetUserCollectionsResult result)
    {
        if (getActivity() == null)
            return;

        ArrayList<CollectionItem> collections = null;

        if (result.isSuccess())
        {
            collections = result.response.Variables.list;
            perPage = result.response.Variables.perpage;
        }

        // The page index comes from the request, so the base class can tell a replace apart from
        // an append. A failed result passes null items and the login-needed flag.
        onLoadResult(result.isSuccess(), result.response != null && result.response.needLogin(), result.request.pageIndex, collections, 1);
    }

    public void onEventMainThread(FavorThreadResult favorResult)
    {
        // The dialog is dismissed for any favor result, before the activity check.
        if (progressDialog != null)
            progressDialog.dismissSafely();

        if (getActivity() == null)
            return;

        if (favorResult.isSuccess())
        {
            // A new favorite reloads the list. A cancelled favorite removes only the row recorded
            // when the menu was opened.
            if (favorResult.request.favor)
                loadData(0, false);
            else if (selectedItem != null && favorResult.request.tid == selectedItem.tid)
                removeItem(selectedPosition);
        }
        else if (!favorResult.request.favor && selectedItem != null && favorResult.request.tid == selectedItem.tid)
        {
            // A failed cancel that needs login opens the login screen with request code 1.
            // Otherwise it shows the server's message or, for a transport error, a generic failure
            // toast.
            if (favorResult.response != null && favorResult.response.needLogin())
            {
                startActivityForResult(LoginManager.getLoginIntent(getActivity()), 1);
            }
            else if (favorResult.response != null && favorResult.response.Message != null && favorResult.response.Message.messagestr != null)
                ToastHelper.makeToast(getActivity(), favorResult.response.Message.messagestr, R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
            else if (favorResult.error != null)
                ToastHelper.makeToast(getActivity(), "取消收藏失败", R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCancelDialog()
    {
        DeletePopupMenu menu = new DeletePopupMenu(
            getActivity(),
            getString(R2.StringRes.cancel_favour),
            new DeletePopupMenu.OnDeleteListener()
            {
                @Override
                public void onDelete()
                {
                    progressDialog = ProgressDialogFragment.newInstance();
                    progressDialog.showDialog(getActivity());

                    // This cancels the favorite for the item recorded by the long press, and the
                    // result comes back in onEventMainThread(FavorThreadResult).
                    BbsApi.removeFavorite(selectedItem.tid, false);
                }
            },
            new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            }
        );

        menu.show();
    }
}
