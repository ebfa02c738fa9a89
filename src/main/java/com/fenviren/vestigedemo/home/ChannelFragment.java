/*
 * A home tab that reads four SQL query strings from its arguments and fills a thumbnail carousel
 * with dot indicators, two horizontal video lists and an artist list from the shared database.
 * onCreateView wires the views and calls setupLists, which builds the adapters, counts carousel
 * pages (at most 10), then calls setupDots, which starts the three-second autoScroll loop. Any
 * section whose query returns no rows is hidden. The pager and artist adapters each keep a cursor
 * open for the life of the view, and onDestroyView cancels the pending carousel turn and closes
 * both cursors.
 */
package com.fenviren.vestigedemo.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.CustomActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;
import com.fenviren.vestigedemo.activity.VideoActivity;
import com.fenviren.vestigedemo.other.AppMenu;
import com.fenviren.vestigedemo.other.VestigeDatabase;
import com.fenviren.vestigedemo.other.VideoListAdapter;

import java.util.ArrayList;

public class ChannelFragment extends Fragment {

    Button newSeeMoreButton, trendSeeMoreButton;
    ViewPager pager;
    RecyclerView newRecycle, trendingRecycle, artistRecycle;
    ArrayList<ImageView> dots;
    LinearLayout pagerDots;
    View newLayout, trendingLayout, artistLayout;
    VideoListAdapter newAdapter, trendingAdapter;
    ChannelAdapter adapter;
    ChannelPagerAdapter pagerAdapter;
    VestigeDatabase database;
    /**
     * The four section queries are replaced from the fragment arguments in onCreateView before any
     * adapter runs them.
     */
    String query = "", newQuery = "", trendQuery = "", pagerQuery = "", artistQuery = "";
    /**
     * Number of carousel pages, min(pager rows, 10); setupDots, autoScroll and updateDots all loop
     * or wrap on it, and it stays 0 when the pager query has no rows.
     */
    int pageCount=0;

    /**
     * Used only for the one-time disclaimer check in onCreateView and closed there.
     */
    Cursor cursor;
    /** The handler holding the carousel's next turn, so the turn can be dropped with the view. */
    Handler scrollHandler;

    public ChannelFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle carrying these four keys.
        newQuery = getArguments().getString("argnew");
        trendQuery = getArguments().getString("argtrend");
        artistQuery = getArguments().getString("argart");
        pagerQuery = getArguments().getString("argpager");

        View v = inflater.inflate(R.layout.frag_channel, container, false);

        pagerDots = (LinearLayout) v.findViewById(R.id.pager_dots);
        // The database helper is a static field of SplashActivity, so it must be set before this
        // view is created.
        database = SplashActivity.dbHelper;

        newLayout = v.findViewById(R.id.new_layout);
        trendingLayout = v.findViewById(R.id.trending_layout);
        artistLayout = v.findViewById(R.id.artist_layout);
        newSeeMoreButton = (Button) newLayout.findViewById(R.id.new_see_more);
        trendSeeMoreButton = (Button) trendingLayout.findViewById(R.id.trend_see_more);
        pager = (ViewPager) v.findViewById(R.id.home_pager);
        newRecycle = (RecyclerView) v.findViewById(R.id.new_recycle);
        trendingRecycle = (RecyclerView) v.findViewById(R.id.trending_recycle);
        artistRecycle = (RecyclerView) v.findViewById(R.id.artist_recycle);

        // Opens the full list at its first item for the same query that fills the new-videos row.
        newSeeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(getContext(), VideoActivity.class);
                moreIntent.putExtra("position", 0);
                moreIntent.putExtra("query", newQuery);
                moreIntent.putExtra("page", "home");
                startActivity(moreIntent);
            }
        });

        trendSeeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(getContext(), VideoActivity.class);
                moreIntent.putExtra("position", 0);
                moreIntent.putExtra("query", trendQuery);
                moreIntent.putExtra("page", "home");
                startActivity(moreIntent);
            }
        });


        // Runs after every view lookup above, since setupLists touches all three lists, the pager
        // and the section layouts.
        setupLists();
        cursor = database.rawQuery("select * from message");
        // An empty message table means the disclaimer was never accepted; Agree inserts a row so
        // the dialog does not show again, and setCancelable(false) leaves Agree as the only way to
        // close it.
        if (!cursor.moveToFirst()) {
            new AlertDialog.Builder(getContext()).setTitle("Disclaimer")
                    .setMessage("This App do not host any content showing in this app.We are just embed and sharing videos from www.youtube.com. Youtube and Channel owners are the original owner and copyright holder for this content.This app doesn't access or use a service or Api in a manner that violates its terms of service.Acme Studios and youtube owners are original owners and copyright holder for these contents.By using this app,you are agree that the owner of this app is not the owner of any content in this app.")
                    .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            database.insertMessage();
                        }
                    }).setCancelable(false).show();
        }
        cursor.close();

        return v;
    }

    /**
     * Adds one dot per carousel page, highlights the first, keeps the dots in step with page
     * changes and then starts the carousel turning.
     */
    public void setupDots() {

        dots = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            ImageView dot_image = new ImageView(getContext());
            dot_image.setImageDrawable(getResources().getDrawable(R.drawable
                    .default_dot));
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 5 on each side, so the gap between dots is 10 pixels.
            params.setMargins(5, 0, 5, 0);
            pagerDots.addView(dot_image, params);

            dots.add(dot_image);

        }
        updateDots(0);



        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        autoScroll();

    }

    /**
     * Each call creates a new Handler, records it in scrollHandler and posts one turn 3000 ms
     * later; the turn advances one page, or wraps to 0 from the last page, and then calls
     * autoScroll again. With pageCount 3 the pages go 0, 1, 2, 0. With pageCount 0 the test 0 < -1
     * fails and the pager is simply set to 0.
     */
    public void autoScroll() {

        Handler h = new Handler();
        scrollHandler = h;

        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (pager.getCurrentItem() < pageCount - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    pager.setCurrentItem(0);
                }

                autoScroll();

            }
        }, 3000);

    }

    /**
     * Builds every section adapter from the stored queries, sets pageCount from the pager query,
     * installs the pager and its dots, then hides each section whose query has no rows.
     */
    public void setupLists() {
        //setup new video list
        newRecycle.setAdapter(null);
        newAdapter = new VideoListAdapter(getContext(), newQuery, "home");
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newRecycle.setLayoutManager(manager);
        newRecycle.setAdapter(newAdapter);

        //setup trend video list
        trendingRecycle.setAdapter(null);
        trendingAdapter = new VideoListAdapter(getContext(), trendQuery, "home");
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingRecycle.setLayoutManager(manager2);
        trendingRecycle.setAdapter(trendingAdapter);

        //setup pager
        Cursor cc = database.rawQuery(pagerQuery);
        // pageCount mirrors ChannelPagerAdapter.getCount: 14 rows give 10 pages and 6 rows give 6;
        // with no rows moveToFirst fails and pageCount keeps its old value.
        if (cc.moveToFirst()){
            if (cc.getCount() > 10){
                pageCount = 10;
            }
            else {
                pageCount = cc.getCount();
            }
        }
        cc.close();


            artistRecycle.setAdapter(null);
        adapter = new ChannelAdapter(getContext(), artistQuery);
        LinearLayoutManager manager3 = new LinearLayoutManager(getContext());
        manager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        artistRecycle.setLayoutManager(manager3);
        artistRecycle.setAdapter(adapter);

        pager.setAdapter(null);
        pagerAdapter = new ChannelPagerAdapter(getContext(), pagerQuery);
        pager.setAdapter(pagerAdapter);

        // Must follow both the pageCount update and the pager adapter, because the dots are built
        // from pageCount and the page listener is added to this pager.
        setupDots();

        // Each video section is shown only when its adapter has at least one item.
        if (newRecycle.getAdapter().getItemCount() == 0) {
            newLayout.setVisibility(View.GONE);
        } else {
            newLayout.setVisibility(View.VISIBLE);
        }

        if (trendingRecycle.getAdapter().getItemCount() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }

        // The artist query runs a second time here only to test for rows; this cursor is separate
        // from the artist adapter's, which stays open.
        Cursor cursor = database.rawQuery(artistQuery);
        if (!cursor.moveToFirst()) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * The carousel stops turning, and the pager's and artist list's cursors are closed, with the
     * view they serve.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each turn calls autoScroll only after it has run, so every earlier handler has nothing
        // pending and clearing the latest one ends the loop.
        scrollHandler.removeCallbacksAndMessages(null);
        pagerAdapter.cursor.close();
        adapter.cursor.close();
    }

    /**
     * Shows the selected dot at pos and the default dot everywhere else; dots must hold at least
     * pageCount entries, which setupDots ensures.
     */
    public void updateDots(int pos) {
        for (int i = 0; i < pageCount; i++) {
            if (pos == i) {
                dots.get(i).setImageResource(R.drawable.selected_dot);
            } else {
                dots.get(i).setImageResource(R.drawable.default_dot);
            }
        }
    }


    //pager view adapter for channel pager
    public class ChannelPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        Context context;
        String query;
        /**
         * Opened in the constructor and kept open so pages can be built at any position;
         * onDestroyView closes it.
         */
        Cursor cursor;

        public ChannelPagerAdapter(Context context, String query) {
            this.context = context;
            this.query = query;
            cursor = database.rawQuery(query);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Caps the carousel at 10 pages to match pageCount: 14 rows show 10, 3 rows show 3.
            if (cursor.getCount() >10){
                return 10;
            }
            else {
                return cursor.getCount();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // check is enough; the cast expects pager_item's root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = inflater.inflate(R.layout.pager_item, container, false);

            // The cursor is moved to the page's row before column 1 is read and placed between the
            // thumbnail prefix and suffix to form the image URL.
            cursor.moveToPosition(position);
            final ImageView image = (ImageView) v.findViewById(R.id.pager_item_image);
            String imageUrl = AppMenu.thumbnailUrlPrefix + cursor.getString(1) + AppMenu.thumbnailUrlSuffix;

            // A spinning progress drawable stands in as the placeholder until Glide delivers the
            // image.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5);
            circularProgressDrawable.setCenterRadius(50);
            circularProgressDrawable.start();
            Glide.with(context).load(imageUrl).centerCrop().placeholder(circularProgressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent artistIntent = new Intent(context, VideoActivity.class);

                    // The page position and the same pager query are passed on, so VideoActivity
                    // can open the tapped row.
                    artistIntent.putExtra("position", position);
                    artistIntent.putExtra("query", query);
                    artistIntent.putExtra("page", "home");
                    ChannelFragment.this.startActivity(artistIntent);
                }
            });

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same RelativeLayout cast as isViewFromObject; the removed page is the view
            // instantiateItem added.
            container.removeView((RelativeLayout) object);
        }

    }

    //selected artist list adapter
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.VideoViewHolder> {

        Context context;
        /**
         * Opened once in the constructor and closed in onDestroyView, so the adapter must not
         * outlive this fragment's view.
         */
        Cursor cursor;
        String query;

        public ChannelAdapter(Context c, String query) {
            context = c;
            this.query = query;

            cursor = database.rawQuery(query);
        }

        @Override
        public int getItemCount() {
            // Unlike the pager, the list is not capped and shows every row the query returns.
            return cursor.getCount();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.video_item, viewGroup, false);
            VideoViewHolder holder = new VideoViewHolder(v);

            return holder;
        }

        @Override
        public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {

            final int position = i;
            final VideoViewHolder holder = videoViewHolder;

            // The cursor is moved to this row before columns 3 (image URL) and 2 (title) are read
            // below.
            cursor.moveToPosition(position);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Card width is half of the screen width plus 15dp, and height is width minus a
            // quarter of it. At density 2 on a 1080-pixel screen: 15dp = 30 px, w = (1080 + 30) /
            // 2 = 555, h = 555 - 555/4 = 555 - 138 = 417.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10 + 5, metrics);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
            int textLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics);
            w = (metrics.widthPixels + w) / 2;
            int h = w - (w / 4);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            // The 5dp margin is applied only on the left and bottom of each card.
            params.setMargins(margin, 0, 0, margin);
            holder.card.setLayoutParams(params);

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5);
            circularProgressDrawable.setCenterRadius(50);
            circularProgressDrawable.start();

            Glide.with(context).load(cursor.getString(3)).centerCrop().placeholder(circularProgressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);

            holder.title.setPadding(20, 20, 20, 20);
            holder.title.setText(cursor.getString(2));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Artist items open CustomActivity with page "channel", while the see-more
                    // buttons and carousel pages open VideoActivity with page "home".
                    Intent videoIntent = new Intent(context, CustomActivity.class);

                    videoIntent.putExtra("position", position);
                    videoIntent.putExtra("query", query);
                    videoIntent.putExtra("page", "channel");
                    ChannelFragment.this.startActivity(videoIntent);
                }
            });

        }


        public class VideoViewHolder extends RecyclerView.ViewHolder {

            CardView card;
            TextView title;
            ImageView image;

            /**
             * video_item must contain vid_image, vid_title and video_card, or the fields stay null
             * and binding fails.
             */
            public VideoViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.vid_image);
                title = (TextView) itemView.findViewById(R.id.vid_title);
                card = (CardView) itemView.findViewById(R.id.video_card);
            }
        }

    }


}
