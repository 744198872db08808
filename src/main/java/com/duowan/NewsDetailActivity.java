/*
 * Screen that hosts a single NewsDetailFragment in a container, created from the intent extras the
 * first time and recovered from the fragment manager after recreation.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.dwcr.R;

public class NewsDetailActivity extends BaseFragmentActivity {

    private NewsDetailFragment fragment;

    /**
     * Packs the game id under "game_id" and the article id under "id"; the fragment reads
     * "game_id" from these arguments when it attaches.
     */
    public static void launch(Context context, String gameId, String id) {
        Intent intent = new Intent(context, NewsDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("id", id);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        // After recreation the fragment manager has already restored the fragment, so adding a new
        // one would stack a second copy.
        if (savedInstanceState != null) {
            fragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(
                    R.id.fragment_container);
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                fragment = NewsDetailFragment.newInstance(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                        .commit();
            } else {
                // Without extras there is nothing to show, so the screen closes.
                finish();
            }
        }
    }

    @Override
    public int getStatusBarBgRes() {
        return R.color.list_item_color;
    }
}
