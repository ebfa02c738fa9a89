/*
 * Drives HomeActivity under Robolectric against the catalogue served by App.server(), checking the
 * category tabs and drawer, the video, PDF, image and favourites pages, the timed banner and the
 * exit dialog. A test gets its home screen from App.home(), or, when it first edits server.data,
 * by launching the splash with Start.launch and following it to HomeActivity, so the edited data
 * is what gets loaded into the database. Time moves on only through Start.pass, which lets
 * scheduled work such as the carousel, banner and ad timers run. The static helpers page,
 * drawable, count and item are shared with the other activity tests, so they all read pages, dot
 * images and list rows the same way.
 */
package com.fenviren.vestigedemo.activity;

import static com.fenviren.vestigedemo.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviren.vestigedemo.App;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.home.ChannelFragment;
import com.fenviren.vestigedemo.home.FavoriteFragment;
import com.fenviren.vestigedemo.home.OfferFragment;
import com.fenviren.vestigedemo.home.PdfFragment;
import com.fenviren.vestigedemo.other.BannerDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Start;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void oneTabAndDrawerItemPerCategoryWithContentAndBothPickTheSamePage() {
        // Tab titles are trimmed before comparing while drawer titles are not, so only the tab
        // text may carry surrounding spaces; both lists are read by the same index.
        HomeActivity home = App.home();
        TabLayout tabs = home.findViewById(R.id.home_tab);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> tabNames = new ArrayList<>();
        List<String> drawerNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabNames.add(tabs.getTabAt(i).getText().toString().trim());
            drawerNames.add(drawer.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Demo Videos", "Motivation", "Catalogue", "Offers"), tabNames);
        assertEquals(tabNames, drawerNames);
        // On launch the first tab's page is shown, and it is a ChannelFragment.
        assertTrue(page(home) instanceof ChannelFragment);

        // Selecting the third tab swaps in the PDF page; the drawer item with id 14 must then land
        // on Offers and move both the selected tab and the checked drawer item to index 3, which
        // keeps tabs and drawer in step from either side.
        tabs.getTabAt(2).select();
        assertTrue(page(home) instanceof PdfFragment);
        drawer.performIdentifierAction(14, 0);
        assertTrue(page(home) instanceof OfferFragment);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertTrue(drawer.getItem(3).isChecked());

        DrawerLayout drawerLayout = home.findViewById(R.id.drawer);
        // android.R.id.home is the toolbar's up button, which must open the start drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // nothing is drawn here, so the drawer's slide is stepped as drawn frames would step it
        for (int frame = 0; frame < 50; frame++) {
            Start.pass(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        // After 50 frames of 16 ms, 800 ms in all, the drawer must report itself fully open.
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theVideoPageShowsItsCarouselAndListsAndOpensVideos() {
        HomeActivity home = App.home();
        ChannelFragment page = (ChannelFragment) page(home);
        View view = page.getView();
        // The disclaimer is captured now, before any later dialog could replace it as the latest
        // one.
        Dialog disclaimer = ShadowDialog.getLatestDialog();

        ViewPager pager = view.findViewById(R.id.home_pager);
        LinearLayout dots = view.findViewById(R.id.pager_dots);
        // Ten carousel pages get ten dots, and the first dot starts selected.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(10, dots.getChildCount());
        assertEquals(R.drawable.selected_dot, drawable(dots.getChildAt(0)));
        // One 3 second step turns the carousel from page 0 to page 1 and moves the selected dot
        // from the first to the second.
        Start.pass(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.default_dot, drawable(dots.getChildAt(0)));
        assertEquals(R.drawable.selected_dot, drawable(dots.getChildAt(1)));

        // The adapters hold 20 new, 3 trending and 2 artist rows; count reads them without any
        // layout.
        assertEquals(20, count(view, R.id.new_recycle));
        assertEquals(3, count(view, R.id.trending_recycle));
        assertEquals(2, count(view, R.id.artist_recycle));

        // See more opens VideoActivity at position 0 on the home page; queries are compared by the
        // rows they return, so any SQL giving the same rows passes.
        view.findViewById(R.id.trend_see_more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(0, more.getIntExtra("position", -1));
        assertEquals("home", more.getStringExtra("page"));
        assertEquals(rows("select * from videos where cid=32 order by id desc"), rows(more.getStringExtra("query")));

        // Tapping the second new video passes its position 1 and the new list's query in ascending
        // id order.
        item(view, R.id.new_recycle, 1).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(1, video.getIntExtra("position", -1));
        assertEquals(rows("select * from videos where cid=31 order by id asc"), rows(video.getStringExtra("query")));

        // An artist row opens CustomActivity on the channel page with that row's position.
        item(view, R.id.artist_recycle, 1).performClick();
        Intent artist = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("channel", artist.getStringExtra("page"));
        assertEquals(1, artist.getIntExtra("position", -1));

        // the disclaimer shows until Agree stores its row
        assertTrue(disclaimer.isShowing());
        ((AlertDialog) disclaimer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.pass(Duration.ofMillis(100));
        assertEquals(1, rows("select * from message").size());
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(1).select();
        assertTrue(page(home) instanceof ChannelFragment);
        assertEquals(disclaimer, ShadowDialog.getLatestDialog());
        // the replaced page's carousel no longer turns
        int shown = pager.getCurrentItem();
        // pager belongs to the replaced fragment; 3 seconds would have turned it one page if its
        // timer were still running.
        Start.pass(Duration.ofSeconds(3));
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void aVideoCategoryWithOneChannelShowsItInBothLists() throws Exception {
        StubServer server = App.server();
        // Removing the fourth channel leaves the Motivation category with a single channel, so
        // that one channel fills both lists with 4 videos each.
        server.data.getJSONArray("channels").remove(3);
        // The splash is launched only after the edit, so the load reads the edited data.
        HomeActivity home = Start.follow(Start.launch().get(), HomeActivity.class).get();
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(1).select();
        View view = page(home).getView();
        assertEquals(4, count(view, R.id.new_recycle));
        assertEquals(4, count(view, R.id.trending_recycle));
    }

    @Test
    public void aVideoPageHidesTheSectionsWithNoRows() {
        HomeActivity home = App.home();
        // Each argument holds the SQL for one section; the cid=0 and catid=0 queries return no
        // rows, so their sections must be GONE while the new section stays visible.
        Bundle args = new Bundle();
        args.putString("argnew", "select * from videos where cid=31");
        args.putString("argtrend", "select * from videos where cid=0");
        args.putString("argpager", "select * from videos where cid=31");
        args.putString("argart", "select * from subcategorys where catid=0");
        ChannelFragment page = new ChannelFragment();
        page.setArguments(args);
        // showFragment puts the page in place directly, and 100 ms lets its queries and visibility
        // changes run.
        home.showFragment(page);
        Start.pass(Duration.ofMillis(100));

        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.new_layout).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.trending_layout).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.artist_layout).getVisibility());
    }

    @Test
    public void thePdfPageLoadsTheViewerForThePdfsPath() {
        HomeActivity home = App.home();
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(2).select();
        Start.pass(Duration.ofMillis(100));

        // The WebView's content is read back from its last loadData call.
        String data = shadowOf((WebView) page(home).getView().findViewById(R.id.webview)).getLastLoadData().data;
        String base = App.server().base();
        // The expected address escapes only ':' and '/' in the server base plus the pdf path
        // before it is put inside the viewer iframe.
        String address = (base + "pdf/catalogue.pdf").replace(":", "%3A").replace("/", "%2F");
        assertTrue(data, data.startsWith("<iframe src='http://docs.google.com/viewer?embedded=true&url=" + address + "'"));
    }

    @Test
    public void theImagePageListsTheImagesAndSharesOneAsAJpeg() throws Exception {
        HomeActivity home = App.home();
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(3).select();
        Start.pass(Duration.ofMillis(100));
        View view = page(home).getView();
        // The offers page lists the 2 images, the first one named Winter Offer.
        assertEquals(2, count(view, R.id.pofferRecycle));
        View first = item(view, R.id.pofferRecycle, 0);
        assertEquals("Winter Offer", ((TextView) first.findViewById(R.id.offer_name)).getText().toString());

        // App.share taps share and returns the chooser request; the progress dialog stays up from
        // the tap until the chooser returns.
        ShadowActivity.IntentForResult chooser = App.share(home, first.findViewById(R.id.offer_share),
                () -> assertFalse(home.progressDialog.isShowing()));
        assertTrue(home.progressDialog.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File jpeg = new File(Environment.getExternalStorageDirectory(), "Demo Catalogue/share_image.jpg");
        assertTrue(jpeg.length() > 0);
        // The stream passed through EXTRA_INTENT has the same byte length as the JPEG written
        // under external storage.
        assertEquals(jpeg.length(), App.stream(chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).length);

        // A result from the chooser takes the progress dialog down.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(home.progressDialog.isShowing());
    }

    @Test
    public void anImageThatCannotBeFetchedTakesTheShareDialogDown() throws Exception {
        StubServer server = App.server();
        // Pointing the first image at a path the server does not serve makes its download fail.
        server.data.getJSONArray("images").getJSONObject(0).put("ipath", "/missing/offer-winter.jpg");
        HomeActivity home = Start.follow(Start.launch().get(), HomeActivity.class).get();
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(3).select();
        // With storage granted, the failed GET must still take the progress dialog down, and no
        // chooser may be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        item(page(home).getView(), R.id.pofferRecycle, 0).findViewById(R.id.offer_share).performClick();
        assertTrue(home.progressDialog.isShowing());
        Start.until(() -> !home.progressDialog.isShowing());
        assertTrue(server.requests().contains("GET /missing/offer-winter.jpg"));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void theFavouritesTabAndTheBellFollowTheDatabaseOnResume() throws Exception {
        StubServer server = App.server();
        // Offers takes the id 4, the position of the Favourites tab behind the four category tabs
        server.data.getJSONArray("categorys").getJSONObject(3).put("catid", 4);
        server.data.getJSONArray("images").getJSONObject(0).put("catid", 4);
        ActivityController<HomeActivity> controller =
                Start.follow(Start.launch().get(), HomeActivity.class);
        HomeActivity home = controller.get();
        TabLayout tabs = home.findViewById(R.id.home_tab);
        View bell = home.findViewById(R.id.notebtn);
        // With no favourites stored only the four category tabs exist, and with no notifications
        // the bell is hidden.
        assertEquals(4, tabs.getTabCount());
        assertEquals(View.GONE, bell.getVisibility());

        // The rows are written straight to the database; only the pause and resume that follow
        // make the activity read them again.
        home.dbHelper.insertFavorite(5, "dmoVid00005", "Product demo 5");
        home.dbHelper.insertNoti("New offers");
        controller.pause().resume();
        assertEquals("Favourites", tabs.getTabAt(4).getText().toString());
        assertEquals("Favourites", ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().getItem(4).getTitle());
        assertEquals(View.VISIBLE, bell.getVisibility());
        // The Favourites tab at index 4 shows FavoriteFragment listing the one stored row.
        tabs.getTabAt(4).select();
        Start.pass(Duration.ofMillis(100));
        assertTrue(page(home) instanceof FavoriteFragment);
        assertEquals(1, count(page(home).getView(), R.id.FavRecycle));

        // The bell opens NotiActivity with page home.
        bell.performClick();
        Intent noti = shadowOf(home).getNextStartedActivity();
        assertEquals(NotiActivity.class.getName(), noti.getComponent().getClassName());
        assertEquals("home", noti.getStringExtra("page"));

        // Once the last favourite is gone, the next resume drops the Favourites tab and drawer
        // item, leaving Offers last again.
        home.dbHelper.deleteFavorite("dmoVid00005");
        controller.pause().resume();
        assertEquals(4, tabs.getTabCount());
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, drawer.size());
        assertEquals("Offers", drawer.getItem(3).getTitle());
    }

    @Test
    public void theFavouritesPageShowsTheHeartWhenThereAreNone() {
        HomeActivity home = App.home();
        home.showFragment(new FavoriteFragment());
        View view = page(home).getView();
        ImageView heart = view.findViewById(R.id.heart);
        // An empty favourites table shows the heart and hides the list; the heart's image is set
        // later, so the test waits until it has a drawable.
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.FavRecycle).getVisibility());
        Start.until(() -> heart.getDrawable() != null);
    }

    @Test
    public void theFirstActiveBannerShowsAfterItsMinutesAndOpensItsLink() {
        HomeActivity home = App.home();
        String picture = App.server().base() + "img/banner-sale.jpg";
        // The banner waits a minute: at 59 seconds no banner dialog is up, and by 61 seconds it
        // is.
        Start.pass(Duration.ofSeconds(59));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BannerDialog);
        Start.pass(Duration.ofSeconds(2));

        // A toast shows the banner's picture address as the banner opens.
        assertEquals(picture, ShadowToast.getTextOfLatestToast());
        BannerDialog banner = (BannerDialog) ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        // Tapping the image starts an ACTION_VIEW for the banner's link through the application
        // context, and the close button dismisses the dialog.
        banner.findViewById(R.id.banner_image).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/sale", link.getDataString());
        banner.findViewById(R.id.banner_close).performClick();
        assertFalse(banner.isShowing());
    }

    @Test
    public void aClosedHomeShowsNoBanner() {
        App.server();
        // The home is destroyed before its banner minute ends, so 61 seconds later no banner
        // dialog may appear.
        Start.follow(Start.launch().get(), HomeActivity.class).pause().stop().destroy();
        Start.pass(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BannerDialog);
    }

    @Test
    public void aBannerWithoutALinkOpensNothing() throws Exception {
        StubServer server = App.server();
        // An empty blink is stored as "image" for this banner, and tapping such a banner must
        // start nothing.
        server.data.getJSONArray("banners").getJSONObject(0).put("blink", "");
        HomeActivity home = Start.follow(Start.launch().get(), HomeActivity.class).get();
        assertEquals("image", rows("select blink from banners where bid=61").get(0));
        Start.pass(Duration.ofMinutes(1));

        ShadowDialog.getLatestDialog().findViewById(R.id.banner_image).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theExitDialogLeavesOnYesStaysOnNoAndRatesOnRateUs() {
        HomeActivity home = App.home();
        // Back opens the exit dialog each time: No keeps the activity, Rate Us opens the store
        // page, Yes finishes it.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.pass(Duration.ofMillis(100));
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Start.pass(Duration.ofMillis(100));
        assertEquals("market://details?id=com.fenviren.vestigedemo", shadowOf(home).getNextStartedActivity().getDataString());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.pass(Duration.ofMillis(100));
        assertTrue(home.isFinishing());
        // the banner and ad timers were cancelled: a minute later neither has fired
        Start.pass(Duration.ofMinutes(2));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BannerDialog);
        // adFinished stays 0, while a running ad timer would have set it to 1 once its minute
        // ended.
        assertEquals(0, SplashActivity.adFinished);
    }

    /**
     * Passes 100 ms so pending fragment transactions and posted work run, then returns whatever
     * fragment sits in frag_container.
     */
    static Fragment page(HomeActivity home) {
        Start.pass(Duration.ofMillis(100));
        return home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /**
     * Returns the drawable resource id an ImageView's image was created from, read through its
     * Robolectric shadow, so tests compare R.drawable ids.
     */
    static int drawable(View dot) {
        return shadowOf(((ImageView) dot).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts the adapter's items rather than laid-out children, so it works on lists that were
     * never measured.
     */
    static int count(View page, int list) {
        return ((RecyclerView) page.findViewById(list)).getAdapter().getItemCount();
    }

    /** The list's row at position, laid out as on a phone screen. */
    static View item(View page, int list, int position) {
        // The list is measured and laid out at 1080 by 1920 so that rows get bound to holders; a
        // position that does not fit on that screen has no holder, the lookup returns null and
        // reading itemView fails.
        RecyclerView recycler = page.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
