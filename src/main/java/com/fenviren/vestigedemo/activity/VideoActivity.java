/*
 * Shows the rows of a database query as a two-column grid of video thumbnails under an embedded
 * YouTube player, and lets the user step through them, mark them as favourites and share a
 * thumbnail. The query, a page name and a starting position arrive as intent extras. One cursor
 * from that query is shared by the activity and its adapter, and position is the row that
 * showPosition, toggleFavourite and the share path move that cursor back to before reading it.
 * Grid taps call showPosition, and the player's end and error events call playNext. Sharing runs
 * checkPermissions, then loadShareImage fetches the thumbnail, sendShareIntent writes it to a file
 * and opens a chooser, and onActivityResult hides the waiting snackbar.
 */
package com.fenviren.vestigedemo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.sdsmdg.tastytoast.TastyToast;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.other.AppMenu;
import com.fenviren.vestigedemo.other.DatabaseHelper;
import com.fenviren.vestigedemo.other.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    RelativeLayout videoLayout;
    RecyclerView recyclerView;
    VideoAdapter adapter;
    /**
     * Rows are read by column index: 0 as an int passed to insertFavorite, 1 as the video id and 2
     * as the title. The adapter holds this same object until swapCursor, and binding moves it, so
     * code here moves it back to position before reading.
     */
    Cursor cursor;

    ImageView likeButton,shareButton;
    TextView titleView;
    Toolbar toolbar;
    ImageView menuButton;

    /**
     * Set by the player's fullscreen listener; while it is true, back only turns the screen to
     * portrait.
     */
    boolean fullscreen=false;

    YouTubePlayerSupportFragment playerFragment;
    YouTubePlayer player;

    String page,query;
    /**
     * Index of the row being shown. It starts from the position extra, playNext stops it at
     * getCount()-1, and toggleFavourite steps it back when the favourites list shrinks.
     */
    int position=0;
    DatabaseHelper favorites;

    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    Bitmap shareBitmap;
    /**
     * Indefinite, so it stays until dismissed; only a failed thumbnail load or the chooser's
     * return under request 5 dismisses it.
     */
    Snackbar snackbar;
    int retryCount = 0;
    Uri shareUri;

    /**
     * Returns true only when every entry in permissions is already granted.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Only the missing permissions are requested, under code 3, which
            // onRequestPermissionsResult matches. Returning false means the share does not start
            // now; the user taps share again once access is granted.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 3);
            return false;
        }
        return true;
    }

    /**
     * Does nothing until onInitializationSuccess sets player, so a call made earlier is dropped
     * and the first video is started from that callback instead.
     */
    public void playVideo(String url) {
        if(player!=null)
            player.a(url);
    }

    /**
     * Makes pos current and refreshes the title, like icon and player from that row. Grid taps,
     * playNext and the removal path of toggleFavourite use it; pos must lie within the cursor.
     */
    public void showPosition(int pos) {
        position=pos;
        cursor.moveToPosition(position);
        titleView.setText(cursor.getString(2));
        updateLikeIcon();
        playVideo(cursor.getString(1));
    }


    /**
     * Adds the current row to favourites or removes it, keyed by the id in column 1.
     */
    public void toggleFavourite() {
        cursor.moveToPosition(position);
        String id=cursor.getString(1);
        Cursor cur=favorites.queryFavorite(id);
        if(cur.moveToFirst())
        {
            cur.close();
            favorites.deleteFavorite(id);
            TastyToast.makeText(getApplicationContext(),"Removed From Favourites",0,1);
            // On the favourites page the list itself shrinks, so the cursor is reloaded and the
            // position kept in range.
            if(page.equalsIgnoreCase("favorite"))
            {
                cur=favorites.rawQuery("select * from favorite");
                // No favourites left, so the screen is left through onBackPressed.
                if(!cur.moveToFirst())
                    onBackPressed();
                else {
                    // If the removed row was the last one, step back one. For example, with three
                    // favourites and position 2 removed, the new count is 2, so position becomes
                    // 1.
                    if(position==cur.getCount())
                        position=position-1;
                    // The new cursor is stored before showPosition reads it; swapCursor then
                    // closes the adapter's old cursor and redraws the grid.
                    cursor=favorites.rawQuery("select * from favorite");
                    cursor.moveToPosition(position);
                    showPosition(position);
                    adapter.swapCursor(cursor);
                }
                cur.close();
            }
        }
        else {
            cur.close();
            String title=cursor.getString(2);
            favorites.insertFavorite(cursor.getInt(0),cursor.getString(1),title);
            TastyToast.makeText(getApplicationContext(),"Added to Favourites",0,1);
        }
        updateLikeIcon();
    }

    /**
     * Reads the row the cursor is on now, so callers must have moved it to position first. On the
     * favourites page a saved video gets a different heart drawable than on other pages.
     */
    public void updateLikeIcon() {
        String id=cursor.getString(1);
        Cursor cur=favorites.queryFavorite(id);
        if(cur.moveToFirst())
        {
            if (!page.equalsIgnoreCase("favorite"))
                likeButton.setImageResource(R.drawable.like);
            else
                likeButton.setImageResource(R.drawable.bheart);
        }
        else
            likeButton.setImageResource(R.drawable.nolike);
        cur.close();
    }

    public void playNext() {
        // At the last row nothing advances and a toast is shown instead; the player's end and
        // error events arrive here too, so playback stops after the last row.
        if(position!=cursor.getCount()-1)
        {
            position++;
            showPosition(position);
        }
        else
            Toast.makeText(getApplicationContext(),"No More Videos",Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls the base onBackPressed directly, so the override below, which routes here, is not
     * entered again; the fade animations are then applied to the exit.
     */
    public void closeWithAnimation() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void loadShareImage(){

        snackbar.show();
        cursor.moveToPosition(position);
        String videoId = cursor.getString(1);
        // The thumbnail URL is the video id wrapped in the prefix and suffix held by AppMenu.
        String small_pic = AppMenu.thumbnailUrlPrefix +videoId+AppMenu.thumbnailUrlSuffix;

        // Glide delivers the bitmap to the callback; only on success does the share go on, with
        // the bitmap kept in shareBitmap for sendShareIntent to write.
        Glide.with(this)
                .load(small_pic)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        shareBitmap = resource;
                        sendShareIntent();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        snackbar.dismiss();
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5 is the code sendShareIntent starts the chooser with, so whatever the result, the
        // waiting snackbar goes away.
        if (requestCode == 5) {
            snackbar.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        // In fullscreen, back only forces portrait and does not leave; the fullscreen flag itself
        // is reset by the player's listener.
        if(fullscreen){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            // When SplashActivity.adFinished is 1, leaving is handed to AdManager.showAd with this
            // activity instead of closing here.
            if(SplashActivity.adFinished == 1) {
                AdManager.showAd("video",this);
            } else {
                closeWithAnimation();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_video);
        // Uses the helper held by SplashActivity, so that activity must have set it up before this
        // one starts.
        favorites = SplashActivity.dbHelper;
        toolbar = findViewById(R.id.vid_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoLayout = findViewById(R.id.video_rl);
        recyclerView = findViewById(R.id.Vrecycle);
        likeButton = findViewById(R.id.like);
        shareButton = findViewById(R.id.share);

        playerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The intent must carry query, page and position extras; the cursor is moved to position
        // before the title is read from column 2.
        query = getIntent().getExtras().getString("query");
        cursor = favorites.rawQuery(query);
        page = getIntent().getExtras().getString("page");
        position = getIntent().getExtras().getInt("position");
        cursor.moveToPosition(position);
        menuButton = findViewById(R.id.menuvidbtn);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenu.showMenu(VideoActivity.this,v);
            }
        });
        titleView = findViewById(R.id.vid_main_title);
        titleView.setText(cursor.getString(2));

        final int toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int heightdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        // Half the screen height less 56dp for the toolbar and 50dp more. At density 3 on a
        // 1920px-tall screen: 960 - (168 + 150) = 642px.
        int playerHeight=(screenHeight/2)-(toolbarHeight+heightdp);

        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
        playerFragment.getView().setLayoutParams(relParam);

        adapter = new VideoAdapter(this,cursor);

        // Two columns, scrolled so the starting item is in view.
        GridLayoutManager layoutManager =new GridLayoutManager(this,2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(position);

        snackbar = Snackbar.make(videoLayout, "Fetching Image Plz Wait", Snackbar.LENGTH_INDEFINITE);
        // A ProgressBar is shown beside the snackbar's text by adding it to the text view's
        // parent.
        ViewGroup contentLay = (ViewGroup) snackbar.getView().findViewById(R.id.snackbar_text).getParent();
        ProgressBar item = new ProgressBar(this);
        item.setPadding(0,5,20,5);
        contentLay.addView(item);


        // Sets the icon for the starting row, which the cursor was moved to above.
        updateLikeIcon();

        // initialize reports back through the listener later; until success, player stays null,
        // which playVideo, onPause and onResume check.
        playerFragment.initialize(SplashActivity.apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {}

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // Fresh or restored, the player is stored and wired. Only a fresh one is started on
                // the row at position: a restored one goes on with the video it had.
                player = youTubePlayer;
                if (!wasRestored) {
                    // The cursor is moved again because binding grid items may have moved the
                    // shared cursor since onCreate.
                    cursor.moveToPosition(position);
                    playVideo(cursor.getString(1));
                }
                    player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onAdStarted() {

                        }

                        @Override
                        public void onLoaded(String s) {

                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        // Errors and ends both advance to the next row, so the list plays through
                        // on its own.
                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            playNext();
                        }

                        @Override
                        public void onVideoEnded() {
                            playNext();
                        }

                    });
                    // Ties screen orientation to fullscreen and records the state in fullscreen
                    // for onBackPressed.
                    player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            if(b){
                                fullscreen=true;
                                VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }else{
                                fullscreen=false;
                                VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    });

            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Sharing starts only when both storage permissions are already granted.
                    if(checkPermissions()){
                        loadShareImage();
                    }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player is null until initialization succeeds.
        if(player!=null && player.c()){
            player.b();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 3, from checkPermissions, is handled, and only the first result is read;
        // either way the user is just told, and the share is not started from here.
        switch (requestCode) {
            case 3 :{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"Permission granted",Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(),"Permission denied",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(player!=null)
            player.a();
    }
    /**
     * Writes shareBitmap as a JPEG at quality 90 to share_image.jpg in a folder named after the
     * app on external storage, replacing the previous file each time, then sends it with text and
     * a store link built from the package name.
     */
    public void sendShareIntent(){

        Uri bmpUri = null;
        try {
            String path = Environment.getExternalStorageDirectory().toString();
            File dir = new File(path + "/"+getResources().getString(R.string.app_name)+"/");
            dir.mkdirs();
            File imageFile = new File(dir, "share_image.jpg");
            FileOutputStream out = new FileOutputStream(imageFile);
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // FileProvider needs a provider declared with this authority, the package name plus
            // .fileprovider, whose paths cover that folder.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        shareUri = bmpUri;

        cursor.moveToPosition(position);
        String app_name = getResources().getString(R.string.app_name);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, app_name);
        String toShare = app_name + "\n\nAll products Demo, Result, Motivational video, Business Plan, Catalogue and New offers are available in this app." + "\n\n";
        String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, toShare+ appLink);
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Lets the app picked in the chooser read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Started for result under code 5 so onActivityResult can dismiss the snackbar on return.
        startActivityForResult(Intent.createChooser(share, "Choose One"), 5);
    }

    /**
     * Grid adapter over the activity's cursor; the item count is the row count, and each item is
     * filled by moving that cursor to its row.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        Context context;
        Cursor cursor;
        public VideoAdapter(Context context, Cursor c) {
            this.context=context;
            this.cursor=c;
        }

        @Override
        public int getItemCount() {
            return cursor.getCount();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(context).inflate(R.layout.video_item,parent,false);
            VideoViewHolder vidholder=new VideoViewHolder(v);
            return vidholder;
        }
        /**
         * The activity must already hold c as its own cursor, since the adapter's previous one is
         * closed here.
         */
        public void swapCursor(Cursor c)
        {
            // The old cursor, which the activity has replaced too, is done with.
            cursor.close();
            cursor=c;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, final int position) {
            // Moves the shared cursor, which is why the activity moves it back before reading.
            cursor.moveToPosition(position);
            DisplayMetrics dMetrics=context.getResources().getDisplayMetrics();
            int padding=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,dMetrics);
            int margin=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,dMetrics);
            int titleHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,32,dMetrics);
            String path = AppMenu.thumbnailUrlPrefix + cursor.getString(1) +AppMenu.thumbnailUrlSuffix;

            // Each card is half of the screen width less 15dp, and its height is three quarters of
            // that. At density 3 and 1080px wide: padding 45, width (1080-45)/2 = 517, height 517
            // - 129 = 388.
            int width=(dMetrics.widthPixels-padding)/2;
            int height=width-(width/4);
            FrameLayout.LayoutParams fparams=new FrameLayout.LayoutParams(width,height);
            fparams.setMargins(margin,0,0,margin);
            holder.card.setLayoutParams(fparams);

            // A spinning drawable is built for each bind as the placeholder until Glide shows the
            // thumbnail, with both source and result data cached on disk.
            CircularProgressDrawable progresslol=new CircularProgressDrawable(context);
            progresslol.setStrokeWidth(5f);
            progresslol.setCenterRadius(50f);
            progresslol.start();

            Glide
                    .with(context)
                    .load(path)
                    .centerCrop()
                    .placeholder(progresslol)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbnail);

            holder.titleText.setPadding(20,10,20,10);
            holder.titleText.setText(cursor.getString(2));
            // The tap shows the row at the adapter position captured when this item was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPosition(position);
                }
            });
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView titleText;
            CardView card;
            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbnail=itemView.findViewById(R.id.vid_image);
                titleText=itemView.findViewById(R.id.vid_title);
                card=itemView.findViewById(R.id.video_card);
            }
        }
    }

}
