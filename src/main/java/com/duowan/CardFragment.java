/*
 * Shows the card list as a six-column grid, with a header of phase chips and a check-all button
 * and a footer with generate and reset buttons, and lets the user mark cards. The server list
 * arrives as a GetCardListEvent. renderCards groups card IDs by phase and builds the chips, and
 * the adapter draws a checkmark for each ID in checkedCardIds. Chips, check-all and reset rewrite
 * checkedCardIds, checkedPhase and checkAll together, while tapping a card toggles only its own
 * ID. The selection is read from preferences before the first render and is written back only when
 * generate runs with at least eight cards.
 */
package com.duowan;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.api.ApiRequests;
import com.duowan.api.event.CheckedCardChangedEvent;
import com.duowan.api.event.GetCardListEvent;
import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.duowan.view.FlowLayout;
import com.duowan.view.PopupDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardFragment extends RecyclerViewFragment {

    /**
     * Preference keys for the check-all flag and the highest checked phase. The checked ID list
     * uses the literal key "checked_cards" in restoreState and saveCheckedCards.
     */
    private final String checkAllKey = "check_all";
    private final String checkedPhaseKey = "checked_phase";
    /**
     * Grid column count. CardViewHolder divides the screen width by the same 6 when sizing images.
     */
    private final int spanCount = 6;
    private ArrayList<String> allCardIds = new ArrayList<>();
    private ArrayList<String> phases = new ArrayList<>();
    private ArrayList<String> checkedCardIds = new ArrayList<>();
    /**
     * Card IDs keyed by phase string, after phase "0" is folded into "1". selectPhase joins these
     * lists for every phase up to the chosen one.
     */
    private Map<String, ArrayList<String>> cardIdsByPhase = new HashMap<>();

    private FlowLayout phaseView;
    private View checkAllButton;
    private View generateButton;
    private View resetButton;

    /**
     * Highest phase counted as checked, as a numeric string; "0" means none. It stays null until
     * restoreState runs, and renderCards parses it, so the restore must come before the first
     * render.
     */
    private String checkedPhase;
    /**
     * True when every card is checked; mirrored by the selected state of checkAllButton.
     */
    private boolean checkAll;

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Header and footer content is inflated into containers supplied by the superclass, so
        // header lookups go through headerLayout and not the fragment view.
        LayoutInflater.from(getActivity()).inflate(R.layout.card_list_header_view, headerLayout, true);
        phaseView = (FlowLayout) headerLayout.findViewById(R.id.phase_view);
        checkAllButton = headerLayout.findViewById(R.id.check_all_cards_btn);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the button's selected state and applies it: selecting checks every card
                // and chip, and deselecting clears them.
                boolean select = false;
                if (!view.isSelected()) {
                    select = true;
                }
                view.setSelected(select);
                setCheckAll(select);
            }
        });
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        LayoutInflater.from(getActivity()).inflate(R.layout.card_list_footer_view, footerLayout, true);
        generateButton = footerLayout.findViewById(R.id.generate_card_group);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least eight checked IDs are required. Only then are the flag, the list and
                // the phase saved, CheckedCardChangedEvent posted, and the activity closed.
                if (checkedCardIds != null && checkedCardIds.size() >= 8) {
                    saveCheckAll();
                    saveCheckedCards();
                    EventBus.getDefault().post(new CheckedCardChangedEvent());
                    getActivity().finish();
                } else {
                    // With fewer than eight, a popup with empty callbacks only tells the user, and
                    // nothing is saved.
                    PopupDialog dialog = new PopupDialog(getActivity());
                    dialog.setCallback(new PopupDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.setTitle(null).setMessage("你选择的卡牌太少，暂无合适的推荐卡组").show(
                            getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                    );
                }
            }
        });
        resetButton = footerLayout.findViewById(R.id.reset_card_group);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Phase "0" selects no chip. Because renderCards never stores a "0" key, it also
                // leaves checkedCardIds empty.
                selectPhase("0"); // 0阶
            }

        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The saved selection is restored before the superclass handler runs, so checkedPhase is
        // set before any list is rendered. The grid gets a 5dp right padding, e.g. 15px at density
        // 3.
        adapter.setFooterEnabled(false);
        recyclerView.setPadding(0, 0,  (int) (5 * getResources().getDisplayMetrics().density), 0);
        setRefreshEnabled(false);

        restoreState();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), spanCount);
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new CardAdapter();
    }

    @Override
    public void loadData(int page, boolean refresh) {
        // Page and refresh are ignored. The whole list is requested, and the result comes back
        // through onEventMainThread.
        ApiRequests.loadCardList();
    }

    private void renderCards(ArrayList<GetCardListEvent.CardInfo> data) {
        // Rebuilds the ID list, the phase order and the chips from scratch on each call.
        allCardIds.clear();
        phases.clear();
        phaseView.removeAllViews();

        for (GetCardListEvent.CardInfo cardInfo : data) {
            allCardIds.add(cardInfo.card_id);
            // Phase "0" cards are grouped with phase "1", so no chip and no map key "0" is ever
            // created.
            if (cardInfo.phase.equals("0")) {
                cardInfo.phase = "1";
            }
            // phases keeps first-seen order, which fixes the chip order and which entry
            // setCheckAll treats as the last.
            if (!phases.contains(cardInfo.phase)) {
                phases.add(cardInfo.phase);
            }
            if (cardIdsByPhase.containsKey(cardInfo.phase)) {
                ArrayList<String> cardIds = cardIdsByPhase.get(cardInfo.phase);
                cardIds.add(cardInfo.card_id);
                cardIdsByPhase.put(cardInfo.phase, cardIds);
            } else {
                ArrayList<String> cardIds = new ArrayList<>();
                cardIds.add(cardInfo.card_id);
                cardIdsByPhase.put(cardInfo.phase, cardIds);
            }
        }

        float density = getResources().getDisplayMetrics().density;
        // Chip width is a quarter of the screen less 35dp. At 1080px and density 3 that is (1080 -
        // 105) / 4 = 243px, with a 15px right and bottom margin.
        int phaseItemWidth = (int) ((getResources().getDisplayMetrics().widthPixels - 35 * density) / 4);
        int phaseItemHeight = (int) (28 * density);
        int margin = (int) (5 * density);
        for (final String phase : phases) {
            TextView phaseItem = new TextView(getContext());
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(phaseItemWidth, phaseItemHeight);
            layoutParams.setMargins(0, 0, margin, margin);
            phaseItem.setTextColor(getResources().getColorStateList(R.color.recommender_card_phase));
            phaseItem.setBackgroundResource(R.drawable.recommander_card_phase_btn_shape);
            phaseItem.setLayoutParams(layoutParams);
            phaseItem.setGravity(Gravity.CENTER);
            phaseItem.setTextSize(14);
            phaseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the chip that is already the checked phase does nothing.
                    if (!checkedPhase.equals(phase)) {
                        selectPhase(phase);
                    }
                }
            });
            // The phase "8" chip is labeled as covering 8 and 9; other chips show their number
            // with the phase suffix.
            phaseItem.setText(phase.equals("8") ? "8/9阶" : phase + "阶");
            // A chip is highlighted when its phase is at or below checkedPhase; with checkedPhase
            // "2", chips 1 and 2 light up.
            phaseItem.setSelected(Integer.parseInt(phase) <= Integer.parseInt(checkedPhase));
            phaseView.addView(phaseItem);
        }
        checkAllButton.setSelected(checkAll);
    }

    /**
     * Checking copies every card ID and sets checkedPhase to the last entry of phases, which needs
     * at least one phase. Unchecking empties the list and resets checkedPhase to "0". All chips
     * follow the same state.
     */
    private void setCheckAll(boolean check) {
        checkAll = check;
        int childCount = phaseView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            phaseView.getChildAt(i).setSelected(check);
        }
        checkedCardIds.clear();
        if (check) {
            checkedCardIds.addAll(allCardIds);
            checkedPhase = phases.get(phases.size() - 1);
        } else {
            checkedPhase = "0";
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the cards of every phase up to and including the target as checked. checkAll turns on
     * once the target reaches the number of phases: with phases 1, 2, 3, selecting "3" sets it and
     * selecting "2" clears it.
     */
    private void selectPhase(String phase) {
        int targetPhase = Integer.parseInt(phase);
        if (targetPhase < phases.size()) {
            checkAll = false;
        } else {
            checkAll = true;
        }
        checkAllButton.setSelected(checkAll);
        checkedPhase = phase;

        // Chip i is treated as phase i + 1, so the highlighting matches only when phases arrived
        // as 1, 2, 3 and so on in order. Selecting "2" lights the first two chips.
        int childCount = phaseView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            phaseView.getChildAt(i).setSelected(i < targetPhase);
        }
        checkedCardIds.clear();
        // The ID list is built from cardIdsByPhase by comparing each key numerically to the
        // target, not from chip order.
        for (String cardPhase : cardIdsByPhase.keySet()) {
            if (Integer.parseInt(cardPhase) <= Integer.parseInt(checkedPhase)) {
                checkedCardIds.addAll(cardIdsByPhase.get(cardPhase));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void restoreState() {
        // If no list was saved, the existing empty list is kept; checkedPhase defaults to "0" and
        // checkAll to false.
        String checkedCardsJson = PrefsHelper.getString("checked_cards");
        checkedPhase = PrefsHelper.getString(checkedPhaseKey, "0");
        checkAll = PrefsHelper.getBoolean(checkAllKey, false);
        if (!TextUtils.isEmpty(checkedCardsJson)) {
            checkedCardIds = new Gson().fromJson(checkedCardsJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    private void saveCheckedCards() {
        // Stores the checked IDs as a Gson JSON array of strings, which restoreState reads back
        // with the matching TypeToken type.
        String json = new Gson().toJson(checkedCardIds);
        PrefsHelper.putString("checked_cards", json);
        PrefsHelper.putString(checkedPhaseKey, checkedPhase);
    }

    private void saveCheckAll() {
        PrefsHelper.putBoolean(checkAllKey, checkAll);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cardImage;
        public ImageView checkedIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.cardImage = (SimpleDraweeView) itemView.findViewById(R.id.card_img);
            float density = itemView.getResources().getDisplayMetrics().density;
            // Fits six images per row across the screen less 95dp, at a 179:217 ratio. At 1080px
            // and density 3 the width is (1080 - 285) / 6 = 132px and the height is 132 * 217 /
            // 179 = 160px.
            int width = (int) ((itemView.getResources().getDisplayMetrics().widthPixels - 95 * density) / 6.0f);
            int height = width * 217 / 179;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.cardImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            this.cardImage.setLayoutParams(layoutParams);
            this.checkedIcon = (ImageView) itemView.findViewById(R.id.card_checked);
        }
    }

    class CardAdapter extends LoadMoreAdapter<GetCardListEvent.CardInfo, CardViewHolder> {

        public CardAdapter() {
            super(R.layout.recommender_card_item, CardViewHolder.class);
        }

        @Override
        public void bindItem(final CardViewHolder holder, final GetCardListEvent.CardInfo item, int position) {
            // The checkmark is reset from checkedCardIds on every bind, because a recycled holder
            // may still show another card's state.
            holder.cardImage.setTag(item);
            if (checkedCardIds.contains(item.card_id)) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
            holder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap uses the icon's visibility as the current state and updates
                    // checkedCardIds to match, without touching checkedPhase or checkAll.
                    if (holder.checkedIcon.getVisibility() == View.VISIBLE) {
                        holder.checkedIcon.setVisibility(View.GONE);
                        checkedCardIds.remove(item.card_id);
                    } else {
                        holder.checkedIcon.setVisibility(View.VISIBLE);
                        checkedCardIds.add(item.card_id);
                    }
                }
            });
            holder.cardImage.setImageURI(item.image);
        }
    }

    /**
     * EventBus delivers card list results here on the main thread. The method returns if the
     * fragment is detached. On success with data it shows the header and footer and renders the
     * chips before passing the list to onDataLoaded; otherwise it hides them.
     */
    public void onEventMainThread(GetCardListEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event.isSuccess()) {
            ArrayList<GetCardListEvent.CardInfo> data = new ArrayList<>();
            if (event.rsp.data.size() > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                data = event.rsp.data;
                renderCards(data);
            } else {
                headerLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
            }
            onDataLoaded(true, data, false, 1, 1);
        } else {
            headerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }

    }
}
