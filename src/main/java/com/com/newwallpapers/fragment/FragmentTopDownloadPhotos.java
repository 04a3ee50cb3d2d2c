/*
 * Shows a three-column staggered grid of photos that it fetches from the API service with the sort
 * key "download", in batches of limit (30) items as the user scrolls down. onCreateView builds the
 * grid, measures the screen through getResolution and resets the paging state. If the connectivity
 * check passes, it calls getData for the first batch; if not, it shows a tap-to-retry layout that
 * calls getData again. A scroll listener then drives loadMorePhotos, which appends further batches
 * through the adapter and rolls back offset and pageCurrent when a request fails. Taps on items go
 * to the hosting activity, along with the current paging state; onAttach requires that activity to
 * implement SendPositionFromTopDownload.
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

public class FragmentTopDownloadPhotos extends Fragment implements PhotosAdapter.AdapterListener{
    /**
     * Replaced by a fresh empty list on every onCreateView; getData captures whichever list is
     * current when it is called.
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
     * offset is the index of the first item of the latest page requested, and each page moves it
     * by limit: 0, 30, 60 and so on.
     */
    private int offset = 0, limit = 30;

    /**
     * The scroll listener refreshes these on each scroll: the adapter's item count, the first
     * visible position in the first column, and the number of item views laid out.
     */
    private int totallItemCount, pastVisibleItem, visibleItemCount;
    /**
     * Starts true so that no further page is requested before the first one has arrived.
     */
    private boolean isLoading = true;
    private int previous_total = 0;
    private int view_threshold = 10;
    //define variable for response
    private int totalPage, totalPhotos, pageCurrent;

    /**
     * Set in onAttach, which runs before the view is created, so it is in place before any tap.
     */
    SendPositionFromTopDownload mCallback;

    public interface SendPositionFromTopDownload{
        void onSendPositionFromTopDownload(String category, int position, int pageCurrent, int totalPage, int offset, int totalPhotos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_photos);
        fragmentProgressBar = rootView.findViewById(R.id.fragmentProgressBar);
        layout_tab_to_connect = rootView.findViewById(R.id.layout_tab_to_retry);
        // The application context is what the adapter, the divider and the connectivity checks
        // receive.
        mContext = getActivity().getApplicationContext();

        //initial layoutmanager , will display 3 collumn
        _sGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(_sGridLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);

        // Must run before getData, since every request sends mRealSizeWidth and mRealSizeHeight;
        // until it runs they hold 1080 by 1920.
        getResolution();

        photoArrayList = new ArrayList<>();
        // The fragment object can outlive its view, so the paging state restarts here along with
        // the new list.
        offset = 0; previous_total = 0; isLoading = true;

        apiService = RetrofitClient.getApiService();

        if(Tools.isConnectingToInternet(mContext)){
            fragmentProgressBar.setVisibility(View.VISIBLE);
            getData();
        }else{
            layout_tab_to_connect.setVisibility(View.VISIBLE);
            fragmentProgressBar.setVisibility(View.GONE);
        }

        // A retry sends getData with the current offset, which stays 0 while no page has loaded.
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
                // getChildCount counts the item views laid out now, not the adapter's size.
                visibleItemCount = _sGridLayoutManager.getChildCount();
                totallItemCount = _sGridLayoutManager.getItemCount();

                int[] firstVisibleItems = null;
                // Passing null makes the layout manager allocate an array with one position per
                // span; element 0 is the top item of the first column.
                firstVisibleItems = _sGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItem = firstVisibleItems[0];
                }

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    if (isLoading) {
                        // A load counts as finished when the adapter holds more items than it did
                        // at the last check, or when the request fails. A page that comes back
                        // empty leaves isLoading true, so paging stops.
                        if (totallItemCount > previous_total) {
                            isLoading = false;
                            previous_total = totallItemCount;
                        }
                    }
                    // Example: with 30 items loaded, 12 laid out and the first column starting at
                    // 9, 30 - 12 = 18 is at most 9 + 10 = 19, so the next page loads. With a count
                    // of 95, totalPage is 3, pageCurrent goes 2, 3, 4 and offset goes 30, 60, 90;
                    // at 4 the test fails, and the four requests cover all 95 items.
                    if (!isLoading && (totallItemCount - visibleItemCount) <= (pastVisibleItem + view_threshold) && pageCurrent <= totalPage) {
                        pageCurrent++;
                        offset=offset+limit;
                        loadMorePhotos();
                        // Set after the call, so scroll events wait until the item count grows or
                        // a failure callback clears it.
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
        // The sizes come from getResolution, and the first call uses offset 0 because onCreateView
        // has reset it.
        apiService.getImages(mRealSizeWidth, mRealSizeHeight, "download" , limit, offset).enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()) {
                    totalPhotos = response.body().getCount();
                    // Integer division drops any partial last page. For example, a count of 95
                    // gives 3, not 4.
                    totalPage = response.body().getCount()/limit;
                    // Counts the first batch as page 1, the starting point for the scroll
                    // listener's page count.
                    pageCurrent = 1;
                    photos.addAll(response.body().getItems());
                    Log.e("array_photo_size", photos.size() + "");
                    // The adapter is built on this view's list. The adapter's addPhotos then
                    // appends to it, not to a copy.
                    adapter = new PhotosAdapter(photos, mContext, FragmentTopDownloadPhotos.this);
                    // loadMorePhotos depends on this adapter; the scroll listener cannot call it
                    // before now, since the item count stays 0 while no adapter is set.
                    recyclerView.setAdapter(adapter);
                    fragmentProgressBar.setVisibility(View.GONE);
                } else {
                    Log.e("fail", "Khong get duoc JSON");
                    fragmentProgressBar.setVisibility(View.GONE);
                    // A failed first load shows the retry layout, whose click handler calls
                    // getData again.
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
        // Requests the page at the offset that the scroll listener has already advanced.
        apiService.getImages(mRealSizeWidth, mRealSizeHeight, "download", limit, offset).enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()) {
                    // Appending raises the item count, which the scroll listener reads to clear
                    // isLoading and record previous_total.
                    adapter.addPhotos(response.body().getItems());
                } else {
                    Log.e("fail", "Khong get duoc JSON");
                    // Undoes the scroll listener's advance, so the next downward scroll requests
                    // the same page again.
                    offset = offset - limit; pageCurrent--; isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                Log.e("onFailure", t.getMessage() + "");
                // Same rollback as for a response that is not successful.
                offset = offset - limit; pageCurrent--; isLoading = false;
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Gives the host the category label and the paging state as of the tap, beside the tapped
        // position.
        mCallback.onSendPositionFromTopDownload("top_download", position, pageCurrent, totalPage, offset, totalPhotos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with a clear message if the host does not implement the
            // callback interface.
            mCallback = (FragmentTopDownloadPhotos.SendPositionFromTopDownload) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SendPositionFromTopDownload");
        }
    }

    private void getResolution() {
        WindowManager windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getRealSize includes the area taken by system bars; the getSize fallback for older
            // versions leaves it out.
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // Stores the longer side as the height whatever the orientation; for example, a landscape
        // screen of 2340 by 1080 gives height 2340 and width 1080.
        if(size.y > size.x){
            mRealSizeHeight = size.y;
            mRealSizeWidth = size.x;
        } else{
            mRealSizeHeight = size.x;
            mRealSizeWidth = size.y;
        }
    }
}
