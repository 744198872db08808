/*
 * Lets the user pick cards, grouped by phase, and asks for a recommended card group built from the
 * picked ones. Card data comes from the tmp_storage preferences when it is cached, and otherwise
 * from ApiService.requestCardList. showCards turns that data into the phase and card lists behind
 * two grids. The checked card and phase ID lists hold the selection; the click handlers change
 * them and saveCheckedIds writes them back, where MainActivity reads checkedCardIdList. A group
 * request needs at least eight checked cards, and a non-empty result is stored before the activity
 * finishes.
 */
package com.duowan.dwcr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.a.b.g_2;
import com.duowan.dwcr.R;
import com.duowan.dwcr.api.ApiService;
import com.duowan.dwcr.api.event.CardListEvent;
import com.duowan.dwcr.api.event.GroupEvent;
import com.duowan.dwcr.api.comm.GetCardListRsp;
import com.duowan.dwcr.api.comm.GetRecommendedGroupRsp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Converts dp to pixels by scaling with the screen density and rounding to the nearest
     * integer. At density 1.5, 5 dp gives 7.5 + 0.5 = 8 px. The spacing of the phase grid uses it.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    private TextView backButton;
    private TextView titleView;
    RecyclerView phaseList;
    private RecyclerView cardList;
    TextView checkAllButton;
    private FrameLayout generateGroupButton;
    private FrameLayout resetGroupButton;
    private FrameLayout recommendLoading;
    private LinearLayout cardContainer;
    private FrameLayout offlineView;
    private ImageView offlineImage;
    private ProgressBar offlineLoading;
    g_2 imageLoader;
    PhaseAdapter phaseAdapter;
    CardAdapter cardAdapter;
    /**
     * Phase IDs in display order. showCards rebuilds this list from the cards and drops phase "0".
     */
    ArrayList<String> phaseIds = new ArrayList<String>();
    /**
     * Maps each phase ID to its cards. Every showCards call replaces the map, with the cards of
     * phase "0" folded under "1".
     */
    Map<String,ArrayList<GetCardListRsp.CardInfo>> cardsByPhase = new HashMap<String, ArrayList<GetCardListRsp.CardInfo>>();
    private ArrayList<GetCardListRsp.CardInfo> cards = new ArrayList<GetCardListRsp.CardInfo>();
    /**
     * IDs of all loaded cards, in load order. Selecting all copies them into checkedCardIds.
     */
    private ArrayList<String> cardIds = new ArrayList<String>();
    /**
     * The current selection. saveCheckedIds persists both lists, and initData restores them only
     * when both stored strings are non-empty.
     */
    ArrayList<String> checkedCardIds = new ArrayList<String>();
    ArrayList<String> checkedPhaseIds = new ArrayList<String>();
    private com.google.a.j gson = new com.google.a.j();
    private boolean generating = false;
    /**
     * Built in onCreate, shown when fewer than eight cards are checked, and dismissed in
     * onDestroy.
     */
    AlertDialog tooFewCardsDialog = null;
    Handler handler = new CardHandler(this);
    /**
     * Mirrors the stored hasData flag, which each group result sets.
     */
    private boolean hasData;
    /**
     * Stores the recommended groups in string form under cardGroupInfoList. Passing null stores an
     * empty string, which the check-all and reset handlers use to drop a previous recommendation.
     */
    private void saveCardGroup(ArrayList<GetRecommendedGroupRsp.GroupInfo> data) {
        ArrayList<GetRecommendedGroupRsp.GroupInfo> cardGroupsInfo = data;
        gson.a(cardGroupsInfo);
        String cardGroupInfoListJsonStr = cardGroupsInfo == null ? "" : gson.a(cardGroupsInfo);
        SharedPreferences prefs = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        prefs.edit().putString("cardGroupInfoList", cardGroupInfoListJsonStr).apply();
    }

    /**
     * Rebuilds cardIds, phaseIds and cardsByPhase from the given list and binds both grids. It
     * then caches cards and phaseIds in tmp_storage so initData can restore them without a
     * request. phaseIds keeps the order in which phases are first seen, and cardIds keeps input
     * order.
     */
    private void showCards(ArrayList<GetCardListRsp.CardInfo> cards) {
        
        cardIds.clear();
        phaseIds.clear();
        cardsByPhase = new HashMap<String, ArrayList<GetCardListRsp.CardInfo>>();
        ArrayList<GetCardListRsp.CardInfo> phaseCards = new ArrayList<GetCardListRsp.CardInfo>();
        // Example: cards c1..c4 with phases 1, 0, 2, 0 give phaseIds [1, 0, 2] and cardsByPhase
        // 1→[c1], 0→[c2, c4], 2→[c3]. Both branches either append to an existing list or start a
        // new one.
        for(int i=0;i<cards.size();i++){
            GetCardListRsp.CardInfo cardInfo = cards.get(i);
            cardIds.add(cardInfo.card_id);
            if(!phaseIds.contains(cardInfo.phase)){
                phaseIds.add(cardInfo.phase);
                if(cardsByPhase.containsKey(cardInfo.phase)){
                    phaseCards = cardsByPhase.get(cardInfo.phase);
                    phaseCards.add(cardInfo);
                    cardsByPhase.put(cardInfo.phase,phaseCards);
                }else{
                    phaseCards = new ArrayList<GetCardListRsp.CardInfo>();
                    phaseCards.add(cardInfo);
                    cardsByPhase.put(cardInfo.phase,phaseCards);
                }
            }else{
                if(cardsByPhase.containsKey(cardInfo.phase)){
                    phaseCards = cardsByPhase.get(cardInfo.phase);
                    phaseCards.add(cardInfo);
                    cardsByPhase.put(cardInfo.phase,phaseCards);
                }else{
                    phaseCards = new ArrayList<GetCardListRsp.CardInfo>();
                    phaseCards.add(cardInfo);
                    cardsByPhase.put(cardInfo.phase,phaseCards);
                }
            }
        }
        // Phase "0" gets no entry of its own. Its cards move under key "1", ahead of any phase-1
        // cards, so the example ends with phaseIds [1, 2] and 1→[c2, c4, c1].
        if(phaseIds.contains("0")){
            phaseIds.remove("0");
            ArrayList<GetCardListRsp.CardInfo> downCards = cardsByPhase.get("0");
            cardsByPhase.remove("0");
            ArrayList<GetCardListRsp.CardInfo> upCards = cardsByPhase.get("1");
            if(upCards!=null){
                downCards.addAll(upCards);
            }
            cardsByPhase.remove("1");
            cardsByPhase.put("1",downCards);
        }
        // The adapters and grid layouts are created only on the first call, and phaseIds is sorted
        // only here. Later calls swap new data into the same adapters, call c() on them, and keep
        // phaseIds in first-seen order.
        if(phaseAdapter==null){
            Collections.sort(phaseIds);
            // The comparator sort decides the final order. Collections.sort is stable, so phases
            // the comparator treats as equal keep the natural string order from the first sort.
            Collections.sort(phaseIds,new PhaseComparator(this));
            phaseAdapter = new PhaseAdapter(this,phaseIds);
            cardAdapter = new CardAdapter(this,cards);
            // Phases are laid out four per row and cards six per row. Only the phase grid also
            // gets a CardSpacingDecoration built with 5 dp in pixels.
            phaseList.a(new GridLayoutManager(getBaseContext(),4));
            phaseList.a(new CardSpacingDecoration(this,dp2px(getBaseContext(), 5)));
            cardList.a(new GridLayoutManager(getBaseContext(), 6));
        }else{
            phaseAdapter.setPhaseIds(phaseIds);
            phaseAdapter.c();
            cardAdapter.setCards(cards);
            cardAdapter.c();
        }
        phaseList.a(phaseAdapter);
        cardList.a(cardAdapter);
        // initData checks this cache on the next launch. MainActivity blanks these two keys on
        // first run or after a version change, which forces a fresh request.
        String allCardInfoJsonStr = gson.a(cards);
        String phaseIdListJsonStr = gson.a(phaseIds);
        SharedPreferences prefs = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        prefs.edit().putString("allCardInfo", allCardInfoJsonStr).apply();
        prefs.edit().putString("phaseIdList", phaseIdListJsonStr).apply();
    }
    /**
     * Records whether the last group request ended with a stored recommendation.
     */
    private void saveHasData(boolean flag){
        SharedPreferences preferences = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hasData", flag).apply();
    }
    /**
     * Persists the state of the check-all button, which initData reads back into the button.
     */
    final void saveChecked(boolean checked) {
        SharedPreferences preferences = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("checked",checked).apply();
    }

    /**
     * Must run before initData, which attaches listeners to these views. Only the offline view
     * gets its click listener here.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (TextView) findViewById(R.id.back);
        titleView.setText("推荐器");
        phaseList = (RecyclerView) findViewById(R.id.phase_list);
        cardList = (RecyclerView) findViewById(R.id.card_list);
        checkAllButton = (TextView) findViewById(R.id.check_all_cards_btn);
        generateGroupButton = (FrameLayout) findViewById(R.id.generate_card_group);
        resetGroupButton = (FrameLayout) findViewById(R.id.reset_card_group);
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        offlineView = (FrameLayout) findViewById(R.id.offline);
        offlineImage = (ImageView) findViewById(R.id.offlineImg);
        offlineLoading = (ProgressBar) findViewById(R.id.offlineLoading);
        offlineView.setOnClickListener(this);
        recommendLoading = (FrameLayout) findViewById(R.id.card_get_recommend_loading);
    }
    private void showContent(){
        offlineView.setVisibility(View.GONE);
        cardContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Writes both checked lists. MainActivity picks CardGroupFragment for its recommendation tab
     * when the stored checkedCardIdList is non-empty.
     */
    final void saveCheckedIds(){
        String checkedCardIdsJsonStr = gson.a(checkedCardIds);
        String checkedPhaseIdsJsonStr = gson.a(checkedPhaseIds);
        SharedPreferences prefs = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        prefs.edit().putString("checkedCardIdList", checkedCardIdsJsonStr).apply();
        prefs.edit().putString("checkedPhaseIdList", checkedPhaseIdsJsonStr).apply();
    }

    /**
     * Restores cached cards and the selection when both the card string and the phase string are
     * stored. Otherwise it requests the card list and waits for its event.
     */
    public void initData() {

        (backButton).setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        generateGroupButton.setOnClickListener(this);
        resetGroupButton.setOnClickListener(this);
        generateGroupButton.setOnClickListener(this);//生成卡组
        imageLoader = g_2.a();
        SharedPreferences preferences = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        String allCardInfoJsonStr = preferences.getString("allCardInfo", "");
        String phaseIdListJsonStr = preferences.getString("phaseIdList", "");
        // The check-all state is restored even when no cards are cached.
        checkAllButton.setSelected(preferences.getBoolean("checked",false));
        if (allCardInfoJsonStr.length() > 0 && phaseIdListJsonStr.length() > 0) {
            cards = gson.a(allCardInfoJsonStr, new CardListType(this).b());
            phaseIds = gson.a(phaseIdListJsonStr, new PhaseListType(this).b());
            String checkedCardIdListJsonStr = preferences.getString("checkedCardIdList", "");
            String checkedPhaseIdListJsonStr = preferences.getString("checkedPhaseIdList", "");
            // The checked lists are restored as a pair; if either stored string is empty, both
            // stay empty.
            if (checkedCardIdListJsonStr.length() > 0 && checkedPhaseIdListJsonStr.length() > 0) {
                checkedCardIds = gson.a(checkedCardIdListJsonStr, new CheckedCardListType(this).b());
                checkedPhaseIds = gson.a(checkedPhaseIdListJsonStr, new CheckedPhaseListType(this).b());
            }
            showContent();
            showCards(cards);
        }else{
            ApiService.requestCardList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            // On success, showContent later hides the whole offline view; on a failure with an
            // error, the image returns in place of the progress bar.
            case R.id.offline:{
                //切换成loading
                offlineImage.setVisibility(View.GONE);
                offlineLoading.setVisibility(View.VISIBLE);
                ApiService.requestCardList();
                break;
            }
            case R.id.check_all_cards_btn: {
                // Toggles select-all. Deselecting clears both lists and, once the adapters exist,
                // persists the empty selection. Selecting fills the lists with every card and
                // phase ID, but only when cards are loaded.
                if(checkAllButton.isSelected()){
                    checkAllButton.setSelected(false);
                    //全选取消
                    checkedCardIds.clear();
                    checkedPhaseIds.clear();
                    if(cardAdapter!=null){
                        saveChecked(false);
                        saveCheckedIds();
                        cardAdapter.c();
                        phaseAdapter.c();
                        // Only phase rows currently attached to phaseList as children are reached
                        // by this loop.
                        for(int i=0;i<phaseList.getChildCount();i++){
                            View itemView = phaseList.getChildAt(i);
                            FrameLayout phaseBtn = (FrameLayout) itemView.findViewById(R.id.phase_btn);
                            phaseBtn.setSelected(false);
                        }
                    }
                }else{
                    checkAllButton.setSelected(true);
                    //全选
                    checkedCardIds.clear();
                    checkedPhaseIds.clear();
                    if(cardIds.size()!=0&&cards.size()!=0&&cardAdapter!=null){
                        checkedCardIds.addAll(cardIds);
                        checkedPhaseIds.addAll(phaseIds);
                        for(int i=0;i<phaseList.getChildCount();i++){
                            View itemView = phaseList.getChildAt(i);
                            FrameLayout phaseBtn = (FrameLayout) itemView.findViewById(R.id.phase_btn);
                            phaseBtn.setSelected(true);
                        }
                        saveCheckedIds();
                        saveChecked(true);
                        cardAdapter.setCards(cards);
                        cardAdapter.c();
                    }
                }
                saveCardGroup(null);//将推荐的卡牌组信息清空
                break;
            }
            case R.id.generate_card_group: {
                // The selection is persisted before the size check, so it is saved even when no
                // request is sent.
                saveCheckedIds();
                com.c.a.a.a_2.a().b(0L, "recommender_generate_card_group");
                // Eight is the minimum. With 7 checked cards, only the no-group event name is
                // reported and tooFewCardsDialog appears. With 8 or more, the loading overlay
                // shows and requestGroup gets the checked IDs.
                if(checkedCardIds.size()< 8){
                    com.c.a.a.a_2.a().b(0L, "recommender_no_card_group");

                    if (tooFewCardsDialog!=null) {
                        tooFewCardsDialog.show();
                    }
                }else{
                    generating = true;
                    recommendLoading.setVisibility(View.VISIBLE);
                    ApiService.requestGroup(checkedCardIds);
                }
                break;
            }
            // Reset clears the selection, the stored recommendation and the check-all state, and
            // saves the empty lists. It then reloads the card list through ApiService rather than
            // from the cache.
            case R.id.reset_card_group: {
                for(int i=0;i<phaseList.getChildCount();i++){
                    View itemView = phaseList.getChildAt(i);
                    FrameLayout phaseBtn = (FrameLayout) itemView.findViewById(R.id.phase_btn);
                    phaseBtn.setSelected(false);
                }
                checkedCardIds.clear();
                checkedPhaseIds.clear();
                saveCardGroup(null);//将推荐的卡牌组信息清空
                saveChecked(false);
                checkAllButton.setSelected(false);
                saveCheckedIds();
                ApiService.requestCardList();
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommander_card);
        // The a(this) call here pairs with the b(this) call in onDestroy. The two
        // onEventMainThread methods below take the card-list and group events.
        a.a.a.c.a().a(this);
        imageLoader = g_2.a();
        // The dialog is built before initData so that a later generate click can show it.
        tooFewCardsDialog = new AlertDialog.Builder(CardActivity.this)
                .setMessage("你选择的卡牌太少，暂无合适的推荐卡组")
                .setPositiveButton("确定",null)
                .create();
        // initViews has to come first because initData uses the views it looks up.
        initViews();
        initData();
    }

    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismissed here so the dialog is not left showing once the activity is destroyed.
        if (tooFewCardsDialog!=null) {
            tooFewCardsDialog.dismiss();
        }
        a.a.a.c.a().b(this);
    }

    /**
     * A failure that carries an error switches to the offline view with its retry image. Any
     * response with at least one card shows the content and passes the cards to showCards. A
     * failed event without an error, or an empty list, leaves the screen unchanged.
     */
    public void onEventMainThread(CardListEvent event){
        if(!event.isSuccess()&&event.error!=null){
            offlineView.setVisibility(View.VISIBLE);
            offlineImage.setVisibility(View.VISIBLE);
            offlineLoading.setVisibility(View.GONE);
            cardContainer.setVisibility(View.GONE);
        }
        if(null!=event.response&&null!=event.response.data&&event.response.data.size()>0){
            showContent();
            cards = event.response.data;
            showCards(cards);
        }
    }

    /**
     * Every outcome hides the loading overlay. A null response starts ClearCacheRunnable, and a
     * failure starts ClearGroupCacheRunnable, each on a new thread, and both store hasData false.
     * Success with at least one group stores hasData true and the groups, then finishes. Success
     * with no groups only hides the overlay.
     */
    public void onEventMainThread(GroupEvent event) {
        generating = false;
        if(event.response==null){
            recommendLoading.setVisibility(View.GONE);
            Thread cards = new Thread(new ClearCacheRunnable(this));
            cards.start();
            hasData = false;
            saveHasData(hasData);
        }else if(!event.isSuccess()){
            recommendLoading.setVisibility(View.GONE);
            Thread group = new Thread(new ClearGroupCacheRunnable(this));
            group.start();
            hasData = false;
            saveHasData(hasData);
        }else{
            recommendLoading.setVisibility(View.GONE);
            if(null!=event.response&&null!=event.response.data&&event.response.data.size()>0){
                recommendLoading.setVisibility(View.GONE);
                ArrayList<GetRecommendedGroupRsp.GroupInfo> data = event.response.data;
                hasData = true;
                saveHasData(hasData);
                saveCardGroup(data);
                finish();
            }
        }
    }
}
