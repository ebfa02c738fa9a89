/*
 * Keeps the catalogue in SQLite. onCreate builds every table listed in TABLES. The clear methods
 * empty groups of tables before fresh data is written. The insert, update and delete methods write
 * rows through bound arguments. Inserts give values by position, so their arguments follow the
 * column order in TABLES. Readers get a Cursor from rawQuery with SQL they build themselves. The
 * database opens on the first getReadableDatabase or getWritableDatabase call.
 */
package com.fenviren.vestigedemo.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store for the catalogue. Column order matters: the screens read columns by index.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements VestigeDatabase {

    /**
     * Each entry is a table name followed by its column list. Whole, it serves "create table"; cut
     * at the first '(', it serves "drop table". Changing columns here changes the indexes that
     * readers use.
     */
    static final String[] TABLES = {
            "categorys(catid integer, catname text, catpath text, type integer)",
            "subcategorys(subcatid integer, catid integer, subcatname text, subcatpath text)",
            "contacts(cid integer, cname text, ctype integer)",
            "banners(bid integer, bpath text, btime integer, bstat integer, blink text)",
            "channels(cid integer, subcatid integer, cname text, channel text, ctype integer)",
            "images(iid integer, catid integer, iname text, ipath text)",
            "pdfs(pid integer, catid integer, pname text, ppath text)",
            "cids(cid integer, subcatid integer, channelid text, image text)",
            "pids(cid integer, subcatid integer, playlistid text, image text)",
            "videos(id integer, videoid text, vname text, image text, subcatid integer, cid integer)",
            "cvideos(id integer, videoid text, vname text, image text, subcatid integer, cid integer)",
            "favorite(id integer, videoid text, title text)",
            "message(agreed integer)",
            "notis(id integer primary key autoincrement, msg text)"
    };

    public DatabaseHelper(Context context) {
        // Version 1. Raising it runs onUpgrade on existing installs, which drops every table along
        // with its data.
        super(context, "catalogue.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("create table " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // For "categorys(catid integer, ...)", indexOf('(') is 9 and the substring is
            // "categorys".
            db.execSQL("drop table if exists " + table.substring(0, table.indexOf('(')));
        }
        onCreate(db);
    }

    public Cursor rawQuery(String sql) {
        // The SQL runs as given, with no bound arguments.
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Arguments are bound to the ? marks in order, so a quote inside a name cannot break the
     * statement.
     */
    private void execute(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Deletes the rows but keeps the tables.
     */
    public void clearCatalog() {
        execute("delete from categorys");
        execute("delete from subcategorys");
        execute("delete from contacts");
        execute("delete from banners");
    }

    public void clearChannelTables() {
        execute("delete from channels");
        execute("delete from images");
        execute("delete from pdfs");
    }

    public void clearVideos() {
        execute("delete from videos");
    }

    public void clearCustomVideos() {
        execute("delete from cvideos");
    }

    public void clearPids() {
        execute("delete from pids");
    }

    public void clearCids() {
        execute("delete from cids");
    }

    public void insertCategory(int catId, String catName, String catPath, int type) {
        execute("insert into categorys values(?, ?, ?, ?)", catId, catName, catPath, type);
    }

    public void insertSubcategory(int subCatId, int catId, String subCatName, String subCatPath) {
        execute("insert into subcategorys values(?, ?, ?, ?)", subCatId, catId, subCatName, subCatPath);
    }

    public void insertContact(int cid, String cname, int ctype) {
        execute("insert into contacts values(?, ?, ?)", cid, cname, ctype);
    }

    public void insertBanner(int bid, String bpath, int btime, int bstat, String blink) {
        execute("insert into banners values(?, ?, ?, ?, ?)", bid, bpath, btime, bstat, blink);
    }

    public void insertChannel(int cid, int subcatId, String cname, String channel, int ctype) {
        execute("insert into channels values(?, ?, ?, ?, ?)", cid, subcatId, cname, channel, ctype);
    }

    public void insertImage(int iid, int catId, String iname, String ipath) {
        execute("insert into images values(?, ?, ?, ?)", iid, catId, iname, ipath);
    }

    public void insertPdf(int pid, int catId, String pname, String ppath) {
        execute("insert into pdfs values(?, ?, ?, ?)", pid, catId, pname, ppath);
    }

    public void insertPid(int cid, int subcatId, String playlistId) {
        // The image column starts as the text 'image' until updatePidImage writes the playlist's
        // picture address.
        execute("insert into pids values(?, ?, ?, 'image')", cid, subcatId, playlistId);
    }

    public void insertCid(int cid, int subcatId, String channelId) {
        // Same for channels: the column holds 'image' until updateCidImage replaces it.
        execute("insert into cids values(?, ?, ?, 'image')", cid, subcatId, channelId);
    }

    public void insertVideo(int id, String videoId, String title, String image, int subcatId, int cid) {
        execute("insert into videos values(?, ?, ?, ?, ?, ?)", id, videoId, title, image, subcatId, cid);
    }

    public void insertCustomVideo(int id, String videoId, String title, String image, int subcatId, int cid) {
        execute("insert into cvideos values(?, ?, ?, ?, ?, ?)", id, videoId, title, image, subcatId, cid);
    }

    public void updateCidImage(String url, String channelId) {
        // Updates every cids row with that channel id. If no row matches, nothing changes.
        execute("update cids set image = ? where channelid = ?", url, channelId);
    }

    public void updatePidImage(String url, String playlistId) {
        execute("update pids set image = ? where playlistid = ?", url, playlistId);
    }

    public void insertMessage() {
        // Each call adds another row holding 1, and nothing stops duplicates.
        execute("insert into message values(1)");
    }

    public void insertNoti(String msg) {
        // id is left out, so SQLite assigns the next autoincrement value, which deleteNoti later
        // takes.
        execute("insert into notis(msg) values(?)", msg);
    }

    public void deleteNoti(int id) {
        execute("delete from notis where id = ?", id);
    }

    public Cursor queryFavorite(String videoId) {
        // The video id is bound as an argument. An empty cursor means the video is not a favorite.
        return getReadableDatabase().rawQuery("select * from favorite where videoid = ?", new String[]{videoId});
    }

    public void insertFavorite(int id, String videoId, String title) {
        execute("insert into favorite values(?, ?, ?)", id, videoId, title);
    }

    public void deleteFavorite(String videoId) {
        // Removes every favorite row with that video id, duplicates included.
        execute("delete from favorite where videoid = ?", videoId);
    }
}
