/*
 * Opens VideoActivity with the query, page and position extras that the home and favourites
 * screens send, and checks which video plays, how playback moves on, the like, share and
 * fullscreen buttons, and how back works with the ad flag. Every test runs App.home first so the
 * catalogue is loaded and SplashActivity.dbHelper is ready. open builds and sets up the activity,
 * lets 100 ms run and returns the controller for pause, resume or recreate. screen reads the text
 * the player view shows, and title reads the title of the current video.
 */
package com.fenviren.vestigedemo.activity;

import static com.fenviren.vestigedemo.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviren.vestigedemo.App;
import com.fenviren.vestigedemo.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.Start;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Ordered by videoid, the three cid 32 rows are resVid00001, resVid00002 and resVid00004, so
     * position 1 is resVid00002.
     */
    static final String RESULTS = "select * from videos where cid=32 order by videoid asc";

    static ActivityController<VideoActivity> open(String query, String page, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("query", query).putExtra("page", page).putExtra("position", position);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // 100 ms lets posted work run before the test reads the screen.
        Start.pass(Duration.ofMillis(100));
        return controller;
    }

    /** What the stand-in player shows in place of the video. */
    static String screen(VideoActivity video) {
        // Child 0 of the player view holds the text read here; child 1 is the control tapped in
        // the fullscreen test.
        return ((TextView) ((ViewGroup) video.playerFragment.getView()).getChildAt(0)).getText().toString();
    }

    static String title(VideoActivity video) {
        return ((TextView) video.findViewById(R.id.vid_main_title)).getText().toString();
    }

    @Test
    public void playsTheRowAtThePositionThenTheNextAndStopsAtTheLast() {
        App.home();
        ActivityController<VideoActivity> controller = open(RESULTS, "home", 1);
        VideoActivity video = controller.get();
        assertEquals("Playing resVid00002", screen(video));
        assertEquals("Second result", title(video));

        controller.pause();
        assertFalse(video.player.c());
        controller.resume();
        assertTrue(video.player.c());

        // Tapping the first grid row switches playback to resVid00001.
        HomeActivityTest.item(video.findViewById(android.R.id.content), R.id.Vrecycle, 0).performClick();
        Start.pass(Duration.ofMillis(100));
        assertEquals("Playing resVid00001", screen(video));
        assertEquals("Tom's first result", title(video));

        // Each passing minute moves on one row: resVid00002, then resVid00004; the next minute
        // finds no further row, toasts No More Videos and leaves the title on the last video.
        Start.pass(Duration.ofMinutes(1));
        assertEquals("Playing resVid00002", screen(video));
        Start.pass(Duration.ofMinutes(1));
        assertEquals("Playing resVid00004", screen(video));
        assertEquals("Results in 30 days", title(video));
        Start.pass(Duration.ofMinutes(1));
        assertEquals("No More Videos", ShadowToast.getTextOfLatestToast());
        assertEquals("Results in 30 days", title(video));

        // The menu button opens a popup menu.
        video.findViewById(R.id.menuvidbtn).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void aPlayerRestoredWithTheScreenGoesOnAndStillFollowsTheGrid() {
        App.home();
        ActivityController<VideoActivity> controller = open(RESULTS, "home", 1);
        // After recreation the restored player keeps going, a grid tap still switches it, and a
        // minute later it advances as before.
        VideoActivity video = App.recreate(controller);
        Start.pass(Duration.ofMillis(100));
        assertTrue(video.player.c());

        HomeActivityTest.item(video.findViewById(android.R.id.content), R.id.Vrecycle, 0).performClick();
        Start.pass(Duration.ofMillis(100));
        assertEquals("Playing resVid00001", screen(video));
        Start.pass(Duration.ofMinutes(1));
        assertEquals("Playing resVid00002", screen(video));
    }

    @Test
    public void aVideoThatCannotPlayGivesWayToTheNext() {
        App.home();
        // The first cid 99 row has a video id that cannot play, so position 0 gives way to the
        // second row.
        SplashActivity.dbHelper.insertVideo(1, "gone", "Removed upload", "image", 22, 99);
        SplashActivity.dbHelper.insertVideo(2, "resVid00002", "Second result", "image", 22, 99);
        VideoActivity video = open("select * from videos where cid=99 order by id", "home", 0).get();
        assertEquals("Playing resVid00002", screen(video));
        assertEquals("Second result", title(video));
    }

    @Test
    public void likeAddsAndRemovesTheFavouriteAsWritten() {
        App.home();
        VideoActivity video = open(RESULTS, "home", 0).get();
        View like = video.findViewById(R.id.like);
        assertEquals(R.drawable.nolike, HomeActivityTest.drawable(like));

        like.performClick();
        // The doubled apostrophe is SQL escaping, so the stored title is Tom's first result
        // exactly as written.
        assertEquals(1, rows("select * from favorite where videoid='resVid00001' and title='Tom''s first result'").size());
        assertEquals(R.drawable.like, HomeActivityTest.drawable(like));
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());

        like.performClick();
        assertEquals(0, rows("select * from favorite").size());
        assertEquals(R.drawable.nolike, HomeActivityTest.drawable(like));
    }

    @Test
    public void onTheFavouritesPageUnlikingShrinksTheListAndTheLastLeaves() {
        App.home();
        SplashActivity.adFinished = 0;
        for (String id : new String[]{"resVid00001", "resVid00002", "resVid00004"}) {
            SplashActivity.dbHelper.insertFavorite(7, id, "Video " + id);
        }
        // On the favourite page the like button shows bheart; unliking at position 2 of 3 removes
        // that row, leaves 2, moves to position 1 and shows the resVid00002 title.
        VideoActivity video = open("select * from favorite", "favorite", 2).get();
        View like = video.findViewById(R.id.like);
        assertEquals(R.drawable.bheart, HomeActivityTest.drawable(like));

        like.performClick();
        assertEquals(2, video.adapter.getItemCount());
        assertEquals(1, video.position);
        assertEquals("Video resVid00002", title(video));
        // Two more unlikes empty the favorite table, and the activity finishes.
        like.performClick();
        like.performClick();
        assertEquals(0, rows("select * from favorite").size());
        assertTrue(video.isFinishing());
    }

    @Test
    public void shareAsksForStorageThenSendsTheThumbnailAsAJpeg() throws Exception {
        App.home();
        VideoActivity video = open(RESULTS, "home", 0).get();
        // The snackbar is shown or queued once share is tapped, and a second after the chooser's
        // result it is gone.
        ShadowActivity.IntentForResult chooser = App.share(video, video.findViewById(R.id.share),
                () -> assertFalse(video.snackbar.isShownOrQueued()));
        assertTrue(video.snackbar.isShownOrQueued());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        File jpeg = new File(Environment.getExternalStorageDirectory(), "Demo Catalogue/share_image.jpg");
        assertTrue(jpeg.length() > 0);
        assertEquals(jpeg.length(), App.stream(share).length);

        shadowOf(video).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Start.pass(Duration.ofSeconds(1));
        assertFalse(video.snackbar.isShownOrQueued());
    }

    @Test
    public void fullscreenTurnsToLandscapeAndBackOnlyTurnsToPortrait() {
        App.home();
        VideoActivity video = open(RESULTS, "home", 0).get();
        ((ViewGroup) video.playerFragment.getView()).getChildAt(1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());

        video.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertFalse(video.isFinishing());
    }

    @Test
    public void backShowsTheDueAdThenClosesAndRestartsTheAdTimer() {
        App.home();
        // After a minute the ad is due; back then does not finish at once but does within 100 ms,
        // resets adFinished to 0, and the timer sets it to 1 again a minute later.
        Start.pass(Duration.ofMinutes(1));
        assertEquals(1, SplashActivity.adFinished);
        VideoActivity video = open(RESULTS, "home", 0).get();

        video.onBackPressed();
        assertFalse(video.isFinishing());
        Start.pass(Duration.ofMillis(100));
        assertTrue(video.isFinishing());
        assertEquals(0, SplashActivity.adFinished);
        Start.pass(Duration.ofMinutes(1));
        assertEquals(1, SplashActivity.adFinished);
    }

    @Test
    public void backClosesAtOnceWhileTheAdIsNotDue() {
        App.home();
        assertEquals(0, SplashActivity.adFinished);
        VideoActivity video = open(RESULTS, "home", 0).get();
        // With adFinished at 0, back finishes the activity at once.
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }
}
