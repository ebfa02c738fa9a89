package com.fenviren.vestigedemo;

import android.database.Cursor;

import com.fenviren.vestigedemo.activity.HomeActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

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
