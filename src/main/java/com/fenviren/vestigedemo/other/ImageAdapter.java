/*
 * A RecyclerView adapter that runs its query once against SplashActivity.dbHelper when built and
 * binds each row of the resulting cursor to an image_item view. The row count is fixed at
 * construction, so later writes to the table show only in a new adapter. The context must be a
 * HomeActivity, because the share tap casts it.
 */
package com.fenviren.vestigedemo.other;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.HomeActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;

/**
 * Lists the rows of an images query: column 2 is the name and column 3 the picture's path. The
 * share control hands the path to HomeActivity.loadShareBitmap.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    Context context;
    Cursor cursor;

    public ImageAdapter(Context context, String query) {
        this.context = context;
        // SplashActivity.dbHelper must already be set when this runs.
        cursor = SplashActivity.dbHelper.rawQuery(query);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The row position maps straight to the cursor position. The cursor is shared by all rows,
        // so it is moved before every read.
        cursor.moveToPosition(position);
        final String path = cursor.getString(3);
        holder.name.setText(cursor.getString(2));
        Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        // The listener is replaced on each bind, so a recycled holder shares its new row's path
        // rather than an old one's.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).loadShareBitmap(path);
            }
        });
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        View share;

        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.offer_image);
            name = view.findViewById(R.id.offer_name);
            share = view.findViewById(R.id.offer_share);
        }
    }
}
