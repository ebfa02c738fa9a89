/*
 * Shows the channels of one subcategory as a two-column grid; tapping one fetches its videos from
 * a remote video API, stores them in the local cvideos table and swaps in a video list. onCreate
 * places queryCursor on the chosen subcategory row and opens channelCursor on its channels, while
 * CategoryAdapter runs the same channel query to draw the cards. openItem chooses a search request
 * or a playlist-items request by the channel's type column. Both parsers insert rows and end in
 * showVideos after at most one extra page. pageLoaded tells onBackPressed which view is up.
 */
package com.fenviren.vestigedemo.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.fenviren.vestigedemo.other.VestigeDatabase;
import com.fenviren.vestigedemo.other.VideoListAdapter;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends AppCompatActivity {

    VideoListAdapter videoAdapter;
    CategoryAdapter categoryAdapter;
    RecyclerView recyclerView;
    ImageView menuButton,artImage,loader;
    Toolbar toolbar;
    /**
     * position is the row index of the chosen subcategory in the caller's query. itemCount is only
     * ever increased, never reset, so ids given to inserted videos keep rising across every
     * channel opened here. pageLoaded is 0 on the channel grid and 1 once results have been parsed
     * or videos are shown.
     */
    int position,itemCount=0,pageLoaded=0;
    /**
     * nextPageToken is empty until a first page returns a token; a non-empty value is what stops
     * any further page request.
     */
    String query,videosQuery,page,channelsQuery,nextPageToken="";
    /**
     * queryCursor stays open on the subcategory row for the activity's whole life, because the
     * parsers and showVideos read its columns again. channelCursor stays open so openItem can map
     * a tapped grid position back to a channel row.
     */
    Cursor queryCursor,channelCursor,cidCursor,pidCursor;
    RequestQueue requestQueue;
    RelativeLayout rootLayout;
    VestigeDatabase dbHelper;

    /**
     * Grid adapter over the rows of the query given to its constructor. It is only built with
     * channelsQuery, so its positions line up with channelCursor, which runs the same query text.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        Cursor cursor;
        Context context;
        String query,page;

        public class CategoryHolder extends RecyclerView.ViewHolder{

            ImageView thumbnail;
            TextView titleView;
            CardView card;

            public CategoryHolder(View view) {
                super(view);
                thumbnail=(ImageView)view.findViewById(R.id.vid_image);
                titleView=(TextView)view.findViewById(R.id.vid_title);
                card=(CardView)view.findViewById(R.id.video_card);
            }
        }
        public CategoryAdapter(Context context,String query,String page){
            this.context=context;
            this.query=query;
            this.page=page;
            // One cursor per adapter; showCategories builds a new adapter, and so a new cursor,
            // every time the grid is shown.
            cursor=dbHelper.rawQuery(query);
        }

        @Override
        public int getItemCount() {
            return cursor.getCount();
        }

        public CategoryHolder inflateHolder(ViewGroup parent,int viewType){
            LayoutInflater inflater=LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.video_item, parent, false);
            CategoryHolder viewHolder=new CategoryHolder(rootView);
            return  viewHolder;
        }

        public void bindHolder(CategoryHolder holder,final int position){

            // One cursor serves every card, so it is moved to the bound row before any column is
            // read.
            cursor.moveToPosition(position);

            DisplayMetrics metrics=context.getResources().getDisplayMetrics();
            int padPix= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,metrics);
            int marPix= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,metrics);
            int neededPix= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,32,metrics);
            // A card is half the screen width less 15dp, and three quarters as tall as it is wide.
            // On a 1080px screen at density 3: 15dp is 45px, width is (1080-45)/2 = 517, height is
            // 517 - 517/4 = 517 - 129 = 388. The left and bottom margins are 5dp, or 15px.
            int cardWidth=(metrics.widthPixels-padPix)/2;
            int cardHeight=cardWidth-(cardWidth/4);

            FrameLayout.LayoutParams cardParams=new FrameLayout.LayoutParams(cardWidth,cardHeight);
            cardParams.setMargins(marPix,0,0,marPix);

            holder.card.setLayoutParams(cardParams);

            CircularProgressDrawable progress=new CircularProgressDrawable(context);
            progress.setStrokeWidth(5f);
            progress.setCenterRadius(50f);
            progress.start();

            Cursor tempCursor;
            // Column 4 is the channel type: 0 looks up the picture in cids, any other value in
            // pids, both keyed by the channel's column 0. Column 3 of that row is the image loaded
            // below.
            if(cursor.getInt(4)==0)
                tempCursor=dbHelper.rawQuery("select * from cids where cid="+cursor.getInt(0));
            else
                tempCursor=dbHelper.rawQuery("select * from pids where cid="+cursor.getInt(0));
            tempCursor.moveToFirst();

            // A channel whose video details were not returned has no cids row, and no picture.
            if(tempCursor.getCount()>0)
                Glide.with(context)
                        .load(tempCursor.getString(3))
                        .centerCrop()
                        .placeholder(progress)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbnail);
            tempCursor.close();
            holder.titleView.setPadding(20,20,20,20);
            // The card title is column 2 of the channel row.
            holder.titleView.setText(cursor.getString(2));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter position captured when this card was bound; openItem
                    // uses it as an index into channelCursor.
                    openItem(position);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CategoryHolder) holder, position);
        }
    }

    /**
     * Search branch: each item carries its video id under id.videoId. Every video is filed under
     * the current subcategory, with queryCursor column 1 passed as sub and column 0 as channel.
     * Column 0 is also the cid that showVideos filters on.
     */
    public void fetchSearchResults(final String url){
        // method 0 = GET
        JsonObjectRequest searchRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response!=null) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("items");
                        JSONObject videoObject, idObject, snippetObject;
                        String vTitle, vId, vImage;
                        int channel, sub;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            videoObject = jsonArray.getJSONObject(i);
                            snippetObject = videoObject.getJSONObject("snippet");
                            vTitle = snippetObject.getString("title");
                            // Items titled "Deleted video", in any letter case, are skipped and
                            // use no itemCount value.
                            if(vTitle.equalsIgnoreCase("Deleted video"))
                                continue;
                            idObject = videoObject.getJSONObject("id");
                            vId = idObject.getString("videoId");
                            vImage = "image";
                            // Incremented before the insert, so the first stored video in this
                            // activity gets id 1. Later ones keep counting up, giving the
                            // ascending order that showVideos sorts by.
                            itemCount++;
                            sub = queryCursor.getInt(1);
                            channel = queryCursor.getInt(0);
                            dbHelper.insertCustomVideo(itemCount,vId, vTitle, vImage, sub, channel);
                        }
                        pageLoaded=1;
                        // only one further page is fetched
                        if (response.has("nextPageToken")) {
                            if(nextPageToken.equalsIgnoreCase("")) {
                                nextPageToken = response.getString("nextPageToken");
                                fetchSearchResults(url + AppMenu.pageTokenParam + nextPageToken);
                            }
                            else
                                showVideos();
                        }
                        else
                            showVideos();
                    } catch (JSONException e) {
                        // On malformed JSON the error text is toasted and the channel grid is
                        // rebuilt. The grid is made visible here because openItem hid it and
                        // showCategories does not show it again.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        recyclerView.setVisibility(View.VISIBLE);
                        showCategories();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -2 = indefinite duration
                Snackbar snackbar = Snackbar.make(rootLayout, error.toString(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retries the exact URL that failed, so a failed second-page
                                // request is repeated with its token. The loader stays on screen
                                // until a retry succeeds or the user goes back.
                                fetchSearchResults(url);
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        requestQueue.add(searchRequest);
    }

    /**
     * Playlist parser: video ids come from snippet.resourceId.videoId. url is the playlist URL,
     * which is extended with the page token for the follow-up request through fetchPlaylistItems.
     * The paging rule is the same as in search: a token is followed only while nextPageToken is
     * still empty, so at most two pages are stored.
     */
    public void parseVideos(JSONObject response,final String url){
        try {
            JSONArray jsonArray = response.getJSONArray("items");
            JSONObject videoObject, idObject, snippetObject;
            String vTitle, vId, vImage;
            int channel, sub;
            for (int i = 0; i < jsonArray.length(); i++) {
                videoObject = jsonArray.getJSONObject(i);
                snippetObject = videoObject.getJSONObject("snippet");
                vTitle = snippetObject.getString("title");
                if(vTitle.equalsIgnoreCase("Deleted video"))
                    continue;
                idObject = snippetObject.getJSONObject("resourceId");
                vId = idObject.getString("videoId");
                vImage = "image";
                itemCount++;
                sub = queryCursor.getInt(1);
                channel = queryCursor.getInt(0);
                dbHelper.insertCustomVideo(itemCount,vId, vTitle, vImage, sub, channel);
            }
            pageLoaded=1;
            // only one further page is fetched
            if (response.has("nextPageToken")&&nextPageToken.equalsIgnoreCase("")) {
                nextPageToken = response.getString("nextPageToken");
                fetchPlaylistItems(url+AppMenu.pageTokenParam+nextPageToken);
            }
            else
                showVideos();
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            recyclerView.setVisibility(View.VISIBLE);
            showCategories();
        }
    }

    /**
     * Only queues the request; parseVideos does the parsing and receives the request URL so it can
     * add a page token to it.
     */
    public void fetchPlaylistItems(final String url){
        // method 0 = GET
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response!=null) {
                    parseVideos(response,url);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -2 = indefinite duration
                Snackbar snackbar = Snackbar.make(rootLayout, error.toString(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchPlaylistItems(url);
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        requestQueue.add(request);
    }

    /**
     * Resets state before any fetch. The grid is hidden, the loader is shown, clearCustomVideos is
     * called and the page token is emptied, so a newly opened channel starts again from its first
     * page.
     */
    public void openItem(int position){
        recyclerView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        channelCursor.moveToPosition(position);
        dbHelper.clearCustomVideos();
        nextPageToken="";
        // Column 4 selects the source. 0 means a channel searched by the id in cids column 2; any
        // other value means a playlist whose id is in pids column 2.
        if(channelCursor.getInt(4)==0){
            cidCursor=dbHelper.rawQuery("select * from cids where cid="+channelCursor.getInt(0));
            // A channel whose video details were not returned has no channel id: no videos.
            if(cidCursor.getCount()==0){
                cidCursor.close();
                // With no cids row, no request is made and showVideos runs at once.
                showVideos();
                return;
            }
            cidCursor.moveToFirst();
            fetchSearchResults(AppMenu.searchApiUrl+SplashActivity.apiKey+AppMenu.channelIdParam+cidCursor.getString(2));
            // The channel id has already been copied into the URL string, so closing the cursor
            // right after queuing does not affect the request.
            cidCursor.close();
        }
        else {
            pidCursor=dbHelper.rawQuery("select * from pids where cid="+channelCursor.getInt(0));
            pidCursor.moveToFirst();
            fetchPlaylistItems(AppMenu.playlistItemsUrl+SplashActivity.apiKey+AppMenu.playlistIdParam+pidCursor.getString(2));
            pidCursor.close();
        }
    }

    /**
     * Calls the superclass back handling directly, which bypasses the override below that would
     * route back to the channel grid. The fade animation is then applied to the exit.
     */
    public void finishWithTransition(){
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    /**
     * Returns to the channel grid. pageLoaded drops to 0 so the next Back leaves the activity, and
     * a new CategoryAdapter re-runs channelsQuery.
     */
    public void showCategories(){
        pageLoaded=0;
        loader.setVisibility(View.GONE);
        categoryAdapter=new CategoryAdapter(CustomActivity.this,channelsQuery,page);
        GridLayoutManager layoutManager=new GridLayoutManager(CustomActivity.this,2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);
    }

    public void showVideos(){
        pageLoaded=1;
        // Videos are read back by the subcategory id in queryCursor column 0, the same value
        // stored as channel at insert time, in ascending id order.
        videosQuery = "select * from cvideos where cid=" + queryCursor.getInt(0) + " order by id asc";
        loader.setVisibility(View.GONE);
        videoAdapter = new VideoListAdapter(CustomActivity.this, videosQuery, page);
        GridLayoutManager layoutManager = new GridLayoutManager(CustomActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // From the video list, Back only returns to the channels. From the channel grid, it passes
        // control to AdManager.showAd when SplashActivity.adFinished is 1, and otherwise finishes
        // with the fade transition.
        if(pageLoaded==1)
            showCategories();
        else {
            if (SplashActivity.adFinished == 1) {
                AdManager.showAd("artist", CustomActivity.this);
            } else
                finishWithTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        setContentView(R.layout.activity_custom);
        dbHelper = SplashActivity.dbHelper;

        requestQueue= Volley.newRequestQueue(this);

        // getExtras() is dereferenced directly, so the starting intent must carry extras with
        // position, page and query.
        position=getIntent().getExtras().getInt("position");
        page =getIntent().getExtras().getString("page");

        rootLayout=(RelativeLayout)findViewById(R.id.custom_rl);
        toolbar=(Toolbar)findViewById(R.id.artist_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loader=(ImageView)findViewById(R.id.loader);
        DisplayMetrics screenMetrics=getResources().getDisplayMetrics();
        // The loader is a centred square half the screen width; a 1080px-wide screen gives
        // 540x540px. The drawable target lets Glide play the raw loading animation in it.
        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(screenMetrics.widthPixels/2,screenMetrics.widthPixels/2);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        loader.setLayoutParams(param);
        GlideDrawableImageViewTarget loaderTarget = new GlideDrawableImageViewTarget(loader);
        Glide.with(CustomActivity.this)
                .load(R.raw.load)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(loaderTarget);

        query = getIntent().getExtras().getString("query");
        // The caller's query is run again here and the cursor moved to position, so the query and
        // position must describe the same rows the caller listed.
        queryCursor = dbHelper.rawQuery(query);
        queryCursor.moveToPosition(position);

        // Column 0 of the chosen row is the subcategory id that links channels to it. Column 2
        // gives the toolbar title and column 3 the header image URL.
        channelsQuery="select * from channels where subcatid="+queryCursor.getInt(0);
        channelCursor=dbHelper.rawQuery(channelsQuery);

        menuButton=(ImageView)findViewById(R.id.menuartbtn);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenu.showMenu(CustomActivity.this, v);
            }
        });

        recyclerView=(RecyclerView)findViewById(R.id.artist_recycle);
        artImage=(ImageView)findViewById(R.id.art_image);
        toolbar.setTitle(queryCursor.getString(2));

        CircularProgressDrawable progressDrawable=new CircularProgressDrawable(CustomActivity.this);
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(50f);
        progressDrawable.start();

        Glide.with(CustomActivity.this)
                .load(queryCursor.getString(3))
                .centerCrop()
                .placeholder(progressDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(artImage);

        // Opens on the channel grid with pageLoaded at 0.
        showCategories();
    }
}
