/*
 * Covers the video tab (tab 1): two demo rows, each holding a NiceVideoPlayer. Before each test
 * the player manager releases any player a previous test left current, and ShadowMediaPlayer gets
 * a provider that records every data source opened and reports a clip that can play. play() taps a
 * row's controller overlay and asserts that playback began. The tests then check which URL was
 * opened, and that playback stops and the manager forgets the player when the row is hidden, the
 * list is refreshed, the tab is left or the activity stops.
 */
package com.evlarix.records;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.common.Common;
import com.evlarix.view.MainActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.evlarix.records.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    /**
     * Every data source handed to a media player in this test, in order; the last entry is the
     * latest opened.
     */
    private final List<DataSource> opened = new ArrayList<>();
    private MainActivity a;
    private RecyclerView rows;

    @Before
    public void openVideoTab() {
        // The manager comes from instance() and its current player outlives a test, so it is
        // released before each one.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            // Reports a 60000 ms duration and no preparation delay, so playback can start as soon
            // as the tap is handled.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        a = main();
        tab(1);
        rows = a.findViewById(R.id.videoRecyclerView);
    }

    private static NiceVideoPlayer player(View row) {
        return row.findViewById(R.id.niceVideoPlayer);
    }

    /** The controller: the overlay that fills the player's frame, over the picture. */
    private static ViewGroup controller(NiceVideoPlayer p) {
        ViewGroup frame = (ViewGroup) p.getChildAt(0);
        // The last child of the player's frame is the controller; its first child is the cover
        // image checked below.
        return (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Taps the picture, as a finger would. */
    private NiceVideoPlayer play(int index) {
        NiceVideoPlayer p = player(rows.getChildAt(index));
        click(controller(p));
        assertTrue(p.isPlaying());
        return p;
    }

    private static View find(View v, String text) {
        // Depth-first search returning the first TextView whose text matches exactly, or null when
        // none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tappingADemoVideoPlaysItsUrl() {
        assertEquals(2, rows.getChildCount());
        String[] titles = {text(R.string.video_01), text(R.string.video_02)};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertEquals(titles[i], label(row, R.id.tv_video_title));
            // Each title shows both on the row's own label and inside the player's controller.
            assertNotNull(find(player(row), titles[i]));
        }
        ImageView cover = (ImageView) controller(player(rows.getChildAt(0))).getChildAt(0);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(R.mipmap.ic_video_bg, shadowOf(cover.getDrawable()).getCreatedFromResId());

        NiceVideoPlayer second = play(1);
        assertSame(second, NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer());
        // The expected URL is built through Common.host, as the app builds it, on port 8888; it
        // must match the last data source opened.
        String url = "http://" + Common.host("203.0.113.10") + ":8888/apps/demo_video2.mp4";
        assertEquals(DataSource.toDataSource(url), opened.get(opened.size() - 1));
    }

    @Test
    public void playbackStopsWhenItsRowOrScreenGoesAway() {
        NiceVideoPlayer p = play(0);
        // Hiding the row's window stops playback on its own.
        rows.getChildAt(0).dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(p.isPlaying());

        p = play(0);
        // The control is found by its glyph text; the next assertion shows that clicking it enters
        // full screen.
        click(find(p, "⛶"));
        assertTrue(p.isFullScreen());
        a.onBackPressed();
        assertFalse(p.isFullScreen());
        // The back press only leaves full screen: no exit toast appears and the activity stays
        // open.
        assertFalse(text(R.string.exit_again).equals(toast()));
        assertFalse(a.isFinishing());

        rows.getAdapter().notifyDataSetChanged(); // every row goes back to the recycled-view pool
        idle();
        assertNull(NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer());
        assertFalse(p.isPlaying());

        p = play(0);
        tab(0);
        // Switching to another tab stops playback and clears the manager's current player.
        assertFalse(p.isPlaying());
        assertNull(NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer());

        tab(1);
        p = play(0);
        // Pausing and stopping the activity has the same effect.
        ctl.pause().stop();
        assertFalse(p.isPlaying());
        assertNull(NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer());
    }
}
