/*
 * The part of DatabaseHelper that readers and video writers call, limiting them to rawQuery, the
 * two video tables and the message flag.
 */
package com.fenviren.vestigedemo.other;

import android.database.Cursor;

/**
 * The catalogue store as the fragments, adapters and the artist screen see it.
 */
public interface VestigeDatabase {

    /**
     * Runs the SQL as given; the caller reads the cursor's columns by index.
     */
    Cursor rawQuery(String sql);

    void clearVideos();

    void insertVideo(int id, String videoId, String title, String image, int subcatId, int cid);

    /** Empties cvideos, the table the artist screen shows one channel's videos from. */
    void clearCustomVideos();

    void insertCustomVideo(int id, String videoId, String title, String image, int subcatId, int cid);

    void insertMessage();
}
