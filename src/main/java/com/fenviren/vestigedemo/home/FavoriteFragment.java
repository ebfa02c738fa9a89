package com.fenviren.vestigedemo.home;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.d.b.b_2;
import com.imageloader.engine.g_2;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.SplashActivity;
import com.fenviren.vestigedemo.other.VestigeDatabase;
import com.fenviren.vestigedemo.other.VideoListAdapter;

/**
 * Shows favorites in a two-column grid. When the favorite table has no rows, it shows the heart
 * image and empty text instead.
 */
public class FavoriteFragment extends i{
    RecyclerView recycler;
    VideoListAdapter adapter;
    VestigeDatabase database;
    TextView emptyText;
    ImageView heartImage;

    public FavoriteFragment(){

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.frag_favorite,container, false);

        database = SplashActivity.dbHelper;
        // This cursor only tests whether any favorite exists; the adapter runs its own query.
        Cursor cursor = database.rawQuery("select * from favorite");

        heartImage = (ImageView) v.findViewById(R.id.heart);
        emptyText = (TextView) v.findViewById(R.id.notxt);
        recycler = (RecyclerView) v.findViewById(R.id.FavRecycle);

        if (cursor.moveToFirst()){
            heartImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);

            // Must use the same SQL as the emptiness check above, or the grid and the empty state
            // can disagree.
            adapter = new VideoListAdapter(l(), "select * from favorite", "favorite");
            GridLayoutManager manager = new GridLayoutManager(l(), 2);
            recycler.setLayoutManager(manager);
            recycler.setAdapter(adapter);

            return v;
        }
        else {
            recycler.setVisibility(View.GONE);
            heartImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);

            com.b.a.h.b.d imageViewTarget = new com.b.a.h.b.d(heartImage);

            // The raw heart resource is loaded through the target wrapping heartImage, not
            // straight into the view.
            g_2.a(l()).a(R.raw.heart).a(b_2.ALL).a(imageViewTarget);

            return v;
        }


    }

    /**
     * Does nothing when n() returns null. The grid or empty state is chosen only in a(...), so new
     * favorites appear only if that method runs again.
     */
    public void refresh(){

        if (n() != null) {
            n().a().b(this).c(this).b();
        }

    }
}
