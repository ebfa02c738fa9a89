/*
 * Builds a tabbed home screen from the categories table in the shared database. Each category
 * whose kind (column 3: 0 reads videos, 1 pdfs, 2 images) has content gets a tab and a drawer item
 * whose order equals its tab position. A Favourites tab follows when the favorite table has rows.
 * Choosing a tab or a drawer item checks both in step and calls showSelectedContent, which builds
 * query strings for that category and puts a new fragment into frag_container. A countdown shows
 * the first active banner after its set minutes. loadShareBitmap downloads an image, saves it to
 * external storage and offers it through a share chooser.
 */
package com.fenviren.vestigedemo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.home.PdfFragment;
import com.fenviren.vestigedemo.other.AppMenu;
import com.fenviren.vestigedemo.other.BannerDialog;
import com.fenviren.vestigedemo.other.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends AppCompatActivity {

    public static int lastRequestCode = 0;
    DrawerLayout drawerLayout;
    TabLayout tabLayout;
    NavigationView navigationView;
    Toolbar toolbar;

    ImageView menuButton;
    ImageView notiButton;
    /**
     * Starts at -1 so the first category tab, raised by ++, gets position 0. After the category
     * loop in onCreate it is raised once more, so it equals the number of category tabs, which is
     * where Favourites goes.
     */
    int tabIndex = -1;
    /**
     * Reused for each content probe in onCreate and showSelectedContent, so it holds only the
     * latest probe.
     */
    Cursor contentCursor;
    Cursor categoryCursor;

    /**
     * These query strings are rebuilt on each selection and passed to fragments through bundles,
     * so a fragment sees the values from the moment it was made.
     */
    String lastQuery = "";
    String newestQuery = "";
    String trendingQuery = "";
    String alphabeticalQuery = "";
    String subcategoryQuery = "";

    CountDownTimer bannerTimer;
    Cursor bannerCursor;
    /**
     * Remaining banner delay in milliseconds: set from the banner's minutes, cut down to whole
     * seconds left on each tick, and zeroed when the timer ends.
     */
    int bannerDelayMillis = 0;

    /**
     * Shown before a share download starts. It is dismissed when the load fails or when the
     * chooser returns with request code 5.
     */
    ProgressDialog progressDialog;

    /**
     * Set by shareImage, or null when writing the file failed, and then sent as the share stream.
     */
    Uri shareUri;

    /**
     * Holds the downloaded image between the Glide callback and shareImage, which compresses it to
     * disk.
     */
    Bitmap shareBitmap;

    com.fenviren.vestigedemo.home.ChannelFragment videoFragment;
    com.fenviren.vestigedemo.home.FavoriteFragment favouriteFragment;
    com.fenviren.vestigedemo.home.OfferFragment imageFragment;
    PdfFragment pdfFragment;

    /**
     * Both are checked and requested together by checkStoragePermissions before a share image is
     * saved.
     */
    String storagePermissions[] = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Taken from SplashActivity's static field in onCreate, so SplashActivity must have set it
     * before this screen is created.
     */
    DatabaseHelper dbHelper;


    public HomeActivity() {

    }

    // Function to check and request permission
    private boolean checkStoragePermissions() {
        // Collects only the permissions not yet granted, so the request asks for just those.
        // Returning false after the request means the caller does nothing this time; the user must
        // start the share again after granting.
        List<String> list = new ArrayList<String>();
        for (String permission : storagePermissions) {
            int result = ContextCompat.checkSelfPermission(HomeActivity.this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        if (!list.isEmpty()) {
            // Request for permission
            ActivityCompat.requestPermissions(HomeActivity.this, list.toArray(new String[list.size()]), 3);
            return false;
        } else {
            // Permission already granted
            return true;
        }
    }



    /**
     * Scans every tab and returns true if any tab text equals the input exactly. Category tabs are
     * padded with two spaces on each side, so "Favourites" matches the Favourites tab by its
     * unpadded text.
     */
    public boolean hasTab(String input) {
        boolean result = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab.getText().toString().equals(input)) {
                result = true;
            }
        }
        return result;
    }



    /**
     * Replace removes whatever fragment is in frag_container first. commit() runs the change
     * later, not at once.
     */
    public void showFragment(Fragment fragToShow) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frag_container, fragToShow);
        fragmentTransaction.commit();
    }



    /**
     * Nothing happens unless both storage permissions are already granted. Otherwise the dialog is
     * shown, Glide loads the URL as a bitmap, and on success shareImage writes and shares it.
     */
    public void loadShareBitmap(String url) {

        if(checkStoragePermissions()){
            progressDialog.show();
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Stored in the field because shareImage reads the bitmap from there,
                            // not from a parameter.
                            shareBitmap = resource;
                            shareImage();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Only failure dismisses here. On success the dialog stays up until
                            // the chooser returns to onActivityResult.
                            progressDialog.dismiss();
                        }
                    });
        }


    }



    /**
     * Only the first row with bstat=1 is used. Its column 2 counts minutes, so 3 gives 3 * 60 *
     * 1000 = 180000 ms. With no active row no timer starts, and showBanner is never reached.
     */
    public void loadBanners() {
        bannerCursor = dbHelper.rawQuery("select * from banners where bstat=1");
        if (bannerCursor.moveToFirst()) {
            bannerDelayMillis = bannerCursor.getInt(2) * 60 * 1000;
            startBannerTimer();
        }
    }



    public void startBannerTimer() {
        // Ticks once a second until bannerDelayMillis runs out. The cursor stays open and on its
        // first row because showBanner reads it at the end.
        bannerTimer = new CountDownTimer(bannerDelayMillis, 1000) {

            @Override
            public void onFinish() {
                bannerDelayMillis = 0;
                showBanner();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The value is cut down to whole seconds: 179400 ms left gives 179 seconds, stored
                // as 179000.
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                bannerDelayMillis = seconds * 1000;
            }

        }.start();
    }

    /**
     * Reads the row that loadBanners moved to: column 1 goes to the toast and the dialog, and
     * column 4 goes only to the dialog.
     */
    public void showBanner() {
        Toast.makeText(getApplicationContext(), bannerCursor.getString(1), Toast.LENGTH_SHORT).show();
        BannerDialog bannerDialog = new BannerDialog(HomeActivity.this, bannerCursor.getString(1), bannerCursor.getString(4));
        bannerDialog.show();
    }



    /**
     * Runs from onResume, so changes made elsewhere appear on return. If favourites exist, the tab
     * is added, or refreshed when it is already there. If none exist, a present tab is removed.
     */
    public void updateFavouritesTab() {

        Cursor favoriteCursor = dbHelper.rawQuery("select * from favorite");
        if (favoriteCursor.moveToFirst()) {
            if (!hasTab("Favourites")) {
                // The tab is appended last, so it lands at position tabIndex. The drawer item uses
                // tabIndex as its order, which keeps the two in step.
                tabLayout.addTab(tabLayout.newTab().setText("Favourites"));
                navigationView.getMenu().add(0, R.id.favourites, tabIndex, "Favourites");
            } else {
                if (favouriteFragment != null) {
                    favouriteFragment.refresh();
                }
            }
        } else {
            if (hasTab("Favourites")) {
                // Removal relies on Favourites being the last tab, at position tabIndex, and on
                // its drawer item's own id, which no category id can take.
                tabLayout.removeTabAt(tabIndex);
                navigationView.getMenu().removeItem(R.id.favourites);
            }
        }
        favoriteCursor.close();

    }



    /**
     * Tab positions below tabIndex are categories. The drawer item at the same index carries the
     * catid as its item id, because drawer orders match tab positions. The position equal to
     * tabIndex is Favourites.
     */
    public void showSelectedContent() {
        Fragment selectedFragment = null;

        if (tabLayout.getSelectedTabPosition() <= tabIndex - 1) {
            Cursor mCursor = dbHelper.rawQuery("select * from categorys where catid=" + navigationView.getMenu().getItem(tabLayout.getSelectedTabPosition()).getItemId());
            mCursor.moveToFirst();
            // Video category: the fragment is built only when the category has subcategories.
            // Otherwise the method returns and the current fragment stays.
            if (mCursor.getInt(3) == 0) {
                contentCursor = dbHelper.rawQuery("select * from subcategorys where catid in (select catid from categorys where catid=" + mCursor.getInt(0) + ")");
                if (contentCursor.moveToFirst()) {
                    contentCursor.close();
                    // Lists the distinct cid values among the category's videos. The first cid
                    // backs the newest list in ascending id order. The second cid backs the
                    // trending list in descending id order.
                    Cursor c2 = dbHelper.rawQuery("select DISTINCT(cid) from videos where subcatid in (select subcatid from subcategorys where catid=" + mCursor.getInt(0) + ")");
                    c2.moveToFirst();
                    newestQuery = "select * from videos where cid=" + c2.getInt(0) + " order by id asc";
                    c2.moveToNext();
                    // With a single cid, that cid backs the trending list too.
                    if (c2.isAfterLast())
                        c2.moveToFirst();
                    trendingQuery = "select * from videos where cid=" + c2.getInt(0) + " order by id desc";
                    c2.close();
                    subcategoryQuery = "select * from subcategorys where catid=" + mCursor.getInt(0);
                    alphabeticalQuery = "select * from videos where subcatid in (select subcatid from subcategorys where catid=" + mCursor.getInt(0) + ") order by vname asc";

                    // ChannelFragment gets four queries under keys argnew, argtrend, argpager and
                    // argart. The alphabetical query covers all the category's videos, sorted by
                    // vname.
                    Bundle bundle = new Bundle();
                    bundle.putString("argnew", newestQuery);
                    bundle.putString("argtrend", trendingQuery);
                    bundle.putString("argpager", alphabeticalQuery);
                    bundle.putString("argart", subcategoryQuery);
                    videoFragment = new com.fenviren.vestigedemo.home.ChannelFragment();
                    videoFragment.setArguments(bundle);

                    selectedFragment = videoFragment;
                } else {
                    return;
                }
            } else if (mCursor.getInt(3) == 1) {

                // PDF category: one query for all pdfs with this catid, under argnew.
                newestQuery = "select * from pdfs where catid=" + mCursor.getInt(0);

                Bundle bundle = new Bundle();
                bundle.putString("argnew", newestQuery);
                pdfFragment = new PdfFragment();
                pdfFragment.setArguments(bundle);

                selectedFragment = pdfFragment;

            } else if (mCursor.getInt(3) == 2) {

                // Image category: one query for all images with this catid, under argnew.
                newestQuery = "select * from images where catid=" + mCursor.getInt(0);

                Bundle bundle = new Bundle();
                bundle.putString("argnew", newestQuery);
                imageFragment = new com.fenviren.vestigedemo.home.OfferFragment();
                imageFragment.setArguments(bundle);

                selectedFragment = imageFragment;


            } else {
                // Any other kind value leaves the current fragment in place.
                return;
            }
            mCursor.close();

        } else {
            // Favourites position: the fragment gets the whole favorite table query under argfav.
            subcategoryQuery = "select * from favorite";
            Bundle bundle = new Bundle();
            bundle.putString("argfav", subcategoryQuery);
            favouriteFragment = new com.fenviren.vestigedemo.home.FavoriteFragment();
            favouriteFragment.setArguments(bundle);
            selectedFragment = favouriteFragment;
        }

        showFragment(selectedFragment);
    }



    /**
     * Request code 5 is the share chooser started by shareImage, so its return closes the download
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            progressDialog.dismiss();
        }
    }



    @Override
    public void onBackPressed() {
        // Back asks to confirm instead of leaving at once. Yes closes every activity in the task,
        // No does nothing, and Rate Us hands off to AppMenu.rateApp.
        new AlertDialog.Builder(HomeActivity.this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Are you Sure You want to Exit ?")
                .setIcon(R.drawable.logo)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Below API 16, finishAffinity is reached through the compat helper.
                        if (Build.VERSION.SDK_INT < 16) {
                            ActivityCompat.finishAffinity(HomeActivity.this);
                        } else {
                            HomeActivity.this.finishAffinity();
                        }
                        HomeActivity.super.onBackPressed();
                        // Both timers are cancelled so a banner or SplashActivity's ad timer does
                        // not fire after exit.
                        if (bannerTimer != null) {
                            bannerTimer.cancel();
                        }
                        if (SplashActivity.adTimer != null) {
                            SplashActivity.adTimer.cancel();
                        }
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton("Rate Us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppMenu.rateApp(HomeActivity.this);
                    }
                })
                .show();
    }



    /**
     * Order matters here. Tabs are added before the tab listener is attached, and TabLayout
     * auto-selects the first added tab without a callback. So select() at the end goes to
     * onTabReselected, and content is shown by the explicit showSelectedContent call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_home);

        // Every query on this screen goes through this shared helper.
        dbHelper = SplashActivity.dbHelper;

        categoryCursor = dbHelper.rawQuery("select * from categorys");
        categoryCursor.moveToFirst();

        // Not cancelable, so it stays up while a share image downloads.
        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage("Fetching Image Plz Wait");
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.home_tool);
        setSupportActionBar(toolbar);
        // The up arrow shows the menu icon and, through onOptionsItemSelected, opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_inc);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        tabLayout = (TabLayout) findViewById(R.id.home_tab);
        navigationView = (NavigationView) findViewById(R.id.nav_view);


        menuButton = (ImageView) findViewById(R.id.menubtn);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenu.showMenu(HomeActivity.this, v);
            }
        });


        notiButton = (ImageView) findViewById(R.id.notebtn);
        notiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, NotiActivity.class);
                intent.putExtra("page", "home");
                startActivity(intent);
            }
        });


        Menu menu = navigationView.getMenu();

        // A category counts only if its content table has rows for it. Each one that counts raises
        // tabIndex and adds a tab and a drawer item with id catid and order tabIndex. Example:
        // three categories with content give positions 0, 1 and 2.
        if (categoryCursor.moveToFirst()) {
            do {
                if (categoryCursor.getInt(3) == 0) {
                    // Videos link to a category only through their subcategories, hence the nested
                    // subqueries.
                    contentCursor = dbHelper.rawQuery("select * from videos where subcatid in (select subcatid from subcategorys where catid in (select catid from categorys where catid=" + categoryCursor.getInt(0) + "))");
                    if (contentCursor.moveToFirst()) {
                        tabIndex++;
                        tabLayout.addTab(tabLayout.newTab().setText("  " + categoryCursor.getString(1) + "  "));
                        menu.add(0, categoryCursor.getInt(0), tabIndex, categoryCursor.getString(1));
                    }
                } else if (categoryCursor.getInt(3) == 1) {
                    contentCursor = dbHelper.rawQuery("select * from pdfs where catid=" + categoryCursor.getInt(0));
                    if (contentCursor.moveToFirst()) {
                        tabIndex++;
                        tabLayout.addTab(tabLayout.newTab().setText("  " + categoryCursor.getString(1) + "  "));
                        menu.add(0, categoryCursor.getInt(0), tabIndex, categoryCursor.getString(1));
                    }
                } else if (categoryCursor.getInt(3) == 2) {
                    contentCursor = dbHelper.rawQuery("select * from images where catid=" + categoryCursor.getInt(0));
                    if (contentCursor.moveToFirst()) {
                        tabIndex++;
                        tabLayout.addTab(tabLayout.newTab().setText("  " + categoryCursor.getString(1) + "  "));
                        menu.add(0, categoryCursor.getInt(0), tabIndex, categoryCursor.getString(1));
                    }
                }
                // Closes this pass's probe cursor before the next category is read.
                if (contentCursor != null) {
                    contentCursor.close();
                }

            } while (categoryCursor.moveToNext());
        }


        // Now equals the count of category tabs, e.g. 3 after positions 0 to 2, the slot where
        // updateFavouritesTab appends Favourites.
        tabIndex++;



        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Unchecks every drawer item, then selects the tab whose position equals the
                // item's order.
                int i = 0;
                int menuSize = navigationView.getMenu().size();
                while (i < menuSize) {
                    navigationView.getMenu().getItem(i).setChecked(false);
                    i++;
                }
                tabLayout.getTabAt(menuItem.getOrder()).select();
                // When the tab was already selected, the tab listener does not fire, so this call
                // still shows that tab's content.
                showSelectedContent();
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                return true;
            }
        });



        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Checks the drawer item at the same index as the selected tab and unchecks the
                // rest, then loads that tab's content.
                int i = 0;
                int menuSize = navigationView.getMenu().size();
                while (i < menuSize) {
                    if (tab.getPosition() == (i)) {
                        navigationView.getMenu().getItem(i).setChecked(true);
                    } else {
                        navigationView.getMenu().getItem(i).setChecked(false);
                    }
                    i++;
                }
                showSelectedContent();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        tabLayout.getTabAt(0).select();
        navigationView.getMenu().getItem(0).setChecked(true);
        showSelectedContent();
        loadBanners();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A banner due after the screen is gone is not shown.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button opens the drawer from the start edge. Every path still returns
        // the superclass result.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // switch statement for checking
        // request code returned
        switch (requestCode) {

            // Only request code 1 is handled, and only the first result decides which toast shows.
            case 1:
                // if request is granted, inform user
                // that permission is granted
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(),
                            "Permission granted",
                            Toast.LENGTH_SHORT)
                            .show();
                }

                // if request is denied use toast to inform user
                // that permission has been denied
                else {
                    Toast.makeText(getApplicationContext(),
                            "Permission denied",
                            Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        // The notification button is shown only when the notis table has at least one row.
        Cursor notiCursor = dbHelper.rawQuery("select * from notis");
        if (notiCursor.moveToFirst()) {
            notiButton.setVisibility(View.VISIBLE);
        } else {
            notiButton.setVisibility(View.GONE);
        }
        notiCursor.close();

        // Updating favourite tab
        updateFavouritesTab();

    }




    /**
     * Writes shareBitmap as a JPEG at quality 90 to share_image.jpg, in a folder named after the
     * app under external storage. Each share overwrites the same file. The file is exposed through
     * the FileProvider authority package name plus ".fileprovider". The chooser uses request code
     * 5, which onActivityResult matches.
     */
    public void shareImage() {
        // Save the image to the file system
        try {
            String path = Environment.getExternalStorageDirectory().toString();
            FileOutputStream fout = null;
            File file = new File(path + "/" + getResources().getString(R.string.app_name) + "/");
            file.mkdirs();
            File imageFile = new File(file, "share_image" + ".jpg");
            fout = new FileOutputStream(imageFile);
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

            fout.close();
            shareUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write leaves shareUri null, and the share intent is still sent with a null
            // stream.
            shareUri = null;
        }




        String title = getResources().getString(R.string.app_name);
        // Construct share intent based on bitmap
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text adds the app's store link, built from the package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\nAll products Demo, Result, Motivational video, Business Plan, Catalogue and New offers are available in this app.\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Lets the chosen app read the content URI without storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(shareIntent, "Choose One"), 5);
    }

}
