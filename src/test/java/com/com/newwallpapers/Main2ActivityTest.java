/*
 * Robolectric tests of the main screen against the stub API server: each section's first page and
 * its order, choosing a category, paging on scroll, retrying after a failed request or while
 * offline, and the extras of the intent that a thumbnail tap starts. Expected ids come from
 * catalogIds, so they follow the served catalog. Each fragment's loaded photos are read from its
 * static photoArrayList, directly, or by reflection where the class is only known at run time.
 */
package com.com.newwallpapers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.newwallpapers.activity.FullPhotosActivity;
import com.com.newwallpapers.activity.Main2Activity;
import com.com.newwallpapers.fragment.FragmentCategoryPhotos;
import com.com.newwallpapers.fragment.FragmentNewPhotos;
import com.com.newwallpapers.fragment.FragmentRandomPhotos;
import com.com.newwallpapers.fragment.FragmentTopDownloadPhotos;
import com.com.newwallpapers.fragment.FragmentTrendingPhotos;
import com.com.newwallpapers.model.Photos;
import com.com.newwallpapers.retroclient.RetrofitClient;
import com.melmedor.wallpapers.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static com.com.newwallpapers.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main2ActivityTest {

    private static String title(Main2Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void startShowsNewWithTheFirstThirtyPhotosInDateOrderAndTheirThumbnails() throws Exception {
        Main2Activity activity = startMain();
        assertEquals("New", title(activity));
        assertEquals(catalogIds(DATE, 0).subList(0, 30), ids(FragmentNewPhotos.photoArrayList));
        final ImageView thumbnail = ((RecyclerView) activity.findViewById(R.id.recycler_photos)).getChildAt(0).findViewById(R.id.photoThumbnail);
        waitFor("a thumbnail", () -> thumbnail.getDrawable() != null && !(thumbnail.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void trendingRandomAndTopEachRequestTheirOwnOrder() throws Exception {
        Main2Activity activity = startMain();
        // Each section fragment keeps its own static list, so after each switch the list of that
        // class is the one checked.
        activity.findViewById(R.id.nav_trending).performClick();
        waitForGrid(activity, 30);
        assertEquals("Trending", title(activity));
        assertEquals(catalogIds(RATING, 0).subList(0, 30), ids(FragmentTrendingPhotos.photoArrayList));

        activity.findViewById(R.id.nav_random).performClick();
        waitForGrid(activity, 30);
        assertEquals("Random", title(activity));
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // Random has no catalog order to compare with, so the same request is made directly at the
        // screen size; the check relies on the server answering the same query with the same ids.
        assertEquals(ids(RetrofitClient.getApiService().getRandomImages(screen.x, screen.y, 30, 0).execute().body().getItems()),
                ids(FragmentRandomPhotos.photoArrayList));

        activity.findViewById(R.id.nav_top).performClick();
        waitForGrid(activity, 30);
        assertEquals("Top", title(activity));
        assertEquals(catalogIds(DOWNLOADS, 0).subList(0, 30), ids(FragmentTopDownloadPhotos.photoArrayList));
    }

    @Test
    public void aCategoryChoiceShowsOnlyItsPhotosUnderItsNameAndATapOpensThemFullScreen() throws Exception {
        Main2Activity activity = startMain();
        final List<View> progress = new ArrayList<>();
        for (int choice : new int[]{0, 2}) { // Cities is chosen before the photos of Abstract arrive
            activity.findViewById(R.id.nav_categories).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // performItemClick runs the dialog's listener, which replaces the fragment;
            // executePendingTransactions applies that at once so the new fragment's progress bar
            // can be found.
            shadowOf(dialog.getListView()).performItemClick(choice);
            activity.getSupportFragmentManager().executePendingTransactions();
            // Collected per choice, because each choice makes a new fragment with its own progress
            // bar.
            progress.add(activity.findViewById(R.id.fragmentProgressBar));
        }
        // Both answers must arrive before the checks, so a late answer for Abstract cannot land
        // after the assertions unnoticed.
        waitFor("both answers", () -> progress.get(0).getVisibility() == View.GONE && progress.get(1).getVisibility() == View.GONE);
        // Category 3 is the id that the third entry, Cities, maps to.
        RecyclerView grid = waitForGrid(activity, catalogIds(DATE, 3).size());
        assertEquals("Cities", title(activity));
        assertEquals(catalogIds(DATE, 3), ids(FragmentCategoryPhotos.photoArrayList));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The category callback's from value is cate, with the category id and the tapped position
        // beside it.
        assertEquals("cate", intent.getStringExtra("from"));
        assertEquals(3, intent.getIntExtra("cate_id", 0));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void scrollingTheGridToItsEndLoadsTheNextThirty() throws Exception {
        Main2Activity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_photos);
        // One large scroll reaches the end of the first thirty, which asks for the next page.
        grid.scrollBy(0, 100000);
        waitForGrid(activity, 60);
        assertEquals(catalogIds(DATE, 0).subList(0, 60), ids(FragmentNewPhotos.photoArrayList));
    }

    @Test
    public void aGridWhoseViewIsMadeAgainStartsAtItsFirstPageAndPagesOnFromThere() throws Exception {
        Main2Activity activity = startMain();
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (int section : new int[]{R.id.nav_new, R.id.nav_trending, R.id.nav_random, R.id.nav_top}) {
            activity.findViewById(section).performClick();
            scrollGridUntil(waitForGrid(activity, 30), 60);
            Fragment fragment = fragments.findFragmentById(R.id.container);
            List<Integer> loaded = ids(ReflectionHelpers.getStaticField(fragment.getClass(), "photoArrayList"));
            // Detaching and attaching destroys and remakes the fragment's view while the fragment
            // and its static list live on.
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            // The remade grid must start again at thirty, and paging from there must give the same
            // sixty ids as before, neither skipped nor doubled.
            scrollGridUntil(waitForGrid(activity, 30), 60);
            assertEquals(loaded, ids(ReflectionHelpers.getStaticField(fragment.getClass(), "photoArrayList")));
        }
    }

    @Test
    public void aNextPageThatGetsAnErrorIsAskedForAgainOnTheNextScroll() throws Exception {
        Main2Activity activity = startMain();
        for (int section : new int[]{R.id.nav_new, R.id.nav_trending, R.id.nav_random, R.id.nav_top}) {
            activity.findViewById(section).performClick();
            RecyclerView grid = waitForGrid(activity, 30);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // Only the first request after the first page fails, which is the next page triggered
            // by scrolling.
            failNextCall(fragment);
            scrollGridUntil(grid, 60);
            List<Photos.Item> photos = ReflectionHelpers.getStaticField(fragment.getClass(), "photoArrayList");
            // Sixty distinct ids mean the failed page was asked for again, not skipped and not
            // added twice.
            assertEquals(60, new HashSet<>(ids(photos)).size());
        }
    }

    @Test
    public void offlineTheGridOffersARetryThatLoadsItOnceOnline() throws Exception {
        // The server is started directly because startMain would wait for a grid that cannot load
        // offline.
        startApi();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View retry = activity.findViewById(R.id.layout_tab_to_retry);
        // Offline, no request is made: the retry view shows and the progress bar is hidden.
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentProgressBar).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Retry checks the network again and, now connected, loads the first page.
        retry.performClick();
        waitForGrid(activity, 30);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void aThumbnailTapStartsFullPhotosWithItsPositionAndPaging() throws Exception {
        Main2Activity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_photos);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullPhotosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("editorial", intent.getStringExtra("from"));
        assertEquals(4, intent.getIntExtra("position", -1));
        // The first page is page 1, and its offset is 0.
        assertEquals(1, intent.getIntExtra("current_page", -1));
        // Integer division: 70 / 30 is 2.
        assertEquals(70 / 30, intent.getIntExtra("total_page", -1));
        assertEquals(0, intent.getIntExtra("offset", -1));
        // totalPhotos is the catalog's full count, not the thirty loaded.
        assertEquals(catalogIds(DATE, 0).size(), intent.getIntExtra("totalPhotos", -1));
    }

    @Test
    public void anErrorStatusFromTheServerHidesTheProgressAndOffersARetry() throws Exception {
        Main2Activity activity = startMain();
        Bundle bundle = new Bundle();
        // The test expects the server to answer category 99 with an error status.
        bundle.putInt("cate", 99);
        FragmentCategoryPhotos fragment = new FragmentCategoryPhotos();
        fragment.setArguments(bundle);
        // commitNow creates the view at once, so the progress bar is visible before any answer
        // arrives.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        final View progress = fragment.getView().findViewById(R.id.fragmentProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor("the progress bar to hide", () -> progress.getVisibility() == View.GONE);
        // After the error no adapter is set and the static list stays empty, leaving only the
        // retry view.
        assertNull(((RecyclerView) fragment.getView().findViewById(R.id.recycler_photos)).getAdapter());
        assertFalse(FragmentCategoryPhotos.photoArrayList.size() > 0);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_tab_to_retry).getVisibility());
    }
}
