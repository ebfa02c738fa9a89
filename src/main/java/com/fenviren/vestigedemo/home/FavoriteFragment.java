/*
 * A favorites tab that checks the favorite table once when its view is created. If the table has
 * rows, it shows them in a two-column grid through a VideoListAdapter that runs the same query. If
 * not, it shows the heart image and empty text instead, loading R.raw.heart through Glide. refresh
 * rebuilds the view so it reflects the table's current contents.
 */
package com.fenviren.vestigedemo.home;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.SplashActivity;
import com.fenviren.vestigedemo.other.VestigeDatabase;
import com.fenviren.vestigedemo.other.VideoListAdapter;

public class FavoriteFragment extends Fragment{
    RecyclerView recycler;
    VideoListAdapter adapter;
    VestigeDatabase database;
    TextView emptyText;
    ImageView heartImage;

    public FavoriteFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.frag_favorite,container, false);

        database = SplashActivity.dbHelper;
        Cursor cursor = database.rawQuery("select * from favorite");

        heartImage = (ImageView) v.findViewById(R.id.heart);
        emptyText = (TextView) v.findViewById(R.id.notxt);
        recycler = (RecyclerView) v.findViewById(R.id.FavRecycle);

        // Only row existence matters here, so the cursor is closed at the start of both branches,
        // before the view is filled.
        if (cursor.moveToFirst()){
            cursor.close();
            heartImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);

            // The adapter runs its own query on the favorite table rather than reusing the closed
            // cursor.
            adapter = new VideoListAdapter(getContext(), "select * from favorite", "favorite");
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            recycler.setLayoutManager(manager);
            recycler.setAdapter(adapter);

            return v;
        }
        else {
            cursor.close();
            recycler.setVisibility(View.GONE);
            heartImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);

            // The heart is loaded into a GlideDrawableImageViewTarget wrapping the image view, not
            // into the plain ImageView.
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(heartImage);

            Glide.with(getContext()).load(R.raw.heart).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewTarget);

            return v;
        }


    }

    /**
     * Detaching and reattaching the fragment in one transaction makes onCreateView run again and
     * rechoose between the grid and the empty state. It does nothing when the fragment has no
     * manager.
     */
    public void refresh(){

        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }

    }
}
