/*
 * Tests the overflow menu on HomeActivity: its three titles in order, the intent each item starts,
 * and the fall back to the web store page for Rate Us.
 */
package com.fenviren.vestigedemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.PopupMenu;

import com.fenviren.vestigedemo.App;
import com.fenviren.vestigedemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

    /**
     * The web store page for this package, as AppMenu builds it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.fenviren.vestigedemo";

    /**
     * Opens the menu and calls its click listener directly with the item at that index. Returns
     * the next activity the home screen started. Each call shows a new popup.
     */
    static Intent pick(HomeActivity home, int item) {
        home.findViewById(R.id.menubtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theMenuReachesContactShareAndRate() {
        HomeActivity home = App.home();
        home.findViewById(R.id.menubtn).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Contact Us", menu.getItem(0).getTitle());
        assertEquals("Share App", menu.getItem(1).getTitle());
        assertEquals("Rate Us", menu.getItem(2).getTitle());

        assertEquals(ContactActivity.class.getName(), pick(home, 0).getComponent().getClassName());
        // Share App starts a chooser, and the share itself is the chooser's EXTRA_INTENT.
        Intent share = pick(home, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + STORE));
        // By default nothing checks whether an activity resolves, so the market intent starts as
        // it is.
        assertEquals("market://details?id=com.fenviren.vestigedemo", pick(home, 2).getDataString());
    }

    @Test
    public void rateUsFallsBackToTheWebStoreWithoutAStoreApp() {
        HomeActivity home = App.home();
        // With checks on, an intent that no activity handles throws ActivityNotFoundException.
        // Only the web store address gets a handler below, so the market intent fails and rateApp
        // falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        assertEquals(STORE, pick(home, 2).getDataString());
    }
}
