/*
 * Checks that NotiActivity stores and toasts a message passed in its intent, lists stored messages
 * newest first, does not repeat that work when it is made again from the same intent, and empties
 * the list row by row with the trash button, finishing when none are left.
 */
package com.fenviren.vestigedemo.activity;

import static com.fenviren.vestigedemo.App.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenviren.vestigedemo.App;
import com.fenviren.vestigedemo.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotiActivityTest {

    /**
     * Reads a notification row through HomeActivityTest.item, using the content view as the root
     * that holds notirecycle.
     */
    static View row(NotiActivity noti, int position) {
        return HomeActivityTest.item(noti.findViewById(android.R.id.content), R.id.notirecycle, position);
    }

    @Test
    public void aMessageIsStoredAndToastedThenListedNewestFirstUntilTrashEmptiesIt() {
        // App.home runs first so that SplashActivity.dbHelper is ready for the direct insert of an
        // older message.
        App.home();
        SplashActivity.dbHelper.insertNoti("Older news");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotiActivity.class)
                .putExtra("page", "noti").putExtra("msg", "Sale starts today");
        ActivityController<NotiActivity> controller = Robolectric.buildActivity(NotiActivity.class, intent).setup();
        assertEquals("Sale starts today", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Sale starts today", "Older news"), rows("select msg from notis order by id desc"));
        // made again, as on rotation, with the same intent: the message is not stored or shown twice
        ShadowToast.reset();
        NotiActivity noti = App.recreate(controller);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("Sale starts today", "Older news"), rows("select msg from notis order by id desc"));
        assertEquals("Sale starts today", ((TextView) row(noti, 0).findViewById(R.id.notitext)).getText().toString());

        // Trash removes the row from both the notis table and the adapter; removing the last row
        // finishes the activity.
        row(noti, 0).findViewById(R.id.trash).performClick();
        assertEquals(Arrays.asList("Older news"), rows("select msg from notis"));
        assertEquals(1, ((RecyclerView) noti.findViewById(R.id.notirecycle)).getAdapter().getItemCount());
        assertFalse(noti.isFinishing());
        row(noti, 0).findViewById(R.id.trash).performClick();
        assertTrue(noti.isFinishing());
    }
}
