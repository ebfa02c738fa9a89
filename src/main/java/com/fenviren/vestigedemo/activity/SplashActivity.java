/*
 * Splash screen that loads the app's whole catalog from a server into the local database and then
 * opens the home screen. Control moves as a chain of Volley callbacks: a configuration response is
 * version-checked, and its API key, ad settings, categories, subcategories, contacts and banners
 * are stored; a second response adds channels, images and PDFs. Channel links are reduced to video
 * or playlist ids, video details turn each video id into a channel id, and one or two pages of
 * videos are stored for up to two channels of each type-0 category. Channel and playlist
 * thumbnails are then fetched, and HomeActivity starts. Each request is issued only from the
 * success callback of the one before it, so the cursors, indexes, page token and running item
 * count kept in fields stay valid between callbacks.
 */
package com.fenviren.vestigedemo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.other.AdManager;
import com.fenviren.vestigedemo.other.AppMenu;
import com.fenviren.vestigedemo.other.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity
{

    /**
     * Anchor view for every error Snackbar shown by the request callbacks.
     */
    RelativeLayout rootLayout;
    ImageView splashImage;
    RequestQueue requestQueue;
    /**
     * Static, so it outlives this instance; parseConfig sets it before any request URL that
     * appends it is built.
     */
    public static String apiKey;

    /**
     * Compared for equality only in checkForUpdate; any difference, higher or lower, brings up the
     * update dialog.
     */
    int localVersion;
    int serverVersion;
    String updateMessage = "";

    /**
     * Running id for stored videos, shared by channel and playlist fetches and never reset here.
     * If one channel stores ids 1 to 5, the next playlist continues at 6.
     */
    int itemCount = 0;
    int totalItems = 0;
    /**
     * Comma-joined video ids. Position k in this list pairs with position k in subcatIds and
     * channelIds below, because buildVideoIdList appends to all three together.
     */
    String videoIdList = "";
    String currentVideoId = "";
    ArrayList<String> playlistIds;
    ArrayList<Integer> subcatIds;
    ArrayList<Integer> channelIds;

    /**
     * Walked across several asynchronous callbacks, so these cursors live in fields rather than
     * locals.
     */
    Cursor categoryCursor;
    Cursor channelCursor;
    Cursor pidCursor;

    /**
     * Start at -1 because nextCategory and nextChannel increment before they move the cursor, so
     * the first call lands on row 0.
     */
    int categoryIndex = -1;
    int channelIndex = -1;
    /**
     * Empty means the current channel's first page is being fetched; a non-empty value means the
     * extra page has already been requested.
     */
    String nextPageToken;

    /**
     * 0 while the ad countdown runs, 1 once it finishes or when the configuration gives no
     * positive time.
     */
    public static int adFinished;
    /**
     * Set from the configuration's minutes value times 60,000; for example, 2 minutes gives
     * 120,000 ms.
     */
    public static int adTimeoutMillis;
    public static CountDownTimer adTimer;

    public static DatabaseHelper dbHelper;
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Static references to this activity and its database helper, set before any request runs.
        context = this;
        dbHelper = new DatabaseHelper(this);
        splashImage = (ImageView)findViewById(R.id.splash_image);

        playlistIds = new ArrayList<String>();
        subcatIds = new ArrayList<Integer>();
        channelIds = new ArrayList<Integer>();

        rootLayout = (RelativeLayout)findViewById(R.id.splashrl);
        // Glide plays the raw splash resource through this target, and DiskCacheStrategy.ALL keeps
        // both the source and the decoded result on disk.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(splashImage);
        Glide.with(this)
                .load(R.raw.splashh)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewTarget);

        // One queue carries every request in the chain.
        requestQueue = Volley.newRequestQueue(this);

        // Waits two seconds so the splash image is visible before the first request starts.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                checkForUpdate(AppMenu.categoriesUrl);
            }
        }, 2000L);


    }

    /**
     * Fetches the configuration document, which holds the update check as well as every config
     * array that parseConfig reads. Its error path offers RETRY with the same url.
     */
    private void checkForUpdate(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null) {
                    try {
                        // Only the first entry of the checkupdate array is read, for its version
                        // code and message.
                        JSONArray jarray = response.getJSONArray("checkupdate");
                        JSONObject jobj = jarray.getJSONObject(0);

                        serverVersion = jobj.getInt("vcode");
                        updateMessage = jobj.getString("message");

                        try {
                            // If this lookup fails, localVersion keeps its previous value (0 on
                            // the first run), so the update dialog appears unless the server also
                            // sends 0.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            localVersion = pInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Equal versions go straight on to parsing. Otherwise the dialog gets the
                        // whole response, so that Not Now can continue with it.
                        if(localVersion == serverVersion)
                        {
                            parseConfig(response);

                        }
                        else
                        {
                            showUpdateDialog(updateMessage, response);
                        }


                    } catch (JSONException e) {
                        // A missing key or a wrong type stops the chain here: the error is shown
                        // as a Toast and no later request is sent.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                try {
                    // The indefinite Snackbar stays until RETRY is pressed, which resends the same
                    // URL through this method.
                    Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkForUpdate(url);
                        }
                    });
                    sb.setActionTextColor(Color.RED);
                    // Reaches the design library's Snackbar text view by id to recolor the
                    // message.
                    TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    sb.show();
                }
                catch (Exception e)
                {

                }
            }
        });

        requestQueue.add(jrequest);
    }

    /**
     * Starts the ad countdown from adTimeoutMillis and clears adFinished first. Calling it again
     * replaces the static timer reference with a new timer.
     */
    public static void startAdTimer()
    {
        adFinished = 0;
        adTimer = new CountDownTimer(adTimeoutMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Converts the remaining milliseconds to whole seconds for the log; for example,
                // 119,400 ms logs 119.
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);


                Log.e("time : ", "" + seconds);
            }

            @Override
            public void onFinish() {
                adFinished = 1;
            }
        };
        adTimer.start();
    }

    /**
     * Because the dialog is not cancelable, a button is the only way out. Update Now only calls
     * AppMenu.rateApp and does not resume loading; Not Now continues with the already fetched
     * configuration.
     */
    public void showUpdateDialog(String message, final JSONObject jobj)
    {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppMenu.rateApp(SplashActivity.this);
                    }
                })
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parseConfig(jobj);
                    }
                })
                .show();
    }

    /**
     * Stores the configuration into the database and then starts the channels request. Every array
     * key read here must be present, because a JSONException skips all later arrays and the next
     * request.
     */
    public void parseConfig(JSONObject jobj)
    {
        try {
            // Clearing first means each launch replaces the stored catalog instead of adding to
            // it.
            dbHelper.clearCatalog();
            dbHelper.clearChannelTables();

            JSONArray jarray = jobj.getJSONArray("apis");
            // Only the first apis entry is used. With an empty array, apiKey keeps whatever value
            // it already had.
            if(jarray.length() > 0) {
                JSONObject jeach = jarray.getJSONObject(0);
                apiKey = jeach.getString("api");
            }

            jarray = jobj.getJSONArray("ads");
            if(jarray.length() > 0)
            {
                JSONObject jeach = jarray.getJSONObject(0);

                // A positive time in minutes starts the countdown. Zero or a negative value marks
                // the ad as finished at once, and the ad id is loaded in either case.
                if(jeach.getInt("time") > 0) {
                    adTimeoutMillis = jeach.getInt("time") * 60 * 1000;
                    startAdTimer();
                }
                else
                    adFinished = 1;

                AdManager.loadAd(this, jeach.getString("adid"));
            }

            // Each categorys entry is stored by its catid. queryCategories later reads back only
            // rows whose type is 0.
            jarray = jobj.getJSONArray("categorys");
            for(int i=0; i< jarray.length(); i++)
            {
                JSONObject jeach = jarray.getJSONObject(i);
                int catId = jeach.getInt("catid");
                String catName = jeach.getString("catname");
                String catPath = jeach.getString("catpath");
                int type = jeach.getInt("type");

                dbHelper.insertCategory(catId, catName, catPath, type);
            }

            // Subcategories are linked to a category through catid. queryChannelsOfCategory uses
            // this link to find a category's channels.
            jarray = jobj.getJSONArray("subcategorys");
            for(int i=0; i< jarray.length(); i++)
            {
                JSONObject jeach = jarray.getJSONObject(i);
                int subCatId = jeach.getInt("subcatid");
                int catId = jeach.getInt("catid");

                String subCatName = jeach.getString("subcatname");
                String subCatPath = jeach.getString("subcatpath");

                dbHelper.insertSubcategory(subCatId, catId, subCatName, subCatPath);
            }

            // Contacts are copied into the database as they are; nothing else in this class reads
            // them.
            jarray = jobj.getJSONArray("contacts");
            for(int i=0; i< jarray.length(); i++)
            {
                JSONObject jeach = jarray.getJSONObject(i);
                int cid = jeach.getInt("cid");
                String cname = jeach.getString("cname");
                int type = jeach.getInt("ctype");

                dbHelper.insertContact(cid, cname, type);
            }

            jarray = jobj.getJSONArray("banners");
            for(int i=0; i< jarray.length(); i++)
            {
                JSONObject jobject = jarray.getJSONObject(i);
                int bid = jobject.getInt("bid");
                int btime = jobject.getInt("btime");
                int bstat = jobject.getInt("bstat");
                String bpath = jobject.getString("bpath");
                String blink = jobject.getString("blink");

                // A blank banner link is stored as "image".
                if(blink.equalsIgnoreCase("") || blink == null)
                {
                    blink = "image";
                }

                dbHelper.insertBanner(bid, bpath, btime, bstat, blink);
            }


            // Sent only after every configuration array has been stored without error.
            fetchChannels(AppMenu.channelsUrl);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches channels, images and PDFs, stores them, and then hands over to buildVideoIdList. A
     * failure shows the RETRY Snackbar for the same URL.
     */
    public void fetchChannels(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {
                    try {
                        // Each channel row keeps its link in "channel" and its kind in "ctype".
                        // buildVideoIdList treats ctype 0 as a single-video link and any other
                        // value as a playlist link.
                        JSONArray jarray = response.getJSONArray("channels");
                        int i, cid, subcatid, ctype;
                        String cname, channel;
                        for(i = 0; i<jarray.length(); i++){


                            JSONObject jobject = jarray.getJSONObject(i);

                            cid = jobject.getInt("cid");
                            subcatid = jobject.getInt("subcatid");

                            channel = jobject.getString("channel");
                            ctype = jobject.getInt("ctype");
                            cname = jobject.getString("cname");
                            dbHelper.insertChannel(cid, subcatid, cname, channel, ctype);
                        }

                        jarray = response.getJSONArray("images");
                        for(i = 0; i<jarray.length(); i++){

                            JSONObject jobject = jarray.getJSONObject(i);

                            int iid = jobject.getInt("iid");
                            int catId = jobject.getInt("catid");

                            String iname = jobject.getString("iname");
                            String ipath = jobject.getString("ipath");

                            dbHelper.insertImage(iid, catId, iname, ipath);
                        }

                        // The pdfs array must also be present; if it is missing, the exception
                        // below stops the chain before any channel is processed.
                        jarray = response.getJSONArray("pdfs");
                        for(i = 0; i<jarray.length(); i++){

                            JSONObject jobject = jarray.getJSONObject(i);

                            int pid = jobject.getInt("pid");
                            int catId = jobject.getInt("catid");

                            String pname = jobject.getString("pname");
                            String ppath = jobject.getString("ppath");

                            dbHelper.insertPdf(pid, catId, pname, ppath);
                        }

                        buildVideoIdList();

                    } catch (Exception e) {
                        // Catches every exception, not just JSON ones, so a database error raised
                        // in the inserts also ends in a Toast.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchChannels(url);
                    }
                });
                sb.setActionTextColor(Color.RED);
                TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                sb.show();
            }
        });

        requestQueue.add(jrequest);

    }

    /**
     * Reads every stored channel and reduces its link to an id. Type-0 channels add a video id to
     * videoIdList, together with their subcategory and cid in the paired lists. Other channels get
     * a pids row with their playlist id. Columns are read by position: 0 as cid, 1 as subcategory
     * id, 3 as link, 4 as type.
     */
    public void buildVideoIdList()
    {
        // Clears earlier video and pid rows and the id string, so that entries are not duplicated.
        dbHelper.clearVideos();
        dbHelper.clearPids();
        videoIdList = "";

        // Extract the video id (ctype 0) or the playlist id from each channel link
        Cursor tempCursor = dbHelper.rawQuery("select * from channels");
        if(tempCursor.moveToFirst())
        {
            do
            {
                if (tempCursor.getInt(4) == 0) {
                    if (tempCursor.getString(3).contains("v=")) {
                        int index = tempCursor.getString(3).indexOf("v=");
                        currentVideoId = "";

                        // Copies characters after "v=" up to the first '&', space or end of the
                        // string; "watch?v=abc123&t=5" yields "abc123".
                        for (int i = index + 2; i < tempCursor.getString(3).length() && tempCursor.getString(3).charAt(i) != '&' && tempCursor.getString(3).charAt(i) != ' '; i++)
                            currentVideoId = currentVideoId + tempCursor.getString(3).charAt(i);

                    } else {
                        int index = tempCursor.getString(3).indexOf(".be/");
                        currentVideoId = "";
                        // A link with neither marker holds no video id: the channel is left out.
                        if(index == -1)
                            continue;

                        // The same scan after ".be/"; "x.be/abc123 extra" yields "abc123".
                        for (int i = index + 4; i < tempCursor.getString(3).length() && tempCursor.getString(3).charAt(i) != '&' && tempCursor.getString(3).charAt(i) != ' '; i++)
                            currentVideoId = currentVideoId + tempCursor.getString(3).charAt(i);
                    }

                    // These three appends must stay together, because fetchChannelDetails uses one
                    // position to index all three.
                    videoIdList = videoIdList + currentVideoId + ",";
                    subcatIds.add(tempCursor.getInt(1));
                    channelIds.add(tempCursor.getInt(0));

                }
                else
                {
                    int index = tempCursor.getString(3).indexOf("list=");
                    currentVideoId = "";

                    // Copies characters after "list=" up to '&', space or the end;
                    // "view?list=PLxyz&index=2" yields "PLxyz".
                    for(int i  = index + 5; i < tempCursor.getString(3).length() && tempCursor.getString(3).charAt(i) != '&' && tempCursor.getString(3).charAt(i) != ' '; i++)
                        currentVideoId = currentVideoId + tempCursor.getString(3).charAt(i);

                    playlistIds.add(currentVideoId);
                    // The pids row ties the playlist id to the channel's cid. nextChannel later
                    // looks it up by that cid.
                    dbHelper.insertPid(tempCursor.getInt(0), tempCursor.getInt(1), currentVideoId);

                }
            }while(tempCursor.moveToNext());
        }
        tempCursor.close();

        if(videoIdList !="")
        {
            // Drops the trailing comma, so "a,b," becomes "a,b" before it is sent as the id
            // parameter.
            videoIdList = videoIdList.substring(0, videoIdList.length() - 1);
            fetchChannelDetails(AppMenu.videosApiUrl + apiKey + AppMenu.videoIdParam + videoIdList);
        }
        else
        {
            // With no single-video channels there is nothing to look up, so the chain goes
            // straight to the category walk.
            queryCategories();
        }

    }

    /**
     * Fetches details for the comma list of video ids and stores each item's snippet.channelId
     * with the cid and subcategory id at its id's index; the response need not keep the order and
     * count of the ids sent.
     */
    public void fetchChannelDetails(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {
                    try
                    {
                        // The cids table is rebuilt from this response alone.
                        dbHelper.clearCids();
                        JSONArray jarray = response.getJSONArray("items");
                        int i;
                        for(i = 0; i<jarray.length(); i++){


                            JSONObject jobject = jarray.getJSONObject(i);
                            JSONObject jsnippet = jobject.getJSONObject("snippet");
                            String channelId = jsnippet.getString("channelId");
                            // Finds the returned id's position in the list that was sent. For
                            // "a,b,c" and an item id "c", the index is 2, so channelIds.get(2) and
                            // subcatIds.get(2) are stored with the channel id.
                            int index = Arrays.asList(videoIdList.split(",")).indexOf(jobject.getString("id"));
                            dbHelper.insertCid(channelIds.get(index), subcatIds.get(index), channelId);
                        }
                        // Begins the per-category video walk only after every cids row is written,
                        // because nextChannel reads them.
                        queryCategories();


                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchChannelDetails(url);
                    }
                });
                sb.setActionTextColor(Color.RED);
                TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                sb.show();
            }
        }
        )
        {
            // Only sets the declared content type; these GET requests are created with no body.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        requestQueue.add(jrequest);

    }

    /**
     * Moves to the next channel of the current category and starts its first page. Single-video
     * channels use their stored channel id for a search; playlist channels use their stored
     * playlist id. Past the last row, it hands over to nextCategory.
     */
    public void nextChannel()
    {
        channelIndex++;
        // Resetting the token makes the fetch methods treat their next response as the first page.
        nextPageToken = "";
        if(channelCursor.moveToPosition(channelIndex))
        {
            if(channelCursor.getInt(4) == 0)
            {
                // Column 0 of the channel cursor is the cid, and column 2 of the cids row is the
                // channel id stored by fetchChannelDetails.
                Cursor cidCursor = dbHelper.rawQuery("select * from cids where cid=" + channelCursor.getInt(0));
                // A channel whose video details were not returned has no cids row: it is skipped.
                if(cidCursor.getCount() == 0)
                {
                    cidCursor.close();
                    nextChannel();
                    return;
                }
                cidCursor.moveToFirst();

                fetchChannelVideos(AppMenu.searchApiUrl + apiKey + AppMenu.channelIdParam + cidCursor.getString(2));
                cidCursor.close();
            }
            else
            {
                // Column 2 of the pids row is the playlist id written in buildVideoIdList.
                pidCursor = dbHelper.rawQuery("select * from pids where cid=" + channelCursor.getInt(0));
                pidCursor.moveToFirst();

                fetchPlaylistVideos(AppMenu.playlistItemsUrl + apiKey + AppMenu.playlistIdParam + pidCursor.getString(2));
                pidCursor.close();
            }

        }
        else
        {
            nextCategory();
        }
    }

    /**
     * Stores the videos from one page of search results for the current channel, and then either
     * requests one more page or moves to the next channel. channelCursor must still point at that
     * channel when the response arrives; this holds because nextChannel is only reached from these
     * callbacks.
     */
    public void fetchChannelVideos(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {
                    try
                    {
                        JSONArray jarray = response.getJSONArray("items");
                        int i;
                        String videoId, title;
                        for(i = 0; i<jarray.length(); i++){


                            JSONObject jobject = jarray.getJSONObject(i);
                            JSONObject jsnippet = jobject.getJSONObject("snippet");
                            title = jsnippet.getString("title");

                            // Items titled "Deleted video", in any letter case, are not stored and
                            // do not use an itemCount id.
                            if(!title.equalsIgnoreCase("Deleted video"))
                            {
                                // Search results keep the video id under id.videoId, while
                                // playlist items keep it under snippet.resourceId.
                                JSONObject jid = jobject.getJSONObject("id");
                                videoId = jid.getString("videoId");

                                // Numbered by the same running
                                // itemCount used for playlist videos.
                                itemCount++;

                                // Columns 1 and 0 of the channel cursor give the subcategory id
                                // and cid that tie the video to its channel.
                                dbHelper.insertVideo(itemCount, videoId, title, "image", channelCursor.getInt(1), channelCursor.getInt(0));
                            }
                        }

                        // Only one extra page is requested per channel
                        if(!(response.has("nextPageToken")))
                        {
                            nextChannel();
                        }
                        else if(nextPageToken.equalsIgnoreCase("")) {
                            nextPageToken = response.getString("nextPageToken");
                            fetchChannelVideos(url + AppMenu.pageTokenParam + nextPageToken);
                        }
                        else
                            nextChannel();

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // RETRY resends the same page URL and leaves nextPageToken as it was, so the page
                // logic continues unchanged.
                Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchChannelVideos(url);
                    }
                });
                sb.setActionTextColor(Color.RED);
                TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                sb.show();
            }
        }
        )
        {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        requestQueue.add(jrequest);

    }

    /**
     * Playlist counterpart of fetchChannelVideos, with the same paging, skipping and numbering of
     * videos.
     */
    public void fetchPlaylistVideos(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {
                    try
                    {
                        JSONArray jarray = response.getJSONArray("items");
                        int i;
                        String videoId, title;
                        for(i = 0; i<jarray.length(); i++){


                            JSONObject jobject = jarray.getJSONObject(i);
                            JSONObject jsnippet = jobject.getJSONObject("snippet");
                            title = jsnippet.getString("title");

                            if(!title.equalsIgnoreCase("Deleted video")) {
                                // Playlist items keep the video id under snippet.resourceId.
                                JSONObject jreso = jsnippet.getJSONObject("resourceId");
                                videoId = jreso.getString("videoId");

                                itemCount++;
                                dbHelper.insertVideo(itemCount, videoId, title, "image", channelCursor.getInt(1), channelCursor.getInt(0));
                            }
                        }

                        // Trace: first page with a token, where nextPageToken is empty, so the
                        // token is saved and page two is requested. Page two with a token, where
                        // nextPageToken is already set, so it moves on. A page with no token moves
                        // on at once.
                        if(!(response.has("nextPageToken")))
                        {
                            nextChannel();
                        }
                        else if(nextPageToken.equalsIgnoreCase("")) {
                            nextPageToken = response.getString("nextPageToken");
                            fetchPlaylistVideos(url + AppMenu.pageTokenParam + nextPageToken);
                        }
                        else
                            nextChannel();

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchPlaylistVideos(url);
                    }
                });
                sb.setActionTextColor(Color.RED);
                TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                sb.show();
            }
        }
        )
        {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        requestQueue.add(jrequest);

    }

    /**
     * Only categories of type 0 are walked. categoryIndex is not reset here, so it relies on its
     * starting value of -1.
     */
    public void queryCategories()
    {
        categoryCursor = dbHelper.rawQuery("select * from categorys where type=0");
        nextCategory();
    }

    public void nextCategory()
    {
        categoryIndex++;
        // Once the cursor runs past the last category, the chain moves on to the thumbnail
        // requests.
        if(categoryCursor.moveToPosition(categoryIndex))
        {
            queryChannelsOfCategory();
        }
        else
            loadChannelIds();
    }

    public void queryChannelsOfCategory()
    {
        // The subquery keeps only channels whose subcategory belongs to the current category, and
        // limit 2 caps it at two channels. Only those two have videos fetched.
        channelCursor = dbHelper.rawQuery("select * from channels where subcatid in (select subcatid from subcategorys where catid =" + categoryCursor.getInt(0) + ") limit 2");
        if(channelCursor.moveToFirst())
        {
            // Resets the channel walk for this category so that the next nextChannel call lands on
            // row 0.
            channelIndex = -1;
            nextChannel();
        }
        else
        {
            nextCategory();
        }
    }

    /**
     * Starts the home screen. This method does not call finish(), so the splash activity is not
     * closed here.
     */
    public void openHome()
    {
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Joins column 2 of every cids row into one comma list and requests thumbnails for those
     * channels. With no rows, it goes straight to the playlists.
     */
    public void loadChannelIds()
    {
        String cids = "";
        Cursor cidCursor = dbHelper.rawQuery("select * from cids");
        if(cidCursor.moveToFirst())
        {
            do{
                cids = cids + cidCursor.getString(2) + ",";
            }while(cidCursor.moveToNext());
            cidCursor.close();

            // Removes the trailing comma, as in buildVideoIdList.
            cids = cids.substring(0, cids.length() - 1);
            fetchChannelThumbnails(AppMenu.channelsApiUrl + apiKey + AppMenu.channelsIdParam + cids);
        }
        else
        {
            loadPlaylists();
        }
    }

    /**
     * Same pattern for the stored playlist ids. With no rows, the home screen opens directly.
     */
    public void loadPlaylists()
    {
        String pids = "";
        Cursor pidCursor = dbHelper.rawQuery("select * from pids");
        if(pidCursor.moveToFirst())
        {
            do{
                pids = pids + pidCursor.getString(2) + ",";
            }while(pidCursor.moveToNext());
            pidCursor.close();

            pids = pids.substring(0, pids.length() - 1);

            fetchPlaylistThumbnails(AppMenu.playlistsApiUrl + apiKey + AppMenu.playlistsIdParam + pids);
        }
        else
            openHome();
    }

    /**
     * Stores each returned channel's high-resolution thumbnail against its id, and then moves on
     * to the playlist thumbnails.
     */
    public void fetchChannelThumbnails(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {
                    try
                    {
                        JSONArray jarray = response.getJSONArray("items");
                        int i;
                        // This local url hides the request URL only inside the loop. The error
                        // listener's RETRY still resends the parameter.
                        String iid, url;
                        for(i = 0; i<jarray.length(); i++){

                            JSONObject jobject = jarray.getJSONObject(i);
                            JSONObject jsnippet = jobject.getJSONObject("snippet");

                            iid = jobject.getString("id");
                            // Requires snippet.thumbnails.high.url on every item; a missing level
                            // throws and ends the chain in the Toast.
                            url = jsnippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");

                            itemCount++;
                            // Matches rows by the id the server returned, so ids that come back
                            // with no item leave their rows without an image.
                            dbHelper.updateCidImage(url, iid);

                        }
                        loadPlaylists();

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchChannelThumbnails(url);
                    }
                });
                sb.setActionTextColor(Color.RED);
                TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                sb.show();
            }
        })
        {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        requestQueue.add(jrequest);

    }

    /**
     * Stores each playlist's high-resolution thumbnail against its id, and opens the home screen
     * once all of them are written.
     */
    public void fetchPlaylistThumbnails(final String url)
    {
        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response != null) {
                    try
                    {
                        JSONArray jarray = response.getJSONArray("items");
                        int i;
                        String iid, url;
                        for(i = 0; i<jarray.length(); i++){

                            JSONObject jobject = jarray.getJSONObject(i);
                            JSONObject jsnippet = jobject.getJSONObject("snippet");

                            iid = jobject.getString("id");
                            url = jsnippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");

                            itemCount++;
                            dbHelper.updatePidImage(url, iid);
                        }
                        // The last step of the loading chain.
                        openHome();

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Snackbar sb = Snackbar.make(rootLayout, volleyError.toString(), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchPlaylistThumbnails(url);
                    }
                });
                sb.setActionTextColor(Color.RED);
                TextView tv = sb.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                sb.show();
            }
        })
        {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        requestQueue.add(jrequest);


    }





    /**
     * Asks for confirmation before leaving. No only closes the dialog, and Rate Us calls
     * AppMenu.rateApp.
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Are you Sure You want to Exit ?")
                .setIcon(R.drawable.logo)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Below API 16 the compat helper is used; newer devices call the
                        // framework's finishAffinity directly.
                        if(Build.VERSION.SDK_INT < 16)
                        {
                            ActivityCompat.finishAffinity(SplashActivity.this);
                        }
                        else
                            finishAffinity();

                        // adTimer is static and stays null if the configuration never started a
                        // countdown, hence the check before cancel.
                        if(adTimer != null)
                            adTimer.cancel();
                        // Refers to the outer class's back handling, because plain super inside
                        // the listener would mean the anonymous class.
                        SplashActivity.super.onBackPressed();
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNeutralButton("Rate Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppMenu.rateApp(SplashActivity.this);
            }
        }).show();
    }
}
