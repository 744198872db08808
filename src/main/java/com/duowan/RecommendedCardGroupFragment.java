/*
 * Recommends card groups built from the cards the user has checked. loadData reads the checked
 * card ids as a JSON list from preferences. With no ids it shows an overlay for adding cards;
 * otherwise it shows a header with the count and requests groups for those ids. The response
 * arrives on the event bus and becomes a single page of rows. Each row draws the group's cards in
 * a strip, greys out and counts the unchecked ones, shows the average holy water cost and lists
 * expandable card combinations. A CheckedCardChangedEvent runs the same load again.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.ApiRequests;
import com.duowan.api.event.CheckedCardChangedEvent;
import com.duowan.api.event.GetRecommendedGroupEvent;
import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.duowan.login.LoginWebActivity;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RecommendedCardGroupFragment extends RecyclerViewFragment {

    /**
     * Replaced on every loadData by the parsed preference. It is null when the stored text is null
     * or empty, since Gson then returns null, and loadData treats that like an empty list.
     */
    private ArrayList<String> checkedCardIds = new ArrayList<>();

    private ArrayList<GetRecommendedGroupEvent.GroupInfo> groupInfos = new ArrayList<>();

    private TextView cardNumberText;

    private View refreshView;

    public static RecommendedCardGroupFragment newInstance() {
        return new RecommendedCardGroupFragment();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        LayoutInflater.from(getActivity()).inflate(R.layout.recommender_card_group, headerLayout, true);
        headerLayout.findViewById(R.id.my_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardActivity.class);
                startActivity(intent);
            }
        });

        cardNumberText = (TextView) headerLayout.findViewById(R.id.card_number);

        refreshView = headerLayout.findViewById(R.id.card_group_refresh);
        View refreshText = headerLayout.findViewById(R.id.card_group_refresh_text);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setSelected(true);
                // The label stays selected for one second as press feedback, while the groups are
                // requested again with the current ids.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setSelected(false);
                    }
                }, 1000);
                ApiRequests.loadRecommendedGroups(checkedCardIds);
            }
        });
        // The refresh control stays hidden until a group response succeeds.
        refreshView.setVisibility(View.GONE);
    }

    @Override
    public void onAdapterReady() {
        super.onAdapterReady();
        LayoutInflater.from(getActivity()).inflate(R.layout.recommender, overlayLayout, true);
        View addNewCardBtn = overlayLayout.findViewById(R.id.add_new_card_btn);
        addNewCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new CardGroupAdapter();
    }

    @Override
    public void loadData(int nextPage, boolean force) {
        //获取选中的卡牌，根据卡牌获取卡组
        String checkedCards = PrefsHelper.getString("checked_cards");
        checkedCardIds = new Gson().fromJson(checkedCards, new TypeToken<ArrayList<String>>() {
        }.getType());

        // nextPage and force play no part, because all groups come in one request. With no ids the
        // overlay replaces the header and no request is sent.
        if (checkedCardIds == null || checkedCardIds.size() == 0) {
            headerLayout.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            overlayLayout.setVisibility(View.GONE);
            // The count is followed by the Chinese unit for cards, for example 5张 for five ids.
            cardNumberText.setText(checkedCardIds.size() + "张");
            ApiRequests.loadRecommendedGroups(checkedCardIds);
        }
    }

    public void onEventMainThread(CheckedCardChangedEvent event) {
        // A change in the checked cards puts the list back to state 1 and reloads from page 1 with
        // the new selection.
        setState(1);
        loadData(1, false);
    }

    public void onEventMainThread(GetRecommendedGroupEvent event) {
        if (getActivity() == null) return;
        if (event.isSuccess()) {
            refreshView.setVisibility(View.VISIBLE);
            // Success and failure both report page 1 with no more pages, so the groups always fill
            // a single page.
            groupInfos = event.rsp.data;
            onDataLoaded(true, groupInfos, false, 1, 1);
        } else {
            refreshView.setVisibility(View.GONE);
            // A failure is passed on like an empty success with no items, and it hides the refresh
            // control.
            onDataLoaded(true, null, false, 1, 1);
        }
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 6 dp at density
        // 2.625 is 15.75, plus 0.5 is 16.25, which casts to 16.
        return (int) (dp * density + 0.5f);
    }


    public static class CardGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupName;
        public TextView notFulfilNumber;
        public TextView fighting;
        public LinearLayout cardsContainer;
        public TextView holywater;
        public TextView phase;
        public TextView cup;
        public LinearLayout combinationItem;
        public LinearLayout combinationList;
        public TextView intro;
        public FrameLayout expandButton;
        public TextView expandText;
        public TextView checkMoreButton;

        public CardGroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.card_group_name);
            notFulfilNumber = (TextView) itemView.findViewById(R.id.not_fullfil_number);
            fighting = (TextView) itemView.findViewById(R.id.card_fighting);
            cardsContainer = (LinearLayout) itemView.findViewById(R.id.item_group_cards);
            holywater = (TextView) itemView.findViewById(R.id.holywater);
            phase = (TextView) itemView.findViewById(R.id.phase);
            cup = (TextView) itemView.findViewById(R.id.cup);
            combinationItem = (LinearLayout) itemView.findViewById(R.id.card_group_combination_item);
            combinationList = (LinearLayout) itemView.findViewById(R.id.card_group_combination_list);
            intro = (TextView) itemView.findViewById(R.id.card_group_intro);
            expandButton = (FrameLayout) itemView.findViewById(R.id.expand_btn);
            expandText = (TextView) itemView.findViewById(R.id.expand_text);
            checkMoreButton = (TextView) itemView.findViewById(R.id.card_group_combination_check_more);
        }
    }

    class CardGroupAdapter extends LoadMoreAdapter<GetRecommendedGroupEvent.GroupInfo, CardGroupViewHolder> {

        public CardGroupAdapter() {
            super(R.layout.recommender_card_group_list_item, CardGroupViewHolder.class);
        }

        @Override
        public void bindItem(final CardGroupViewHolder viewHolder, final GetRecommendedGroupEvent.GroupInfo item, int position) {
            ArrayList<GetRecommendedGroupEvent.CardInfo> cards = item.cards;
            //调整卡牌图片宽度计算
            int itemWidth = (getResources().getDisplayMetrics().widthPixels - dpToPx(getContext(), 62)) / 8;
            // Eight cards share the screen width less 62 dp, and the height keeps a 179 by 217
            // shape in integer arithmetic. On a 1080 pixel screen at density 3, 62 dp is 186, so
            // the width is 894 / 8 = 111 and the height is 111 * 217 / 179 = 134.
            int itemHeight = itemWidth * 217 / 179;
            int margin = dpToPx(getContext(), 6);
            // Holders are recycled, so the previous item's card views are removed before this
            // item's are added; the combination list is cleared the same way below.
            viewHolder.cardsContainer.removeAllViews();
            float totalHolywater = 0;
            int missingCount = 0;
            for (int i = 0; i < cards.size(); i++) {
                SimpleDraweeView cardView = new SimpleDraweeView(getContext());
                cardView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                params.setMargins(0, 0, margin, 0);
                cardView.setLayoutParams(params);
                cardView.setImageURI(cards.get(i).image);

                //根据是否存在已选择列表当中，设置灰色图片
                if (!checkedCardIds.contains(cards.get(i).card_id)) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);//饱和度设为0即灰色
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    cardView.setColorFilter(filter);
                    // Each unchecked card adds to missingCount, which is shown below as the number
                    // of missing cards.
                    missingCount++;
                }
                viewHolder.cardsContainer.addView(cardView);
                // A holywater value that is not a number makes parseFloat throw
                // NumberFormatException, which ends the bind.
                totalHolywater += Float.parseFloat(cards.get(i).holywater);
            }
            viewHolder.combinationList.removeAllViews();

            ArrayList<GetRecommendedGroupEvent.Combination> combinations = item.combination;
            // Each combination box is half of the screen width less 25 dp. On 1080 pixels at
            // density 3 that is (1080 - 75) / 2 = 502.
            int combinationItemWidth = (getResources().getDisplayMetrics().widthPixels - dpToPx(getContext(), 25)) / 2;

            if (combinations != null && combinations.size() > 0) {
                viewHolder.combinationList.removeAllViews();

                for (int p = 0; p < combinations.size(); p++) {
                    GetRecommendedGroupEvent.Combination combination = combinations.get(p);
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.recommender_card_group_combination_item, null);
                    LinearLayout combinationItem = (LinearLayout) convertView.findViewById(R.id.card_group_combination_container);
                    // The params are created with the card width, but the width is then
                    // overwritten with combinationItemWidth.
                    LinearLayout.LayoutParams combinationItemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    combinationItemParams.width = combinationItemWidth;
                    combinationItemParams.setMargins(0, 0, margin, 0);
                    combinationItem.setLayoutParams(combinationItemParams);
                    TextView combinationName = (TextView) convertView.findViewById(R.id.card_group_combination_name);
                    combinationName.setText(combination.combination_name);
                    TextView listIntro = (TextView) convertView.findViewById(R.id.card_group_combination_intro);
                    listIntro.setText(combination.combination_intro);
                    LinearLayout imgList = (LinearLayout) convertView.findViewById(R.id.card_group_combination_img_list);
                    imgList.removeAllViews();
                    for (int i = 0; i < combination.combination_cards.size(); i++) {
                        SimpleDraweeView cardView = new SimpleDraweeView(getContext());
                        cardView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                        // The last card of a combination gets no right margin, unlike the main
                        // strip, where every card has one.
                        if (i < combination.combination_cards.size() - 1) {
                            params.setMargins(0, 0, margin, 0);
                        }

                        cardView.setLayoutParams(params);
                        cardView.setImageURI(combination.combination_cards.get(i).image);
                        imgList.addView(cardView);
                    }
                    viewHolder.combinationList.addView(convertView);
                }
            }
            // The holy water shown is the mean over the group's cards, as a float. For example,
            // eight cards totalling 30 give 3.75.
            float combinationHolywater = totalHolywater / cards.size();

            viewHolder.groupName.setText(item.group_name);
            // A fighting value of "0" hides the combat power label. Any other string is shown
            // after its Chinese prefix.
            if (item.fighting.equals("0")) {
                viewHolder.fighting.setVisibility(View.GONE);
            } else {
                viewHolder.fighting.setVisibility(View.VISIBLE);
                viewHolder.fighting.setText("战斗力：" + item.fighting);
            }

            viewHolder.holywater.setText("圣水：" + combinationHolywater);
            viewHolder.cup.setText("杯段：" + item.cup);
            viewHolder.phase.setText("阶段：" + item.phase);
            viewHolder.intro.setText(item.intro);

            // The expand button appears only when the group has an intro.
            if (!TextUtils.isEmpty(item.intro)) {
                viewHolder.expandButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.expandButton.setVisibility(View.GONE);
            }

            if (missingCount != 0) {
                viewHolder.notFulfilNumber.setVisibility(View.VISIBLE);
                viewHolder.notFulfilNumber.setText("缺少" + missingCount + "张卡牌");
            } else {
                viewHolder.notFulfilNumber.setVisibility(View.GONE);
            }

            // The expanded state is reset on every bind, because a recycled holder would otherwise
            // keep the previous row open. The label therefore always starts as the expand text.
            viewHolder.combinationItem.setVisibility(View.GONE);
            viewHolder.expandButton.setSelected(false);
            viewHolder.expandText.setText(viewHolder.expandButton.isSelected() ? "收起" : "展开");
            viewHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the selection, shows or hides the combinations, and switches
                    // the label between collapse and expand to match.
                    v.setSelected(!v.isSelected());
                    viewHolder.combinationItem.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
                    viewHolder.expandText.setText(v.isSelected() ? "收起" : "展开");
                }
            });
            viewHolder.checkMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginWebActivity.start(getActivity(), item.detail_url.replace("com", "cn"), null);
                }
            });
        }
    }


}
