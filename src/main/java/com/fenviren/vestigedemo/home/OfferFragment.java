package com.fenviren.vestigedemo.home;

import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.other.ImageAdapter;

public class OfferFragment extends i {

    RecyclerView recyclerView;
    ImageAdapter adapter;
    String argument;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        argument=h().getString("argnew");

        View rootView = inflater.inflate(R.layout.frag_offer, container, false);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.pofferRecycle);

        adapter =new ImageAdapter(l(),argument);
        recyclerView.setLayoutManager(new LinearLayoutManager(l()));
        recyclerView.setAdapter(adapter);
        recyclerView.a(0);
        recyclerView.setNestedScrollingEnabled(false);
        return rootView;
    }
}
