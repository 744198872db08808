/*
 * Shows up to eight recommended forums as round items scattered over a fixed-height frame, lets
 * the user toggle which ones to follow, and sends the chosen forum ids in one follow request.
 * Requests go out through BbsApi and their results come back as EventBus events handled by the
 * onEventMainThread methods, so the fragment registers once its view exists and unregisters when
 * the view is destroyed. A recommendation result either rebuilds the items or, when the item count
 * is unchanged, re-animates the existing items so each swaps in its new forum halfway through.
 * Load state is passed around as a plain int: 1 loading, 2 loaded, 3 for an empty list and 4 for a
 * failed first load.
 */
package com.duowan.bbs.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.AttentionResult;
import com.duowan.bbs.result.RecommendForumResult;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.RecommendForumItemView;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.AccountEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendForumFragment extends BaseFragment implements View.OnClickListener, RecommendForumItemView.OnSelectChangedListener {
    private FrameLayout forumsLayout;
    /**
     * Forum ids the user has picked. onSelectChanged toggles entries, item binding reads it so
     * choices survive a refresh, and a successful follow clears it.
     */
    private ArrayList<Integer> selectedFids = new ArrayList<Integer>();
    private LoadDataStateView loadDataStateView;
    private ProgressDialogFragment progressDialog;
    private View dataView;
    /**
     * Screen density, cached in onCreateView and used to turn the layout's design numbers into
     * pixels.
     */
    private float density;

    public static RecommendForumFragment newInstance() {
        return new RecommendForumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before any item is laid out, because addForumView and the result handler both scale
        // positions by it.
        density = getActivity().getResources().getDisplayMetrics().density;
        View view = inflater.inflate(R2.layout.fragment_recommend_forum, container, false);
        forumsLayout = (FrameLayout) view.findViewById(R2.id.fl_forums);
        view.findViewById(R2.id.btn_recommend).setOnClickListener(this);
        view.findViewById(R2.id.btn_follow).setOnClickListener(this);
        dataView = view.findViewById(R2.id.data_view);
        loadDataStateView = (LoadDataStateView) view.findViewById(R2.id.load_data_state_view);
        // Retry reissues the same request; its result arrives through
        // onEventMainThread(RecommendForumResult), like the first load.
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadRecommendForums();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before the first request so the response event cannot arrive while no
        // handler is listening; the handlers touch views that exist only until onDestroyView.
        EventBus.getDefault().register(this);
        // 1: loading
        updateLoadState(1);
        loadRecommendForums();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void loadRecommendForums() {
        // Returns at once; the response is delivered later to
        // onEventMainThread(RecommendForumResult).
        BbsApi.getRecommendForums();
    }

    /**
     * Puts the item into one of eight hand-placed slots chosen by index; an index outside 0..7
     * keeps zero margins, size 0 and left gravity, which is why the caller caps the count at 8.
     */
    private void addForumView(int index, GetRecommendForumListVar.RecommendForum forum) {
        RecommendForumItemView forumView = new RecommendForumItemView(getActivity());
        forumView.setOnSelectChangedListener(this);
        int left = 0;
        int top = 0;
        int size = 0;
        int right = 0;
        int gravity = Gravity.LEFT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // factor is density/2 capped at 1, so offsets grow with density squared up to density 2
        // and linearly after. Example: at density 1.5, factor 0.75 and slot 0's left margin is
        // (int)(0.75*40*1.5) = 45 px; at density 3, factor 1 and it is 120 px.
        float factor = density / 2 > 1 ? 1 : (density / 2);
        if (index == 0) {
            left = (int) (factor * 40 * density);
            top = (int) (factor * 30 * density);
            size = (int) (factor * 80 * density);
            gravity = Gravity.LEFT;
        } else if (index == 1) {
            top = (int) (factor * 80 * density);
            size = (int) (factor * 50 * density);
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if (index == 2) {
            right = (int) (factor * 40 * density);
            top = (int) (factor * 34 * density);
            size = (int) (factor * 70 * density);
            gravity = Gravity.RIGHT;
        } else if (index == 3) {
            left = (int) (factor * 60 * density);
            top = (int) (factor * 160 * density);
            size = (int) (factor * 50 * density);
            gravity = Gravity.LEFT;
        } else if (index == 4) {
            top = (int) (factor * 194 * density);
            size = (int) (factor * 60 * density);
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if (index == 5) {
            right = (int) (factor * 30 * density);
            top = (int) (factor * 194 * density);
            size = (int) (factor * 80 * density);
            gravity = Gravity.RIGHT;
        } else if (index == 6) {
            left = (int) (factor * 64 * density);
            top = (int) (factor * 270 * density);
            size = (int) (factor * 80 * density);
            gravity = Gravity.LEFT;
        } else if (index == 7) {
            right = (int) (factor * 100 * density);
            top = (int) (factor * 318 * density);
            size = (int) (factor * 50 * density);
            gravity = Gravity.RIGHT;
        }
        lp.gravity = gravity;
        lp.setMargins(left, top, right, 0);
        forumView.setSize(size);
        // The item stays unselectable until animateForumItem binds its forum data.
        forumView.setSelectable(false);
        forumsLayout.addView(forumView, lp);
        // Selection is read from selectedFids, so a rebuilt item shows a forum the user already
        // picked as selected.
        animateForumItem(index, forumView, forum, selectedFids == null ? false : selectedFids.contains(forum.fid), true);
    }

    /**
     * The cast assumes every child of forumsLayout is a RecommendForumItemView, which holds
     * because addForumView is the only code that adds children.
     */
    private void clearSelection() {
        selectedFids.clear();
        int size = forumsLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            RecommendForumItemView forumView = (RecommendForumItemView) forumsLayout.getChildAt(i);
            forumView.setSelected(false);
        }
    }

    /**
     * Starts from the current load state, so a failed refresh after a successful load leaves the
     * shown forums in place.
     */
    public void onEventMainThread(RecommendForumResult result) {
        if (getActivity() == null) return;
        int loadState = loadDataStateView.getLoadDataState();
        if (result.isSuccess()) {
            loadState = 2;
            ArrayList<GetRecommendForumListVar.RecommendForum> list = result.response.Variables.list;
            if (list == null || list.size() <= 0) {
                loadState = 3;
            } else {
                // Same non-zero count means the views are reused: each is re-animated with its new
                // forum. Example: 8 shown and 8 received reuses them; 8 shown and 5 received falls
                // to the rebuild below.
                if (forumsLayout.getChildCount() != 0 && forumsLayout.getChildCount() == list.size()) {
                    int visibleChildCount = forumsLayout.getChildCount();
                    for (int i = 0; i < visibleChildCount && i < list.size(); i++) {
                        GetRecommendForumListVar.RecommendForum forum = list.get(i);
                        RecommendForumItemView forumView = (RecommendForumItemView) forumsLayout.getChildAt(i);
                        boolean selected = selectedFids == null ? false : selectedFids.contains(forum.fid);
                        animateForumItem(i, forumView, list.get(i), selected, false);
                    }
                } else {
                    forumsLayout.removeAllViews();
                    // Capped at 8 because addForumView only defines eight slots.
                    int size = Math.min(8, list.size());
                    for (int i = 0; i < size; i++) {
                        addForumView(i, list.get(i));
                    }
                    float factor = density / 2 > 1 ? 1 : (density / 2);
                    // Gives the frame a height matching the slot layout, e.g. factor 1 at density
                    // 2 gives 1*400*2 = 800 px.
                    forumsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (factor * 400 * density)));
                }
            }
        } else {
            // A failure becomes the error state only while still loading; once content has been
            // shown it stays visible.
            if (loadState == 1) {
                loadState = 4;
            }
        }
        updateLoadState(loadState);
    }

    /**
     * Handles the follow request sent from onClick; the progress dialog shown there is dismissed
     * here whether the request succeeded or failed.
     */
    public void onEventMainThread(AttentionResult result) {
        if (getActivity() == null) return;
        {
            if (progressDialog != null) {
                progressDialog.dismissSafely();
            }
            if (result.isSuccess()) {
                // The host is cast to MainActivity, so this fragment only works inside it.
                clearSelection();
                ((MainActivity) getActivity()).setShowForum(true);
            } else {
                // Prefers the server's message text and falls back to a generic failure string
                // when any part of it is missing.
                if (result.response != null && result.response.Message != null && result.response.Message.messagestr != null) {
                    ToastHelper.makeText(getActivity(), result.response.Message.messagestr, R2.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.makeText(getActivity(), R2.string.attention_failed, R2.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onEventMainThread(AccountEvent event) {
        ((MainActivity) getActivity()).setShowForum(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Asks for another batch; the result goes through the same handler and, with an unchanged
        // count, swaps the forums in place.
        if (id == R2.id.btn_recommend) {
            loadRecommendForums();
        } else if (id == R2.id.btn_follow) {
            // Does nothing with no selection; otherwise the ids are copied into an int[] in the
            // order they were picked.
            if (selectedFids != null && selectedFids.size() > 0) {
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.showDialog(getActivity());
                int[] fids = new int[selectedFids.size()];
                for (int i = 0; i < selectedFids.size(); i++) {
                    fids[i] = selectedFids.get(i);
                }
                BbsApi.addAttention(fids);
            }
        }
    }

    /**
     * Toggles the fid. indexOf plus remove(int) removes the entry at its position; calling remove
     * with the int fid directly would treat it as a position instead of a value.
     */
    @Override
    public void onSelectChanged(int fid) {
        if (selectedFids == null) selectedFids = new ArrayList<Integer>();
        if (selectedFids.contains(fid)) {
            int index = selectedFids.indexOf(fid);
            selectedFids.remove(index);
        } else {
            selectedFids.add(fid);
        }
    }

    /**
     * On API 11 and above, plays scale, alpha and rotation together. Insert pops the item from
     * nothing to 1.2x and back to 1x over 800 ms; a refresh first shrinks it to nothing, then pops
     * it back, over 1000 ms.
     */
    private void animateForumItem(final int i, final RecommendForumItemView forumView, final GetRecommendForumListVar.RecommendForum forum, final boolean selected, boolean insert) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator scaleXAnim = null;
            ObjectAnimator scaleYAnim = null;
            ObjectAnimator alphaAnim = null;
            ObjectAnimator rotationAnim = null;
            if (insert) {
                scaleXAnim = ObjectAnimator.ofFloat(forumView, "scaleX", 0f, 1.2f, 1f);
                scaleYAnim = ObjectAnimator.ofFloat(forumView, "scaleY", 0f, 1.2f, 1f);
                alphaAnim = ObjectAnimator.ofFloat(forumView, "alpha", 0f, 1f, 1f);
                rotationAnim = ObjectAnimator.ofFloat(forumView, "rotation", -30f, 0f, 0f);
            } else {
                scaleXAnim = ObjectAnimator.ofFloat(forumView, "scaleX", 1f, 0f, 1.2f, 1f);
                scaleYAnim = ObjectAnimator.ofFloat(forumView, "scaleY", 1f, 0f, 1.2f, 1f);
                alphaAnim = ObjectAnimator.ofFloat(forumView, "alpha", 1f, 0f, 1f, 1f);
                rotationAnim = ObjectAnimator.ofFloat(forumView, "rotation", 0f, -30f, 0f, 0f);
            }
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(insert ? 800 : 1000);
            // Staggers items by 20 ms each, e.g. index 7 starts 140 ms after index 0.
            animatorSet.setStartDelay(i * 20);
            animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim, rotationAnim);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // bind the new data once the item has shrunk to (almost) nothing
            scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // Data is bound when the item is nearly invisible, so the swap is hidden. On
                    // insert scaleX starts at 0, so this fires on the first update. The listener
                    // then removes itself, so each animation binds only once.
                    if (value <= 0.05) {
                        forumView.setSelectable(true);
                        forumView.bindForum(forum, selected);
                        animation.removeAllUpdateListeners();
                    }
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Only state 2 shows the data view; every other state hides it and leaves LoadDataStateView to
     * show its indicator for that state.
     */
    private void updateLoadState(int state) {
        switch (state) {
            // 2: loaded successfully
            case 2:
                dataView.setVisibility(View.VISIBLE);
                break;
            default:
                dataView.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setLoadState(state);
    }
}
