/*
 * Builds every address the app calls as static strings: its own server's lists, the YouTube Data
 * API requests and the thumbnail host. Also offers the overflow menu, which opens the contact
 * screen, shares the app or rates it. The addresses are fixed when the class first loads, so the
 * system properties must be set before any code touches AppMenu. Callers put request URLs together
 * from a base ending in key= and one of the parameter constants.
 */
package com.fenviren.vestigedemo.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.ContactActivity;

/**
 * The app's addresses and its overflow menu. The app's server and the YouTube hosts come from the
 * system properties catalogue.server, youtube.api and youtube.images, so a run can point them at
 * another machine.
 */
public class AppMenu {

    static final String server = System.getProperty("catalogue.server", "http://localhost:8080/");
    static final String youtubeApi = System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/");
    static final String youtubeImages = System.getProperty("youtube.images", "https://img.youtube.com/");

    /**
     * Each is the server base plus a path, so the base must end with a slash, as the default does.
     */
    public static final String categoriesUrl = server + "categories";
    public static final String channelsUrl = server + "channels";
    public static final String feedbacksUrl = server + "feedbacks";

    /**
     * Callers append the API key and then a parameter with its id. For example, searchApiUrl + key
     * + channelIdParam + channel id asks for that channel's ten newest videos.
     */
    public static final String searchApiUrl = youtubeApi + "search?part=snippet&type=video&order=date&maxResults=10&key=";
    public static final String channelIdParam = "&channelId=";
    public static final String playlistItemsUrl = youtubeApi + "playlistItems?part=snippet&maxResults=10&key=";
    public static final String playlistIdParam = "&playlistId=";
    public static final String videosApiUrl = youtubeApi + "videos?part=snippet&key=";
    public static final String videoIdParam = "&id=";
    public static final String channelsApiUrl = youtubeApi + "channels?part=snippet&key=";
    public static final String channelsIdParam = "&id=";
    public static final String playlistsApiUrl = youtubeApi + "playlists?part=snippet&key=";
    public static final String playlistsIdParam = "&id=";
    /**
     * Appended after the other parameters to ask for the next page of a result.
     */
    public static final String pageTokenParam = "&pageToken=";

    /**
     * A thumbnail address is this prefix, then the video id, then thumbnailUrlSuffix.
     */
    public static final String thumbnailUrlPrefix = youtubeImages + "vi/";
    public static final String thumbnailUrlSuffix = "/hqdefault.jpg";

    static final String storeUrl = "https://play.google.com/store/apps/details?id=";

    /** Opens the app's store page in the store app, or in the browser when there is none. */
    public static void rateApp(Activity activity) {
        // The market: scheme targets the store app. With none installed, startActivity throws
        // ActivityNotFoundException and the web store page is opened instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + activity.getPackageName())));
        }
    }

    public static void shareApp(Activity activity) {
        String appName = activity.getResources().getString(R.string.app_name);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The store link comes last, after a blank line, which AppMenuTest checks.
        share.putExtra(Intent.EXTRA_TEXT, appName + "\n\nAll products Demo, Result, Motivational video, Business Plan, Catalogue and New offers are available in this app.\n\n" + storeUrl + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Choose One"));
    }

    public static void showMenu(final Activity activity, View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add("Contact Us");
        popup.getMenu().add("Share App");
        popup.getMenu().add("Rate Us");
        // Items are matched by title, so these titles and the ones added above must stay equal.
        // Any title other than the first two rates the app.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                if (title.equals("Contact Us")) {
                    activity.startActivity(new Intent(activity, ContactActivity.class));
                } else if (title.equals("Share App")) {
                    shareApp(activity);
                } else {
                    rateApp(activity);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }
}
