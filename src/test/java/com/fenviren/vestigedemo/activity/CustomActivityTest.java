/*
 * Tests the artist screen, reached from the artist list on the first video page of HomeActivity.
 * It covers the list of channels and playlists and the cvideos grid that a tap fills from a
 * YouTube search or playlistItems request. It also covers the paging limit, a channel whose link
 * gives no channel id, and back with a due ad. Back from a grid returns to the list, and back from
 * the list closes the screen.
 */
package com.fenviren.vestigedemo.activity;

import static com.fenviren.vestigedemo.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenviren.vestigedemo.App;
import com.fenviren.vestigedemo.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import server.Start;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    /** Opens the artist list's row of the first video page, as a tap on it does. */
    static CustomActivity artist(HomeActivity home, int row) {
        // Uses HomeActivityTest's helpers to find the page and the row, then takes the
        // CustomActivity the tap starts.
        View page = HomeActivityTest.page(home).getView();
        HomeActivityTest.item(page, R.id.artist_recycle, row).performClick();
        return Start.follow(home, CustomActivity.class).get();
    }

    static RecyclerView grid(CustomActivity custom) {
        return custom.findViewById(R.id.artist_recycle);
    }

    /**
     * Reads the vid_title text of that row of the screen's artist_recycle.
     */
    static String text(CustomActivity custom, int row) {
        return ((TextView) HomeActivityTest.item(custom.findViewById(android.R.id.content), R.id.artist_recycle, row)
                .findViewById(R.id.vid_title)).getText().toString();
    }

    @Test
    public void showsTheChannelsOfTheArtistAndTheVideosOfEachChannel() throws Exception {
        StubServer server = App.server();
        HomeActivity home = App.home();
        // Kept so the end of the test can show that the artist screen left the videos table
        // untouched.
        List<String> homeVideos = rows("select * from videos");
        CustomActivity custom = artist(home, 1);
        // Artist row 1 lists one channel and one playlist.
        assertEquals(2, grid(custom).getAdapter().getItemCount());
        assertEquals("Tom's Results", text(custom, 0));
        assertEquals("Results Playlist", text(custom, 1));

        server.reset();
        HomeActivityTest.item(custom.findViewById(android.R.id.content), R.id.artist_recycle, 0).performClick();
        // The grid shows again once its videos are loaded, so waiting on visibility waits for the
        // request.
        Start.until(() -> grid(custom).getVisibility() == View.VISIBLE);
        // The channel row sends a search for that channel id, newest first, ten at most.
        assertTrue(server.requests().contains("GET /youtube/v3/search?part=snippet&type=video&order=date&maxResults=10&key=stub-key-0001&channelId=UCresultsChannel"));
        assertEquals(3, grid(custom).getAdapter().getItemCount());
        // The three results land in cvideos. They are ordered by name here, so the check does not
        // depend on insert order.
        assertEquals(Arrays.asList("Results in 30 days", "Second result", "Tom's first result"),
                rows("select vname from cvideos order by vname"));

        HomeActivityTest.item(custom.findViewById(android.R.id.content), R.id.artist_recycle, 2).performClick();
        Intent video = shadowOf(custom).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets a query string rather than rows, so the check runs that query and
        // compares its rows with cid 22's videos by id.
        assertEquals(rows("select * from cvideos where cid=22 order by id asc"), rows(video.getStringExtra("query")));

        // Back from the grid returns to the two-row list without finishing.
        custom.onBackPressed();
        assertEquals(2, grid(custom).getAdapter().getItemCount());
        HomeActivityTest.item(custom.findViewById(android.R.id.content), R.id.artist_recycle, 1).performClick();
        Start.until(() -> grid(custom).getVisibility() == View.VISIBLE);
        assertTrue(server.requests().contains("GET /youtube/v3/playlistItems?part=snippet&maxResults=10&key=stub-key-0001&playlistId=PLresults0001"));
        assertEquals(3, grid(custom).getAdapter().getItemCount());
        // Playlist videos also go to cvideos only.
        assertEquals(homeVideos, rows("select * from videos"));

        custom.findViewById(R.id.menuartbtn).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        // The first back leaves the grid; the second closes the screen.
        custom.onBackPressed();
        custom.onBackPressed();
        assertTrue(custom.isFinishing());
    }

    @Test
    public void aChannelGetsOneExtraPageOfVideosAtMost() {
        // The first channel of artist row 0 has more videos than two pages hold.
        CustomActivity custom = artist(App.home(), 0);
        HomeActivityTest.item(custom.findViewById(android.R.id.content), R.id.artist_recycle, 0).performClick();
        Start.until(() -> grid(custom).getVisibility() == View.VISIBLE);
        // Ten from the first page plus ten from one following page make 20; no third page is
        // fetched.
        assertEquals(20, grid(custom).getAdapter().getItemCount());
        // shown in the order the search gives them, newest first
        List<String> newestFirst = new ArrayList<>();
        // i runs from 22 down to 3, twenty names with "Product demo 22" first.
        for (int i = 22; i > 2; i--) {
            newestFirst.add("Product demo " + i);
        }
        assertEquals(newestFirst, rows("select vname from cvideos where cid=21 order by id asc"));
    }

    @Test
    public void aChannelWithoutAKnownChannelIdIsListedAndOpensEmpty() throws Exception {
        StubServer server = App.server();
        // Puts a short video link in place of the channel link.
        server.data.getJSONArray("channels").getJSONObject(0).put("channel", "https://youtu.be/goneVid0001");
        // Launched again so that the splash load picks up the edited data.
        CustomActivity custom = artist(Start.follow(Start.launch().get(), HomeActivity.class).get(), 0);
        assertEquals("Demo Channel", text(custom, 0));

        HomeActivityTest.item(custom.findViewById(android.R.id.content), R.id.artist_recycle, 0).performClick();
        Start.until(() -> grid(custom).getVisibility() == View.VISIBLE);
        // With no channel id there are no videos, so the grid is shown empty.
        assertEquals(0, grid(custom).getAdapter().getItemCount());
        custom.onBackPressed();
        assertEquals(1, grid(custom).getAdapter().getItemCount());
    }

    @Test
    public void backOnTheGridShowsTheDueAdThenCloses() {
        HomeActivity home = App.home();
        // A minute passes first so that the ad is due.
        Start.pass(Duration.ofMinutes(1));
        CustomActivity custom = artist(home, 0);
        custom.onBackPressed();
        // The screen stays open at first and finishes within 100 ms of clock time.
        assertFalse(custom.isFinishing());
        Start.pass(Duration.ofMillis(100));
        assertTrue(custom.isFinishing());
        assertEquals(0, SplashActivity.adFinished);
    }
}
