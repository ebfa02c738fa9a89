package com.fenviren.vestigedemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.fenviren.vestigedemo.activity.HomeActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Start;
import server.StubServer;

/** Test helpers: the app run from its launcher against the stand-in server, and database reads. */
public final class App {

    private App() {
    }

    /** Starts the stand-in server with fresh data, before anything reads the app's addresses. */
    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the splash chain on the stand-in's data and returns the HomeActivity it opens. */
    public static HomeActivity home() {
        server();
        return Start.follow(Start.launch().get(), HomeActivity.class).get();
    }

    /**
     * Taps share without the storage permissions (asked with code 3), grants them, taps again and
     * returns the share chooser, started for its result.
     */
    public static ShadowActivity.IntentForResult share(Activity activity, View share, Runnable beforeGrant) {
        share.performClick();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        beforeGrant.run();
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        share.performClick();
        Start.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, chooser.requestCode);
        return chooser;
    }

    /** The rows of a query, each row's columns joined with '|'. */
    public static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = SplashActivity.dbHelper.rawQuery(sql);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
