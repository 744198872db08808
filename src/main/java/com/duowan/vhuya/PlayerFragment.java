/*
 * Stores its playback source in fragment arguments and puts the player view inside an inflated
 * layout.
 */
package com.duowan.vhuya;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PlayerFragment extends BasePlayerFragment {

    /**
     * Only appId and vid are stored, and the base class accepts them because both keys are
     * present.
     */
    public static PlayerFragment newInstance(String appId, String vid) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("vid", vid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A url argument alone is enough for the base class, which then plays it directly.
     */
    public static PlayerFragment newInstance(String url) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.vhuya_fragment_player, container, false);
        LinearLayout llPlayerContainer = (LinearLayout) view.findViewById(R.id.vhuya_ll_container);
        // Height 0 with weight 1 gives the player the leftover height of a vertical container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1);
        llPlayerContainer.addView(createPlayerView(), layoutParams);
        return view;
    }
}
