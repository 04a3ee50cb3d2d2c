/*
 * Shows a three-column staggered grid of photos that it fetches from the API service with the sort
 * key "rating", in pages of limit (30) items. onCreateView sets up the grid, reads the screen size
 * through getResolution and resets the paging fields. It then either calls getData for the first
 * page or, when the connectivity check fails, shows a retry layout whose click calls getData.
 * Scrolling down near the end calls loadMorePhotos, which hands new items to the adapter and
 * reverts offset and pageCurrent on failure. Item taps reach the host activity, which must
 * implement SendPositionFromTrending, together with the paging state.
 */
package com.com.newwallpapers.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.com.newwallpapers.adapter.PhotosAdapter;
import com.com.newwallpapers.model.Photos;
import com.com.newwallpapers.retroclient.ApiService;
import com.com.newwallpapers.retroclient.RetrofitClient;
import com.melmedor.wallpapers.R;

import java.util.ArrayList;

import net.vaoday.mylibrary.util.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTrendingPhotos extends Fragment implements PhotosAdapter.AdapterListener{

    /**
     * A new empty list is assigned here on each onCreateView; getData keeps a reference to the
     * list current at call time.
     */
    public static ArrayList<Photos.Item> photoArrayList;
    private RecyclerView recyclerView;
    private ProgressBar fragmentProgressBar;
    private PhotosAdapter adapter;
    private RelativeLayout layout_tab_to_connect;

    private ApiService apiService;
    private Context mContext;
    //define variable for get data
    private int mRealSizeHeight = 1920, mRealSizeWidth = 1080;
    private StaggeredGridLayoutManager _sGridLayoutManager;
    /**
     * offset marks the first item of the latest requested page and grows by limit per page.
     */
    private int offset = 0, limit = 30;

    /**
     * The scroll listener updates these: the total item count, the first visible position of the
     * first column, and the number of laid-out children.
     */
    private int totallItemCount, pastVisibleItem, visibleItemCount;
    /**
     * True at the start so that paging waits for the first page.
     */
    private boolean isLoading = true;
    private int previous_total = 0;
    private int view_threshold = 10;
    //define variable for response
    private int totalPage, totalPhotos, pageCurrent;

    /**
     * Assigned in onAttach before the view exists, so taps always find it set.
     */
    SendPositionFromTrending mCallback;

    public interface SendPositionFromTrending{
        void onSendPositionFromTrending (String category, int position, int pageCurrent, int totalPage, int offset, int totalPhotos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_photos);
        fragmentProgressBar = rootView.findViewById(R.id.fragmentProgressBar);
        layout_tab_to_connect = rootView.findViewById(R.id.layout_tab_to_retry);
        // This application context feeds the adapter, the divider drawable and the connectivity
        // checks.
        mContext = getActivity().getApplicationContext();

        //initial layoutmanager , will display 3 collumn
        _sGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(_sGridLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);

        // Both request methods send these dimensions, so they are measured before getData; until
        // then they are 1080 by 1920.
        getResolution();

        photoArrayList = new ArrayList<>();
        // The fields survive when the fragment's view is rebuilt, so paging starts over here with
        // the fresh list.
        offset = 0; previous_total = 0; isLoading = true;

        apiService = RetrofitClient.getApiService();

        if(Tools.isConnectingToInternet(mContext)){
            fragmentProgressBar.setVisibility(View.VISIBLE);
            getData();
        }else{
            layout_tab_to_connect.setVisibility(View.VISIBLE);
            fragmentProgressBar.setVisibility(View.GONE);
        }

        // Retrying calls getData at the current offset, which is still 0 if nothing has loaded.
        layout_tab_to_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isConnectingToInternet(mContext)){
                    fragmentProgressBar.setVisibility(View.VISIBLE);
                    getData();
                }else{
                    layout_tab_to_connect.setVisibility(View.VISIBLE);
                    fragmentProgressBar.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The number of item views currently laid out, not the size of the adapter.
                visibleItemCount = _sGridLayoutManager.getChildCount();
                totallItemCount = _sGridLayoutManager.getItemCount();

                int[] firstVisibleItems = null;
                // A null argument makes the layout manager create an array with one entry per
                // span; entry 0 belongs to the first column.
                firstVisibleItems = _sGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItem = firstVisibleItems[0];
                }

                // Upward scrolls never load more.
                if (dy > 0) {
                    if (isLoading) {
                        // A load counts as finished when the item count has grown, or when the
                        // request fails. An empty page keeps isLoading true and halts paging.
                        if (totallItemCount > previous_total) {
                            isLoading = false;
                            previous_total = totallItemCount;
                        }
                    }
                    // Example: with 60 items, 15 laid out and the first column at 36, 60 - 15 = 45
                    // is at most 36 + 10 = 46, so a page loads. With a count of 95, totalPage is
                    // 3, so pages continue while pageCurrent is at most 3; the last request is
                    // page 4 at offset 90.
                    if (!isLoading && (totallItemCount - visibleItemCount) <= (pastVisibleItem + view_threshold) && pageCurrent <= totalPage) {
                        pageCurrent++;
                        offset=offset+limit;
                        loadMorePhotos();
                        // Raised after the call, so no second request starts until the count grows
                        // or a failure callback lowers it.
                        isLoading = true;
                    }
                }
            }
        });
        return rootView;
    }

    private void getData() {
        layout_tab_to_connect.setVisibility(View.GONE);
        // The answer goes to this view's list, even if another view has replaced the static one by then.
        final ArrayList<Photos.Item> photos = photoArrayList;
        // The first request runs at offset 0, since onCreateView reset it, with the measured
        // screen size.
        apiService.getImages(mRealSizeWidth, mRealSizeHeight, "rating" , limit, offset).enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()) {
                    totalPhotos = response.body().getCount();
                    // Integer division drops a partial last page: a count of 95 gives 3.
                    totalPage = response.body().getCount()/limit;
                    // Sets the first page as page 1 for the scroll listener's count.
                    pageCurrent = 1;
                    photos.addAll(response.body().getItems());
                    Log.e("array_photo_size", photos.size() + "");
                    // The adapter wraps this view's list, so pages it appends land in that
                    // list.
                    adapter = new PhotosAdapter(photos, mContext, FragmentTrendingPhotos.this);
                    // Until an adapter is set the item count stays 0, so loadMorePhotos, which
                    // uses this adapter, cannot be reached earlier.
                    recyclerView.setAdapter(adapter);
                    fragmentProgressBar.setVisibility(View.GONE);
                } else {
                    Log.e("fail", "Khong get duoc JSON");
                    fragmentProgressBar.setVisibility(View.GONE);
                    // A failed first page brings back the retry layout.
                    layout_tab_to_connect.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                Log.e("onFailure", t.getMessage() + "");
                fragmentProgressBar.setVisibility(View.GONE);
                layout_tab_to_connect.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadMorePhotos() {
        // Fetches the page whose offset the scroll listener has just advanced.
        apiService.getImages(mRealSizeWidth, mRealSizeHeight, "rating", limit, offset).enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()) {
                    // The larger item count lets the scroll listener clear isLoading on the next
                    // scroll.
                    adapter.addPhotos(response.body().getItems());
                } else {
                    Log.e("fail", "Khong get duoc JSON");
                    // Reverts the advance so that a later downward scroll asks for the same page
                    // again.
                    offset = offset - limit; pageCurrent--; isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                Log.e("onFailure", t.getMessage() + "");
                // The same rollback as for a response that is not successful.
                offset = offset - limit; pageCurrent--; isLoading = false;
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Gives the host the "trending" label and the paging state as of the tap.
        mCallback.onSendPositionFromTrending("trending", position, pageCurrent, totalPage, offset, totalPhotos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws at attach time, with a readable message, if the host activity does not
            // implement the interface.
            mCallback = (FragmentTrendingPhotos.SendPositionFromTrending) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SendPositionFromTrending");
        }
    }

    private void getResolution() {
        WindowManager windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getRealSize counts the system bar area; the getSize fallback for older versions
            // excludes it.
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // Keeps the longer side as the height in either orientation: for example, a landscape size
        // of 1920 by 1080 yields height 1920 and width 1080.
        if(size.y > size.x){
            mRealSizeHeight = size.y;
            mRealSizeWidth = size.x;
        } else{
            mRealSizeHeight = size.x;
            mRealSizeWidth = size.y;
        }
    }
}
