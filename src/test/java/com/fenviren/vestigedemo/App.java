/*
 * Test helpers that start the StubServer, drive the app from its launcher to HomeActivity, and
 * walk the share flow through the storage permission prompt. They also rebuild an activity from
 * saved state, read a shared stream and turn query rows into strings. Several read through
 * SplashActivity.dbHelper, so home must have run before rows sees any data.
 */
package com.fenviren.vestigedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenviren.vestigedemo.activity.HomeActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import server.Start;
import server.StubServer;

/** Test helpers: the app run from its launcher against the stand-in server, and database reads. */
public final class App {

    /**
     * Private, so the helpers are used only statically.
     */
    private App() {
    }

    /** Starts the stand-in server with fresh data, before anything reads the app's addresses. */
    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            // Turns a failed start into an assertion failure, so the test stops there.
            throw new AssertionError(e);
        }
    }

    /** Runs the splash chain on the stand-in's data and returns the HomeActivity it opens. */
    public static HomeActivity home() {
        server();
        // Starts the server first so the splash load reads fresh data, then takes the HomeActivity
        // that the launch leads to.
        return Start.follow(Start.launch().get(), HomeActivity.class).get();
    }

    /**
     * Taps share without the storage permissions (asked with code 3), grants them, taps again and
     * returns the share chooser, started for its result.
     */
    public static ShadowActivity.IntentForResult share(Activity activity, View share, Runnable beforeGrant) {
        // one external storage for the whole run, as on a phone: FileProvider keeps the first it finds;
        // the picture a share before left there is gone, so that this one has to write it
        Path storage = Paths.get("target", "external-storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        storage.resolve("Demo Catalogue/share_image.jpg").toFile().delete();
        share.performClick();
        // The first tap, made without the permissions, must only ask for them.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Lets the caller check or act on the screen while the prompt is pending.
        beforeGrant.run();
        // Discards whatever the first tap started, so the later read sees only the second tap's
        // chooser.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        share.performClick();
        // The second tap writes the picture before the chooser starts, so the test waits for the
        // chooser to appear.
        Start.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // 5 is the request code the share chooser is started with.
        assertEquals(5, chooser.requestCode);
        return chooser;
    }

    /** A new activity made from the saved state of the one before, as on rotation, with its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(ActivityController<T> controller) {
        Bundle state = new Bundle();
        // Tears down in the order a configuration change does: pause, save state into the bundle,
        // stop, destroy.
        controller.pause().saveInstanceState(state).stop().destroy();
        // setup(state) runs create with the saved bundle, then start and resume.
        return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent()).setup(state).get();
    }

    /** What an app that receives the share reads from its stream, with the read grant it is given. */
    public static byte[] stream(Intent share) throws IOException {
        // Without the read grant flag the receiving app could not open the URI, so the test fails
        // here first.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The rows of a query, each row's columns joined with '|'. */
    public static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = SplashActivity.dbHelper.rawQuery(sql);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A null column appears as "null", so the row 1, "Oils", null reads "1|Oils|null".
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        // Closed here because the strings already hold the data.
        cursor.close();
        return rows;
    }
}
