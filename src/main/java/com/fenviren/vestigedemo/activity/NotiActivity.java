/*
 * Lists stored notifications from the notis table, newest first, in a RecyclerView. When launched
 * with page "noti" it first stores and toasts the message from the intent. Each row's trash button
 * deletes that row by id through deleteNoti. deleteNoti re-queries and swaps the adapter's cursor,
 * or leaves the screen when none remain. The adapter owns its cursor: swapCursor closes the old
 * one and onDestroy closes the current one.
 */
package com.fenviren.vestigedemo.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.other.DatabaseHelper;

public class NotiActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    NotiAdapter adapter;
    Cursor notiCursor;
    Toolbar toolbar;
    String page;
    /**
     * Taken from SplashActivity's static field, so SplashActivity must have set it first.
     */
    DatabaseHelper dbHelper;

    public NotiActivity() {

    }

    /**
     * Deletes by the id from column 0, then re-reads the whole table instead of removing one row
     * in place.
     */
    public void deleteNoti(int id){
        dbHelper.deleteNoti(id);
        notiCursor = dbHelper.rawQuery("select * from notis order by id desc");
        if(notiCursor.moveToFirst()){
            adapter.swapCursor(notiCursor);
        }else {
            notiCursor.close();
            // On empty, the new cursor is closed and the screen goes back. The adapter keeps its
            // older cursor, which onDestroy closes.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);

        recyclerView = (RecyclerView) findViewById(R.id.notirecycle);

        // Must be set before the adapter is built, since the adapter runs its query in its
        // constructor.
        dbHelper = SplashActivity.dbHelper;

        toolbar = (Toolbar) findViewById(R.id.noti_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The "page" extra must be present. A value of "noti" means a message arrived with the
        // intent.
        // A screen made again from saved state, as on rotation, has stored and shown it already.
        page = getIntent().getExtras().getString("page");

        if (savedInstanceState == null && page.equalsIgnoreCase("noti")) {
            String fnxt = getIntent().getExtras().getString("msg");
            Toast.makeText(getApplicationContext(), fnxt, Toast.LENGTH_LONG).show();
            dbHelper.insertNoti(fnxt);
        }


        // Built after any insert above, so a new message appears in the first query.
        adapter = new NotiAdapter(NotiActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(NotiActivity.this));
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's cursor goes with the screen.
        adapter.cursor.close();
    }





    /**
     * An inner class, so it reads the activity's dbHelper and calls deleteNoti directly.
     */
    public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.NotiViewHolder> {

        Cursor cursor;
        Context context;

        public NotiAdapter(Context context) {
            this.context = context;
            cursor = dbHelper.rawQuery("select * from notis order by id desc");
        }

        @Override
        public NotiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public NotiViewHolder inflateHolder(ViewGroup v, int vt) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.noti_view, v, false);
            return new NotiViewHolder(convertView);
        }

        public class NotiViewHolder extends RecyclerView.ViewHolder {

            TextView messageView;
            ImageView trashButton;

            public NotiViewHolder(View itemView) {
                super(itemView);
                messageView = (TextView) itemView.findViewById(R.id.notitext);
                trashButton = (ImageView) itemView.findViewById(R.id.trash);
            }
        }

        @Override
        public int getItemCount() {
            // One row per cursor row, so the list length always follows the latest query.
            return cursor.getCount();
        }


        /**
         * Closes the current cursor before adopting the new one, so the caller must pass a
         * different cursor. notifyDataSetChanged then rebinds every row.
         */
        public void swapCursor(final Cursor cursor) {
            this.cursor.close();
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(NotiViewHolder mh, final int position) {
            // The cursor is shared by all rows, so it is moved to this row before column 1, the
            // message text, is read.
            this.cursor.moveToPosition(position);
            mh.messageView.setText(this.cursor.getString(1));
            mh.trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves again on click, because later bindings may have moved the shared
                    // cursor. The id in column 0 is read from this row's position.
                    cursor.moveToPosition(position);
                    deleteNoti(cursor.getInt(0));
                }
            });
        }


    }

}
