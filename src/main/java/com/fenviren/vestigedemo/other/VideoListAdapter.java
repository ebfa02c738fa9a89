/*
 * Shows the rows of a database query as a grid of video cards in a RecyclerView. The constructor
 * runs the query once through the helper held by SplashActivity and keeps the cursor, so the item
 * count and every bind read that same result. Each bind moves the cursor to its row, sizes the
 * card from the screen width, loads the thumbnail with Glide, sets the title, and on tap opens
 * VideoActivity with the row position, query and page.
 */
package com.fenviren.vestigedemo.other;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.SplashActivity;
import com.fenviren.vestigedemo.activity.VideoActivity;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    Context context;
    Cursor cursor;
    VestigeDatabase database;
    String query, page;

    public VideoListAdapter(Context context, String query, String page) {
        this.context = context;
        this.query = query;
        database = SplashActivity.dbHelper;
        this.page = page;
        // The query runs only here, so later changes to the data are not seen by this adapter.
        cursor = database.rawQuery(query);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // The single cursor is shared by all binds, so it must be moved to this row before columns
        // 1 and 2 are read.
        cursor.moveToPosition(position);
        // Column 1 is placed between the AppMenu prefix and suffix to build the thumbnail address.
        String url = AppMenu.thumbnailUrlPrefix + cursor.getString(1) + AppMenu.thumbnailUrlSuffix;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics);
        // Two cards per row, each with a 4:3 aspect ratio
        int width = (metrics.widthPixels - margin) / 2;
        // On a 1080-pixel-wide screen at density 3, margin is 45, width is (1080 - 45) / 2 = 517
        // and height is 517 - 129 = 388.
        int height = width - (width / 4);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
        // The 5dp margin is applied only on the left and bottom of each card.
        p.setMargins(rightMargin, 0, 0, rightMargin);
        holder.card.setLayoutParams(p);
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(50f);
        progressDrawable.start();
        // The spinning drawable shows until the image arrives, and DiskCacheStrategy.ALL keeps
        // both the downloaded and the cropped image on disk.
        Glide.with(context).load(url).centerCrop().placeholder(progressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
        holder.title.setPadding(20, 20, 20, 20);
        holder.title.setText(cursor.getString(2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, VideoActivity.class);
                // The position is the one captured when this holder was bound, so that
                // VideoActivity gets the same query and page along with it.
                i.putExtra("position", position);
                i.putExtra("query", query);
                i.putExtra("page", page);
                context.startActivity(i);
            }
        });
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        CardView card;

        /**
         * Looks up the three child views once, so binds can reuse them without searching the
         * layout again.
         */
        public VideoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.vid_image);
            title = (TextView) view.findViewById(R.id.vid_title);
            card = (CardView) view.findViewById(R.id.video_card);
        }
    }

}
