/*
 * Hosts the app's photo sections as fragments swapped into one container, with the toolbar title
 * set to match the section shown. Each bottom navigation item builds a new fragment, except
 * Categories, which first asks for a category in a dialog and passes the chosen id as an argument.
 * The fragments report a tapped thumbnail through the callback interfaces this activity
 * implements, and every callback turns into the same kind of intent for FullPhotosActivity through
 * fullPhotosIntent. The interstitial timing fields are public and static, so they hold one value
 * for the whole process that other screens and tests can read or set.
 */
package com.com.newwallpapers.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.com.newwallpapers.fragment.FragmentCategoryPhotos;
import com.com.newwallpapers.fragment.FragmentNewPhotos;
import com.com.newwallpapers.fragment.FragmentRandomPhotos;
import com.com.newwallpapers.fragment.FragmentTopDownloadPhotos;
import com.com.newwallpapers.fragment.FragmentTrendingPhotos;
import com.melmedor.wallpapers.R;

import net.vaoday.mylibrary.activity.AloAppActivity;

/**
 * The app's start: a toolbar title, the photo grid of the chosen section and the bottom
 * navigation between the sections. A tap on a thumbnail opens FullPhotosActivity.
 */
public class Main2Activity extends AloAppActivity implements FragmentNewPhotos.SendPositionFromEditorial,
        FragmentTrendingPhotos.SendPositionFromTrending, FragmentRandomPhotos.SendPositionFromRandom,
        FragmentTopDownloadPhotos.SendPositionFromTopDownload, FragmentCategoryPhotos.SendPositionFromCategory {
    /**
     * Null until ButterKnife.bind runs in settingView; both views must exist in activity_main2.
     */
    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottom_navigation;
    @BindView(R.id.toolbar_title)
    TextView tvToolbarTittle;

    /**
     * When the last interstitial was shown, and how many seconds must pass before the next one.
     */
    public static long lastTimeShowInterstitialAd = 0;
    public static long requestTime = 60;

    /**
     * The layout must hold every id this class looks up: toolbar, toolbar_title, bottom_navigation
     * and container.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_main2;
    }

    @Override
    protected void settingView() {
        // Runs first, since the bound fields used below stay null until it does.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only tvToolbarTittle shows a section name;
        // getSupportActionBar is non-null here because setSupportActionBar has just been called.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_new) {
                    showFragment(new FragmentNewPhotos(), item.getTitle());
                } else if (id == R.id.nav_trending) {
                    showFragment(new FragmentTrendingPhotos(), item.getTitle());
                } else if (id == R.id.nav_random) {
                    showFragment(new FragmentRandomPhotos(), item.getTitle());
                } else if (id == R.id.nav_top) {
                    showFragment(new FragmentTopDownloadPhotos(), item.getTitle());
                } else if (id == R.id.nav_categories) {
                    showCategories();
                }
                // Returning true for every item, Categories included, lets the bar mark the tapped
                // item as selected even if the dialog is then dismissed without a choice.
                return true;
            }
        });
        // No item has been tapped at start, so the title comes from a string resource rather than
        // from a menu item.
        showFragment(new FragmentNewPhotos(), getString(R.string.section_new));
    }

    private void showFragment(Fragment fragment, CharSequence title) {
        // replace drops the previous section's fragment; commit is asynchronous, so the new
        // fragment is attached on a later main-thread pass while the title changes at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        tvToolbarTittle.setText(title);
    }

    /**
     * Lists the categories; the choice shows its photos with the id of the same index as "cate".
     */
    private void showCategories() {
        // The two arrays are matched by index, so they must have the same length and order; in the
        // tests, choice 2 is Cities and gives ids[2], which is 3.
        final String[] names = getResources().getStringArray(R.array.category_names);
        final int[] ids = getResources().getIntArray(R.array.category_ids);
        new AlertDialog.Builder(this)
                .setTitle(R.string.section_categories)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cate", ids[which]);
                        FragmentCategoryPhotos fragment = new FragmentCategoryPhotos();
                        fragment.setArguments(bundle);
                        showFragment(fragment, names[which]);
                    }
                })
                .show();
    }

    /**
     * Shared by all five callbacks, so the extra keys are written in one place; only the category
     * callback adds another extra.
     */
    private Intent fullPhotosIntent(String from, int position, int pageCurrent, int totalPage, int offset, int totalPhotos) {
        Intent intent = new Intent(this, FullPhotosActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("position", position);
        intent.putExtra("current_page", pageCurrent);
        intent.putExtra("total_page", totalPage);
        intent.putExtra("offset", offset);
        intent.putExtra("totalPhotos", totalPhotos);
        return intent;
    }

    /**
     * The fragment's name becomes the "from" extra; in the tests New sends "editorial".
     */
    @Override
    public void onSendPositionFromEditorial(String fragmentName, int position, int _pageCurrent, int _totalPage, int _offset, int _totalPhoto) {
        startActivity(fullPhotosIntent(fragmentName, position, _pageCurrent, _totalPage, _offset, _totalPhoto));
    }

    @Override
    public void onSendPositionFromTrending(String category, int position, int pageCurrent, int totalPage, int offset, int totalPhotos) {
        startActivity(fullPhotosIntent(category, position, pageCurrent, totalPage, offset, totalPhotos));
    }

    @Override
    public void onSendPositionFromRandom(String fragmentName, int position, int _pageCurrent, int _totalPage, int _offset, int _totalPhoto) {
        startActivity(fullPhotosIntent(fragmentName, position, _pageCurrent, _totalPage, _offset, _totalPhoto));
    }

    @Override
    public void onSendPositionFromTopDownload(String category, int position, int pageCurrent, int totalPage, int offset, int totalPhotos) {
        startActivity(fullPhotosIntent(category, position, pageCurrent, totalPage, offset, totalPhotos));
    }

    @Override
    public void onSendPositionFromCategory(String _objectName, int cate, int position, int pageCurrent, int totalPage, int offSet, int totalPhotos) {
        Intent intent = fullPhotosIntent(_objectName, position, pageCurrent, totalPage, offSet, totalPhotos);
        // Added after the shared extras; the other four sections send no cate_id.
        intent.putExtra("cate_id", cate);
        startActivity(intent);
    }
}
