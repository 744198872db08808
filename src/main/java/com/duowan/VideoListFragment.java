/*
 * Channel feed list with one inline player that floats over the tapped video card. loadData
 * requests a channel page, and the event handler turns the carousel, the link tags and the videos
 * into rows. A play tap measures the card, places the overlay at topMargin = topOffset +
 * headerOffset, resets the player and loads the video once it is prepared. Scrolling moves the
 * overlay by dy and stops playback once the card leaves the list. Playback also stops on pause,
 * when the page is hidden, when page 1 reloads and on a barrage click. The lock callback toggles
 * fullscreen, which hides the parent's header and the bottom bar.
 */
package com.duowan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duowan.api.ApiRequests;
import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.VideoModel;
import com.duowan.api.event.GetVideoListEvent;
import com.duowan.dwcr.R;
import com.duowan.vhuya.b.ControllerListener;
import com.duowan.vhuya.b.PlayerEventListener;
import com.duowan.vhuya.player.DefaultPlayer;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.util.PlayerLog;

import java.util.ArrayList;

public class VideoListFragment extends CarouselTagFragment implements ControllerListener {
    private String channelId;

    public static VideoListFragment newInstance(Bundle bundle) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read once here; loadData and the event filter both compare against it.
        channelId = getArguments().getString("channel_id");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page stops the inline video so it doesn't keep playing off screen.
        if (!isVisibleToUser) {
            stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is nulled after release, so later stopPlayback calls do nothing.
        player.release();
        player = null;
    }

    @Override
    public void onAdapterReady() {
        super.onAdapterReady();
        // The current orientation constant is passed on as the player type.
        int playerType = getActivity().getResources().getConfiguration().orientation;
        playerView = new PlayerView(getActivity());
        // Touch is off in list mode and turned on only in fullscreen; taps on the playing card go
        // through onPlayerTap instead.
        playerView.setTouchable(false);
        // This fragment receives the controller callbacks as a ControllerListener.
        playerView.setPlaybackEventListener(this);
        player = new DefaultPlayer(getActivity(), playerView, playerType);
        player.controller.setTopBarViewVisibility(false);

        // Player height keeps a 720:404 ratio to the screen width
        int videoHeight = getResources().getDisplayMetrics().widthPixels * 404 / 720;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
        overlayLayout.addView(playerView, layoutParams);
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new VideoListAdapter();
    }

    @Override
    public void loadData(int pageIndex, boolean refresh) {
        // With no channel, success is reported with no rows and no more pages, and nothing is
        // requested.
        if (!TextUtils.isEmpty(channelId)) {
            ApiRequests.loadVideoList(channelId, pageIndex, refresh);
        } else {
            onDataLoaded(true, null, false, 1, 1);
        }
    }

    /**
     * Index of the playing card among the layout manager's attached children, or -1 when nothing
     * plays; scroll tracking runs only when it is 0 or more.
     */
    private int selectedIndex = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The overlay follows the content. For example, topOffset 300 after a scroll with dy 50
        // becomes 250.
        if (dy != 0 && selectedIndex >= 0 && overlayLayout.getVisibility() == View.VISIBLE) {
            topOffset -= dy;
            updateTopMargin();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
        // The parent header position is tracked only outside landscape, where it still sits above
        // the list.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            headerOffset = position;
            updateTopMargin();
        }
    }

    private PlayerView playerView;
    private DefaultPlayer player;
    private VideoModel playingVideo;
    private int playingPosition;

    /**
     * Only barrage and lock events act here; the other controller callbacks are empty.
     */
    @Override
    public void onPlayClicked() {
    }

    @Override
    public void onSeekTo(int currentTime) {

    }

    @Override
    public void onFullScreenClicked() {
    }

    @Override
    public void onShareClicked() {

    }

    @Override
    public void onRateChanged(int rate) {

    }

    @Override
    public void onBarrageClicked() {
        // A barrage click stops playback.
        stopPlayback();
    }

    @Override
    public void onLockChanged(boolean locked) {
        // locked is treated as the fullscreen flag.
        applyFullscreen(locked);
    }

    public void onEventMainThread(GetVideoListEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Events for other channels are ignored.
        if (event.req.channelId.equals(channelId)) {
            if (event.isSuccess()) {
                if (event.rsp.data != null) {
                    // A page 1 response replaces the rows, so the card under the overlay may be
                    // gone.
                    if (event.req.pageIndex == 1) {
                        stopPlayback();
                    }
                    ArrayList<Object> data = new ArrayList<>();
                    // Row order is carousel, then tag header, then videos; each non-empty list
                    // becomes one row.
                    if (event.rsp.data.carousel != null && event.rsp.data.carousel.size() > 0) {
                        data.add(event.rsp.data.carousel);
                    }
                    if (event.rsp.data.link != null && event.rsp.data.link.size() > 0) {
                        data.add(event.rsp.data.link);
                    }
                    if (event.rsp.data.videos != null) {
                        data.addAll(event.rsp.data.videos);
                    }
                    // hasMore equal to 1 means another page exists, and nextPage tells which one.
                    onDataLoaded(true, data, event.rsp.data.hasMore == 1,
                            event.req.pageIndex, event.rsp.data.nextPage);
                } else {
                    // Success without data ends paging at the requested page.
                    onDataLoaded(true, null, false, event.req.pageIndex, event.req.pageIndex);
                }
            } else {
                onDataLoaded(false, null, false, event.req.pageIndex, 1);
            }
        }
    }

    /**
     * Vertical position reported by the parent header, added to topOffset for the overlay margin.
     */
    private int headerOffset;
    /**
     * Fullscreen puts the overlay at the top with touch and the top bar on. Leaving fullscreen
     * restores topOffset + headerOffset, for example 200 + 120 = 320. Either way, the playing row
     * is then scrolled to that offset so it sits under the overlay.
     */
    private void applyFullscreen(boolean fullscreen) {
        ((NewsVideoFragment) getParentFragment()).setHeaderHidden(fullscreen);
        ((MainActivity) getActivity()).setBottomBarHidden(fullscreen);
        int topMargin = fullscreen ? 0 : topOffset + headerOffset;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        overlayLayout.setLayoutParams(layoutParams);
        playerView.setTouchable(fullscreen);
        player.controller.setTopBarViewVisibility(fullscreen);
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(playingPosition, topMargin);
    }

    /**
     * Overlay top relative to the list in pixels; it goes negative as the card scrolls up.
     */
    private int topOffset;

    private void updateTopMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
        // The margin must be recomputed whenever topOffset or headerOffset changes.
        layoutParams.topMargin = topOffset + headerOffset;
        overlayLayout.setLayoutParams(layoutParams);

        // Stop once the playing item has scrolled out of the list
        if (topOffset < -itemHeight || topOffset > scrollRange) {
            // Example: with itemHeight 400 and scrollRange 1200, a topOffset of -401 or 1201 stops
            // playback.
            stopPlayback();
        }
    }

    /**
     * lastTapTime is set only by a single tap, so the 300 ms window is measured from the last
     * single tap.
     */
    private long lastTapTime;
    private long tapTime;

    // A second tap within 300 ms switches to fullscreen, otherwise the controller is shown
    private void onPlayerTap() {
        tapTime = System.currentTimeMillis();
        // Taps at t and t + 250 ms go fullscreen. A tap at t + 350 ms shows the controller again
        // and starts a new window.
        if (lastTapTime > 0 && tapTime - lastTapTime < 300) {
            if (player.controller != null) {
                player.controller.setFullscreen(true);
            }
        } else {
            lastTapTime = System.currentTimeMillis();
            if (player.controller != null) {
                player.controller.setControllerViewVisibility(true);
            }
        }
    }

    /**
     * scrollRange is the list height; itemHeight is the card height minus its divider. Both are
     * set by measurePlayingItem.
     */
    private int scrollRange;
    private int itemHeight;

    private VideoFlowItemView.OnVideoClickListener videoClickListener = new VideoFlowItemView.OnVideoClickListener() {
        @Override
        public void onVideoClick(int position, VideoModel videoModel, boolean userInvoked) {
            // A tap on the video that is already playing is handled as a tap on the player instead
            // of a reload.
            if (playingVideo != null && videoModel.vid.equals(playingVideo.vid) && player.isPlaying()) {
                onPlayerTap();
            } else {
                // Converts an adapter position to a child index. For example, position 7 with
                // first visible 5 gives child 2.
                selectedIndex = position - ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                playingPosition = position;
                playingVideo = videoModel;
                // Measuring must come first because it sets topOffset and itemHeight, which
                // updateTopMargin uses.
                measurePlayingItem();
                updateTopMargin();
                player.reset();
                // The video is loaded only once onPrepared fires; an error hides the overlay.
                player.reportAppId("your-app-id", new PlayerEventListener() {
                    @Override
                    public void onError(String errorMsg) {
                        PlayerLog.debug(errorMsg);
                        overlayLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPrepared() {
                        overlayLayout.setVisibility(View.VISIBLE);
                        // playingVideo is read when prepare finishes, so the most recently tapped
                        // video is loaded.
                        player.loadVideo(playingVideo.vid, false);
                    }
                });
            }
        }
    };

    // Places the player over the selected item, scrolling the item fully into view if needed
    private void measurePlayingItem() {
        // The divider is excluded so the overlay covers only the card itself.
        itemHeight = layoutManager.getChildAt(selectedIndex).getHeight() -
                getResources().getDimensionPixelSize(R.dimen.flow_video_item_divider_height);
        scrollRange = layoutManager.getHeight();
        int top = layoutManager.getChildAt(selectedIndex).getTop();
        // Example: with a list 1200 high and an item 400 high, top -50 scrolls the card to the top
        // (top 0), and top 900 is pulled back to 800.
        if (top < 0) {
            layoutManager.scrollToPosition(playingPosition);
            top = 0;
        } else if (top > layoutManager.getHeight() - itemHeight) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(playingPosition, layoutManager.getHeight() - itemHeight);
            top = layoutManager.getHeight() - itemHeight;
        }
        topOffset = top;
    }

    public void stopPlayback() {
        if (player != null) {
            // Leaves fullscreen first if landscape was requested.
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                player.controller.setFullscreen(false);
            }
            player.stop();
            overlayLayout.setVisibility(View.GONE);
            playingVideo = null;
            // Resetting to -1 turns off scroll tracking and forces the next tap to load instead of
            // toggling.
            playingPosition = -1;
            selectedIndex = -1;
        }
    }

    /**
     * VideoModel rows show the flow card with inline play for video type, and the compact row
     * otherwise. List rows show the tag header or the carousel, depending on their first element.
     */
    class VideoListAdapter extends LoadMoreAdapter<Object, VideoListHolder> {

        public VideoListAdapter() {
            super(R.layout.item_view_video_list, VideoListHolder.class);
        }

        @Override
        public void bindItem(VideoListHolder holder, Object data, int position) {
            if (data instanceof VideoModel) {
                VideoModel model = (VideoModel) data;
                if (model.isVideoType()) {
                    holder.carouselView.setVisibility(View.GONE);
                    holder.headerView.setVisibility(View.GONE);
                    holder.videoItemView.setVisibility(View.GONE);
                    holder.flowItemView.setVisibility(View.VISIBLE);
                    holder.flowItemView.bindVideo(position, model, videoClickListener);
                } else {
                    holder.carouselView.setVisibility(View.GONE);
                    holder.headerView.setVisibility(View.GONE);
                    holder.flowItemView.setVisibility(View.GONE);
                    holder.videoItemView.setVisibility(View.VISIBLE);
                    holder.videoItemView.setData(model);
                }
            } else if (data instanceof ArrayList) {
                holder.videoItemView.setVisibility(View.GONE);
                holder.flowItemView.setVisibility(View.GONE);
                if (((ArrayList) data).get(0) instanceof LinkModel) {
                    holder.carouselView.setVisibility(View.GONE);
                    holder.headerView.setVisibility(View.VISIBLE);
                    bindTags(holder.tagsLayout, (ArrayList<LinkModel>) data);
                } else if (((ArrayList) data).get(0) instanceof CarouselModel) {
                    holder.headerView.setVisibility(View.GONE);
                    bindCarousel(holder.carouselView, (ArrayList<CarouselModel>) data);
                }
            }
        }
    }

    /**
     * Adds the two video views; the carousel, header and tags views come from HeaderViewHolder.
     */
    public static class VideoListHolder extends HeaderViewHolder {
        VideoItemView videoItemView;
        VideoFlowItemView flowItemView;

        public VideoListHolder(View itemView) {
            super(itemView);
            videoItemView = (VideoItemView) itemView.findViewById(R.id.video_item_view);
            flowItemView = (VideoFlowItemView) itemView.findViewById(R.id.video_flow_item_view);
        }
    }
}
