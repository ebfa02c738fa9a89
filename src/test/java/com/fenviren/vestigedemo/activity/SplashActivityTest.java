/*
 * Follows SplashActivity as it checks for an update, loads the catalogue from the server into
 * SQLite, looks up videos, starts the ad timer and hands over to HomeActivity. Tests that change
 * the served data first call App.server, edit server.data, then launch with Start.launch and
 * follow the splash to the home screen. server.requests() gives the GETs in order, which shows
 * where a chain of requests stopped. Results are read back with rows, one string per row with its
 * columns joined by '|'.
 */
package com.fenviren.vestigedemo.activity;

import static com.fenviren.vestigedemo.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Start;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsTheCatalogueIntoSqliteThenOpensHome() {
        StubServer server = App.server();
        HomeActivity home = App.home();
        assertNotNull(home);

        // All five categories are stored, though the home screen shows tabs only for those with
        // content.
        assertEquals(5, rows("select * from categorys").size());
        assertEquals(Arrays.asList("32|22|Tom's Results|https://youtu.be/resVid00001|0"),
                rows("select * from channels where cid=32"));
        // the video id from each watch?v=, youtu.be/ link, in channel order, and the playlist id
        assertTrue(server.requests().contains("GET /youtube/v3/videos?part=snippet&key=stub-key-0001&id=dmoVid00001,resVid00001,spkVid00001"));
        // Each stored playlist and channel row ends with an image address on the same server the
        // app loaded from.
        assertEquals(Arrays.asList("33|22|PLresults0001|" + server.base() + "img/PLresults0001.jpg",
                        "34|23|PLtalks00001|" + server.base() + "img/PLtalks00001.jpg"),
                rows("select * from pids"));
        assertEquals(Arrays.asList("31|21|UCdemoChannel|" + server.base() + "img/UCdemoChannel.jpg",
                        "32|22|UCresultsChannel|" + server.base() + "img/UCresultsChannel.jpg",
                        "35|23|UCspeakerChannel|" + server.base() + "img/UCspeakerChannel.jpg"),
                rows("select * from cids"));
        // 22 videos on the demo channel: the first page and one more, 10 each
        assertEquals(20, rows("select * from videos where cid=31").size());
        // numbered in the order the search gives them, newest first, so "order by id" keeps it
        List<String> newestFirst = new ArrayList<>();
        // i runs from 22 down to 3, giving the 20 titles Product demo 22 through Product demo 3.
        for (int i = 22; i > 2; i--) {
            newestFirst.add("Product demo " + i);
        }
        assertEquals(newestFirst, rows("select vname from videos where cid=31 order by id"));
        // "Deleted video" is left out; titles keep their apostrophes
        assertEquals(Arrays.asList("resVid00004|Results in 30 days", "resVid00002|Second result", "resVid00001|Tom's first result"),
                rows("select videoid, vname from videos where cid=32 order by videoid desc"));
        assertEquals(4, rows("select * from videos where cid=34").size());
        assertEquals(4, rows("select * from videos where cid=35").size());
        // the playlist channel of a category past its first two channels is not prefetched
        assertEquals(0, rows("select * from videos where cid=33").size());
    }

    @Test
    public void aChannelWhoseVideoIsNotFoundIsLeftOutAndTheOthersKeepTheirOwnChannels() throws Exception {
        StubServer server = App.server();
        // Replacing the first channel's link with a video the server does not know drops that
        // channel and its cid 31 entirely, while the other channels keep cids 32 and 35 and their
        // own videos.
        server.data.getJSONArray("channels").getJSONObject(0).put("channel", "https://youtu.be/goneVid0001");
        assertNotNull(Start.follow(Start.launch().get(), HomeActivity.class));
        assertEquals(Arrays.asList("32|UCresultsChannel", "35|UCspeakerChannel"), rows("select cid, channelid from cids"));
        assertEquals(0, rows("select * from videos where cid=31").size());
        assertEquals(3, rows("select * from videos where cid=32").size());
    }

    @Test
    public void startsTheAdTimerFromTheConfigAndMarksTheAdDueWhenItEnds() throws Exception {
        App.home();
        // The ad flag starts at 0 and turns to 1 once the configured minute has passed.
        assertEquals(0, SplashActivity.adFinished);
        Start.pass(Duration.ofMinutes(1));
        assertEquals(1, SplashActivity.adFinished);
    }

    @Test
    public void anAdTimeOfZeroMarksTheAdDueAtOnce() throws Exception {
        StubServer server = App.server();
        // adFinished is static, so it is set back to 0 before this launch; a time of 0 must set it
        // to 1 during the launch itself.
        server.data.getJSONArray("ads").getJSONObject(0).put("time", 0);
        SplashActivity.adFinished = 0;
        Start.follow(Start.launch().get(), HomeActivity.class);
        assertEquals(1, SplashActivity.adFinished);
    }

    @Test
    public void aNewerVersionAsksFirstAndNotNowGoesOnLoading() throws Exception {
        StubServer server = App.server();
        // With vcode 2 the update dialog holds the load, so no categories are stored until Not Now
        // lets it go on.
        server.data.getJSONArray("checkupdate").getJSONObject(0).put("vcode", 2);
        SplashActivity splash = Start.launch().get();
        AlertDialog dialog = awaitDialog();
        assertEquals(0, rows("select * from categorys").size());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(Start.follow(splash, HomeActivity.class));
    }

    @Test
    public void updateNowOpensTheStorePageAndLoadsNoFurther() throws Exception {
        StubServer server = App.server();
        // With vcode 0 the dialog still shows; Update Now opens the store page, and the update
        // check stays the only request made.
        server.data.getJSONArray("checkupdate").getJSONObject(0).put("vcode", 0);
        SplashActivity splash = Start.launch().get();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.pass(Duration.ofSeconds(1));

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.fenviren.vestigedemo", store.getDataString());
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aJsonErrorShowsAToastAndStopsTheChain() {
        StubServer server = App.server();
        // Without contacts the categories response fails to parse; the toast names the missing key
        // and no second request follows.
        server.data.remove("contacts");
        Start.launch();
        Start.until(() -> ShadowToast.getTextOfLatestToast() != null);
        Start.pass(Duration.ofSeconds(1));

        assertTrue(ShadowToast.getTextOfLatestToast().contains("contacts"));
        assertEquals(Arrays.asList("GET /categories"), server.requests());
    }

    @Test
    public void aNetworkErrorShowsARetrySnackbarThatAsksTheSameUrlAgain() throws Exception {
        StubServer server = App.server();
        // While the server is paused the first request fails, which shows the snackbar with yellow
        // text and a red RETRY action.
        server.pause();
        SplashActivity splash = Start.launch().get();
        Start.until(() -> splash.findViewById(R.id.snackbar_action) != null);

        TextView text = splash.findViewById(R.id.snackbar_text);
        Button retry = splash.findViewById(R.id.snackbar_action);
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        assertEquals(Color.RED, retry.getCurrentTextColor());
        assertEquals("RETRY", retry.getText().toString());

        // After resuming, RETRY repeats the request and the load reaches HomeActivity; the first
        // GET logged is the categories one.
        server.resume();
        retry.performClick();
        Start.follow(splash, HomeActivity.class);
        assertEquals("GET /categories", server.requests().get(0));
    }

    @Test
    public void theExitDialogStaysOnNoRatesOnRateUsAndLeavesOnYes() {
        App.server();
        SplashActivity splash = Start.launch().get();
        Start.follow(splash, HomeActivity.class);
        // Back on the splash, after it has handed over, uses the same three-button exit dialog,
        // and after Yes and two minutes the ad flag is still 0.
        splash.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.pass(Duration.ofMillis(100));
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Start.pass(Duration.ofMillis(100));
        assertEquals("market://details?id=com.fenviren.vestigedemo", shadowOf(splash).getNextStartedActivity().getDataString());

        splash.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.pass(Duration.ofMinutes(2));
        assertTrue(splash.isFinishing());
        assertEquals(0, SplashActivity.adFinished);
    }

    /**
     * Waits until an AlertDialog is the latest dialog and returns it, so the update tests do not
     * depend on how long the check takes.
     */
    private static AlertDialog awaitDialog() {
        Start.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
