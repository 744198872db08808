/*
 * Runs the three-tab home screen. Each tab click becomes an index, and selectTab turns it into one
 * fragment in main_container, creating that fragment on first use and passing the other existing
 * fragments to hideFragments in the same transaction. On launch, onCreate compares the stored
 * versionCode with the installed one to reset cached card data, then either starts an update
 * through UpdateHelper or records the current version. The recommendation tab shows
 * CardGroupFragment when checkedCardIdList in tmp_storage is non-empty and RecommenderFragment
 * otherwise, and onRestart reruns that choice while tab 1 is active.
 */
package com.duowan.dwcr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.dwcr.R;
import com.duowan.dwcr.update.UpdateHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private MainFragment mainFragment;
    private CardGroupFragment cardGroupFragment;
    private RecommenderFragment recommenderFragment;
    private MoreFragment moreFragment;
    private FrameLayout mainTab;
    private FrameLayout recommendTab;
    private FrameLayout settingTab;
    private android.support.v4.app.x fragmentManager;
    private android.support.v4.app.ai fragmentTransaction;
    /**
     * Index of the current tab: 0 is main, 1 is recommendation and 2 is more. It is saved across
     * recreation and checked in onRestart.
     */
    private int tagIndex;
    private com.google.a.j gson = new com.google.a.j();

    /**
     * Builds one transaction per call. It clears all tab highlights, passes every fragment created
     * so far to hideFragments, handles the chosen tab, and then calls b() on the transaction.
     */
    private void selectTab(int tabIndex) {
        tagIndex = tabIndex;
        fragmentTransaction=fragmentManager.a();
        clearTabSelection();
        hideFragments(fragmentTransaction);

        switch (tabIndex) {
            // default is written first but covers 0 and any unknown index, so an unexpected index
            // still lands on the main tab.
            default:
                mainTab.setSelected(true);
                if (mainFragment==null) {
                    mainFragment= MainFragment.newInstance();
                    // Each fragment goes in with a fixed tag. onCreate reads the fragments back
                    // with these same tags after recreation, so the strings in both places must
                    // match.
                    fragmentTransaction.a(R.id.main_container, mainFragment,"main_tag");
                } else {
                    fragmentTransaction.b(mainFragment);
                }

                break;
            case 1:
                recommendTab.setSelected(true);
                // The choice is made again on every selection. A selection saved by CardActivity
                // therefore switches this tab to CardGroupFragment the next time the tab is
                // picked.
                SharedPreferences preferences = getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
                String checkedCardIdListJsonStr = preferences.getString("checkedCardIdList","");
                if(checkedCardIdListJsonStr.length()>0){
                    if (cardGroupFragment==null) {
                        cardGroupFragment=CardGroupFragment.newInstance();
                        fragmentTransaction.a(R.id.main_container, cardGroupFragment,"card_group_tag");
                    } else {
                        fragmentTransaction.b(cardGroupFragment);
                    }
                }else{
                    if (recommenderFragment==null) {
                        recommenderFragment=RecommenderFragment.newInstance();
                        fragmentTransaction.a(R.id.main_container, recommenderFragment,"recommender_tag");
                    } else {
                        fragmentTransaction.b(recommenderFragment);
                    }
                }
                break;
            case 2:
                settingTab.setSelected(true);
                if (moreFragment==null) {
                    moreFragment=MoreFragment.newInstance();
                    fragmentTransaction.a(R.id.main_container,moreFragment,"more_tag");
                } else {
                    fragmentTransaction.b(moreFragment);
                }
                break;

        }
        fragmentTransaction.b();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private void hideFragments(android.support.v4.app.ai fragmentTransaction) {
        if (mainFragment!=null){
            fragmentTransaction.a(mainFragment);
        }
        if (cardGroupFragment!=null){
            fragmentTransaction.a(cardGroupFragment);
        }
        if (recommenderFragment!=null){
            fragmentTransaction.a(recommenderFragment);
        }
        if (moreFragment!=null){
            fragmentTransaction.a(moreFragment);
        }
    }

    private void clearTabSelection() {
        mainTab.setSelected(false);
        recommendTab.setSelected(false);
        settingTab.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_mainpage:
            case R.id.main_tab_recommander:
            case R.id.main_tab_setting:
                // The index is the tab's position among its parent's children. With the tabs laid
                // out as main, recommendation and setting, they map to 0, 1 and 2.
                selectTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UpdateHelper updateHelper = new UpdateHelper(this);
        updateHelper.setHost("update.example/box");// 服务器地址（不带http://）
        SharedPreferences prefs = getBaseContext().getSharedPreferences("tmp_storage", Context.MODE_PRIVATE);
        String tmpVersionCode = prefs.getString("versionCode","");
        String nowVersionCode = "" + updateHelper.getVersionCode(getBaseContext());
        // An empty stored versionCode means first launch. A differing one, such as a stored "12"
        // against an installed 13, means the version changed. Both cases blank the cached card
        // list and phase list so that CardActivity fetches them again.
        if(tmpVersionCode.equals("")){   //第一次打开
            //清除缓存
            prefs.edit().putString("allCardInfo","").apply();
            prefs.edit().putString("phaseIdList","").apply();
        }else if(!tmpVersionCode.equals(nowVersionCode)){//版本改变

            //清除缓存
            prefs.edit().putString("allCardInfo","").apply();
            prefs.edit().putString("phaseIdList","").apply();
        }
        // The installed version is stored only when no update is needed. While an update is
        // pending, the cache check above therefore repeats on every launch.
        if (updateHelper.isUpdateNeeded(this, "dwcr")) {
            updateHelper.update(this, "dwcr");
        } else {
            int version = updateHelper.getVersionCode(getBaseContext());
            prefs.edit().putString("versionCode",""+version).apply();
        }
        mainTab= (FrameLayout) findViewById(R.id.main_tab_mainpage);
        recommendTab= (FrameLayout) findViewById(R.id.main_tab_recommander);
        settingTab= (FrameLayout) findViewById(R.id.main_tab_setting);
        fragmentManager=f();

        mainTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        // After recreation, each fragment field is filled from f().a with the same tag it was
        // given in selectTab, so selectTab reuses those fragments instead of creating new ones. A
        // field stays null when its tag was never used.
        if (savedInstanceState!=null){
            tagIndex = savedInstanceState.getInt("tag_index");
            mainFragment = (MainFragment) f().a("main_tag");
            recommenderFragment = (RecommenderFragment) f().a("recommender_tag");
            cardGroupFragment = (CardGroupFragment)f().a("card_group_tag");
            moreFragment = (MoreFragment) f().a("more_tag");
        }else {
            tagIndex = 0;
        }
        selectTab(tagIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tag_index", tagIndex);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Coming back while tab 1 is active reruns the check in selectTab, so a selection saved in
        // CardActivity in the meantime picks CardGroupFragment.
        if(tagIndex==1){
            selectTab(1);
        }
    }
}
