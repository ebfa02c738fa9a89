/*
 * Shows a vertical list of images: the "argnew" string from the fragment's arguments is passed
 * unchanged to ImageAdapter, which supplies the rows.
 */
package com.fenviren.vestigedemo.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.other.ImageAdapter;

public class OfferFragment extends Fragment {

    RecyclerView recyclerView;
    ImageAdapter adapter;
    String argument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        argument=getArguments().getString("argnew");

        View rootView = inflater.inflate(R.layout.frag_offer, container, false);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.pofferRecycle);

        adapter =new ImageAdapter(getContext(),argument);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        // Nested scrolling is turned off so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        return rootView;
    }
}
