/*
 * Plays videos in FullscreenPlayerActivity under Robolectric's ShadowMediaPlayer. setUp starts
 * StandInServer, records every media player the app makes, and decides per stream URL whether
 * playback succeeds. For each source, a real HTTP request returns either its length or a stream
 * that errors 1 ms into playback. Helpers then poll the last player for a started state on an
 * expected URL, and scan VideoServer's reports. The tests cover: the first rate and its reports,
 * switching rate, falling back to the next URL after a failure, an unknown id, and pause and
 * resume keeping position.
 */
package com.duowan.vhuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.vhuya.player.PlayerView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import standin.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Stream URLs are this prefix plus vid, rate and index, as in 3001/350/0.mp4.
     */
    private static final String STREAMS = "http://playapi.example/video/";

    /** The media players the app made, in order, with their shadows. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the host's decoder opens the stream: a stream the server answers plays for its length,
        // any other breaks right after playback starts
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The HTTP request is made for real to the player's source URL.
                HttpURLConnection stream = (HttpURLConnection) new URL(url(source)).openConnection();
                if (stream.getResponseCode() == 200) {
                    // The header gives seconds and MediaInfo takes milliseconds, so a header of
                    // 605 yields the 605000 that the first test expects.
                    return new MediaInfo(stream.getHeaderFieldInt("X-Content-Duration", 0) * 1000, 0);
                }
            } catch (Exception e) {
                // fails like a stream that doesn't answer
            }
            // A 1000 ms stream with an IO error scheduled at 1 ms breaks as soon as the clock
            // moves after start.
            MediaInfo broken = new MediaInfo(1000, 0);
            broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return broken;
        });
    }

    private static String url(DataSource source) throws ReflectiveOperationException {
        // DataSource keeps its URL in a private field named dataSource, read here by reflection.
        Field url = DataSource.class.getDeclaredField("dataSource");
        url.setAccessible(true);
        return (String) url.get(source);
    }

    private ActivityController<FullscreenPlayerActivity> play(String vid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenPlayerActivity.class);
        intent.putExtra("appId", "dwcrandroidapp");
        intent.putExtra("vid", vid);
        // setup runs the activity through create, start and resume, so loading begins at once.
        return Robolectric.buildActivity(FullscreenPlayerActivity.class, intent).setup();
    }

    private static PlayerView view(FullscreenPlayerActivity activity) {
        // Reaches two levels into the activity's player field, and casts the inner one to
        // PlayerView.
        return (PlayerView) activity.player.player;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries up to 200 times with 20 ms sleeps, idling the main looper between checks, then
        // asserts one last time.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    private ShadowMediaPlayer current() {
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    private boolean playing(String url) {
        ShadowMediaPlayer player = current();
        // Only the newest player counts, so an older player still in the list cannot match.
        return player != null && player.getState() == State.STARTED && url.equals(player.getSourceUri().toString());
    }

    private boolean reported(String host, String key, String value) {
        for (Map<String, String> report : VideoServer.reports()) {
            // Every report check here is tied to vid 3001.
            if (host.equals(report.get("host")) && value.equals(report.get(key)) && "3001".equals(report.get("vid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsVideoByIdAtLowestRateAndReportsLoadAndPlay() throws Exception {
        FullscreenPlayerActivity activity = play("3001").get();

        await(() -> playing(STREAMS + "3001/350/0.mp4"));
        assertTrue(view(activity).isPlaying());
        assertEquals(605000, activity.player.player.getDuration());
        await(() -> reported("playstats.example", "r", "play/load") && reported("playstats.example", "r", "play/do")
                && reported("stats.example", "act", "webduowanvideoload") && reported("stats.example", "act", "webduowanvideo"));
        for (Map<String, String> report : VideoServer.reports()) {
            if ("3001".equals(report.get("vid"))) {
                // A report names its source app as type or as laiyuanv3; either way it must be the
                // appId given in play.
                assertEquals("dwcrandroidapp", report.containsKey("type") ? report.get("type") : report.get("laiyuanv3"));
            }
        }
    }

    @Test
    public void switchingRatePlaysItsUrlFromTheSamePosition() throws Exception {
        FullscreenPlayerActivity activity = play("3001").get();
        await(() -> playing(STREAMS + "3001/350/0.mp4"));
        // Idling the looper for 20 seconds moves the shadow player's clock, so the position
        // reaches at least 20000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int position = view(activity).getCurrentPosition();
        assertTrue(position >= 20000);

        activity.findViewById(R.id.vhuya_tv_rate).performClick();
        PopupWindow rates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup group = (RadioGroup) rates.getContentView().findViewById(R.id.vhuya_rg_rate);
        // Three rates are offered, with the one at index 1 labelled 高清 and played from the 1000
        // URL.
        assertEquals(3, group.getChildCount());
        RadioButton high = (RadioButton) group.getChildAt(1);
        assertEquals("高清", high.getText().toString());
        high.performClick();

        await(() -> playing(STREAMS + "3001/1000/0.mp4"));
        // Within one second of the old position shows the new URL was sought to where the old one
        // stood.
        assertTrue(Math.abs(view(activity).getCurrentPosition() - position) < 1000);
    }

    @Test
    public void failingUrlFallsBackToNextUrlOfSameRate() throws Exception {
        play("3002");
        await(() -> playing(STREAMS + "3002/350/0.mp4"));
        // One second of idling is enough to hit the error scheduled at 1 ms on the first URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> playing(STREAMS + "3002/350/1.mp4"));
        // The first player made still points at 0.mp4, which confirms the fallback took a new
        // player for 1.mp4.
        assertEquals(STREAMS + "3002/350/0.mp4", players.get(0).getSourceUri().toString());
    }

    @Test
    public void unknownVideoPlaysNothing() throws Exception {
        FullscreenPlayerActivity activity = play("9999").get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No player is ever created and no rates are set for an id the server does not know.
        assertTrue(players.isEmpty());
        assertNull(activity.player.rates);
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void pauseAndResumeKeepPosition() throws Exception {
        ActivityController<FullscreenPlayerActivity> controller = play("3001");
        FullscreenPlayerActivity activity = controller.get();
        await(() -> playing(STREAMS + "3001/350/0.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        controller.pause();
        assertEquals(State.PAUSED, current().getState());
        int position = view(activity).getCurrentPosition();
        // Five seconds pass while paused; the position must not move with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.resume();

        assertEquals(State.STARTED, current().getState());
        // Resume restarts the same player instead of building a new one.
        assertEquals(1, players.size());
        assertTrue(Math.abs(view(activity).getCurrentPosition() - position) < 100);
    }
}
