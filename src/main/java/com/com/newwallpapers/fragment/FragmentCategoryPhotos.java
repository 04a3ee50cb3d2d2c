/*
 * Loads the photos of one category page by page from the API and shows them in a three-column
 * staggered grid, asking for more as the user scrolls near the end. onCreateView reads the
 * category from the arguments, measures the screen, and resets the shared list and the paging
 * state. It then runs getData for the first page, or shows a tap-to-retry layout when there is no
 * connection. The scroll listener moves offset and pageCurrent forward and calls loadMorePhotos,
 * which either appends the new items to the adapter or rolls those values back on failure. A click
 * hands the category, the position and the paging state to the host activity, which must implement
 * SendPositionFromCategory.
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

/**
 * Shows the photos of one category in a grid.
 */
public class FragmentCategoryPhotos extends Fragment implements PhotosAdapter.AdapterListener {

    private PhotosAdapter adapter;
    private RecyclerView recyclerView;
    private ApiService apiService;
    /**
     * Static, so other classes can read the loaded items; each new view replaces it with an empty
     * list.
     */
    public static ArrayList<Photos.Item> photoArrayList;

    private Context mContext;
    private ProgressBar fragmentProgressBar;
    private RelativeLayout layout_tab_to_connect;

    /**
     * Sent with every request as the wanted image size; getResolution makes the height the longer
     * side.
     */
    private int mRealSizeHeight = 1920; //default screen resolution, replaced by getResolution()
    private int mRealSizeWidth = 1080;  //default screen resolution, replaced by getResolution()

    private int offset = 0;
    private int limit = 30; // maximum items on a request
    private int cate;
    private int pageCurrent;
    /**
     * totalPage is the count divided by limit, set when the first page arrives; pageCurrent counts
     * pages from 1.
     */
    private int totalPage;
    private int totalPhotos;

    private int pastVisibleItem, visibleItemCount, totallItemCount;
    /**
     * Starts true, so no load fires until a scroll first sees a larger item count; see the scroll
     * listener.
     */
    private boolean isLoading = true;
    private int previous_total = 0; //the total number of items in the dataset after the last load
    private int view_threshold = 10; //Set the number of items before the last item, and start Loading morePhotos
    private StaggeredGridLayoutManager _sGridLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.main_fragment, container, false);
        recyclerView = mView.findViewById(R.id.recycler_photos);
        fragmentProgressBar = mView.findViewById(R.id.fragmentProgressBar);
        layout_tab_to_connect = mView.findViewById(R.id.layout_tab_to_retry);
        mContext = getActivity().getApplicationContext();
        // Three columns, laid out vertically.
        _sGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(_sGridLayoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
        recyclerView.addItemDecoration(itemDecorator);

        Bundle bundle =getArguments();
        // The fragment must be created with arguments that hold "cate".
        cate=bundle.getInt("cate");

        // Before get photos we need real resolution of device
        getResolution();
        // Each new view starts an empty list, and its paging from the first page.
        photoArrayList = new ArrayList<>();
        offset = 0; previous_total = 0; isLoading = true;
        apiService = RetrofitClient.getApiService();
        if (Tools.isConnectingToInternet(mContext)) {
            fragmentProgressBar.setVisibility(View.VISIBLE);
            getData();
        } else {
            layout_tab_to_connect.setVisibility(View.VISIBLE);
            fragmentProgressBar.setVisibility(View.GONE);
        }
        // A tap on the retry layout checks the connection again before asking for the first page.
        layout_tab_to_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isConnectingToInternet(mContext)) {
                    fragmentProgressBar.setVisibility(View.VISIBLE);
                    getData();
                } else {
                    layout_tab_to_connect.setVisibility(View.VISIBLE);
                    fragmentProgressBar.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int _dx, int _dy) {
                super.onScrolled(recyclerView, _dx, _dy);
                visibleItemCount = _sGridLayoutManager.getChildCount();
                totallItemCount = _sGridLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                // Passing null makes the layout manager allocate an array with one entry per span;
                // only the first span's position is used.
                firstVisibleItems = _sGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if(firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItem = firstVisibleItems[0];
                }
                if (_dy > 0) { //check for scroll down
                    if (isLoading) {
                        // The first downward scroll after the item count grows past previous_total
                        // clears isLoading and records the new count, so each finished load
                        // unlocks the next one.
                        if (totallItemCount > previous_total) {
                            isLoading = false;
                            previous_total = totallItemCount;
                        }
                    }
                    // Example: with 30 items, 12 on screen and the first visible at 8, 30 - 12 =
                    // 18 is at most 8 + 10 = 18, so the next page loads. With a count of 95 and
                    // totalPage 3, loads run while pageCurrent is 1, 2 and 3, fetching offsets 30,
                    // 60 and 90.
                    if (!isLoading && (totallItemCount - visibleItemCount)
                            <= (pastVisibleItem + view_threshold) && pageCurrent <= totalPage) {
                        pageCurrent = pageCurrent + 1;
                        // Offset goes up by the page size, 30, per load and goes back if the
                        // request fails.
                        offset = offset + limit;
                        loadMorePhotos();
                        // Set after enqueueing; the flag clears when a later scroll sees more
                        // items, or when the request fails.
                        isLoading = true;
                    }
                }
            }
        });
        return mView;
    }

    /**
     Just get the photos by the category.
     */
    private void getData() {
        layout_tab_to_connect.setVisibility(View.GONE);
        // The answer goes to this view's list, even if another view has replaced the static one by then.
        final ArrayList<Photos.Item> photos = photoArrayList;
        apiService.getImagesByCategories(mRealSizeWidth, mRealSizeHeight, cate, limit, offset)
                .enqueue(new Callback<Photos>() {
                    @Override
                    public void onResponse(Call<Photos> call, Response<Photos> response) {
                        if (response.isSuccessful()) {
                            // Kept for onItemClick, which passes it on to the host.
                            totalPhotos=response.body().getCount();
                            // Integer division by limit, so a count of 95 gives 3
                            // pages and the remainder is dropped.
                            totalPage = response.body().getCount() / limit;
                            pageCurrent = 1;
                            // Appended to the list captured when getData started.
                            photos.addAll(response.body().getItems());
                            Log.e("array_photo_size",photos.size()+"");
                            // A new adapter is built for the first page; later pages go through
                            // addPhotos on this adapter.
                            adapter = new PhotosAdapter(photos, mContext, FragmentCategoryPhotos.this);
                            recyclerView.setAdapter(adapter);
                            fragmentProgressBar.setVisibility(View.GONE);
                        } else {
                            Log.e("fail", "Khong get duoc JSON");
                            fragmentProgressBar.setVisibility(View.GONE);
                            // A failed first page shows the retry layout; a tap on it calls
                            // getData again with the current offset.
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

    /**
     * Get more PhotosByPage
     */
    private void loadMorePhotos() {
        apiService.getImagesByCategories(mRealSizeWidth, mRealSizeHeight, cate, limit, offset)
                .enqueue(new Callback<Photos>() {
                    @Override
                    public void onResponse(Call<Photos> call, Response<Photos> response) {
                        if (response.isSuccessful()) {
                            // Appends the items; the scroll listener clears isLoading on a later
                            // scroll once it sees the larger count.
                            adapter.addPhotos(response.body().getItems());
                        } else {
                            Log.e("fail", "Khong get duoc JSON");
                            // Undoes the scroll listener's step, so the same page is requested
                            // again on the next trigger.
                            offset = offset - limit; pageCurrent--; isLoading = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<Photos> call, Throwable t) {
                        Log.e("onFailure", t.getMessage() + "");
                        offset = offset - limit; pageCurrent--; isLoading = false;
                    }
                });
    }


    @Override
    public void onItemClick(int position) {
        // Hands the host the clicked position together with the paging state as it stands now;
        // offset is the offset of the last page requested.
        mCallback.onSendPositionFromCategory("cate",cate, position, pageCurrent, totalPage, offset,totalPhotos);
    }

    public interface SendPositionFromCategory {
        void onSendPositionFromCategory(String _objectName, int cate, int position, int pageCurrent, int totalPage, int offSet, int totalPhotos);
    }

    SendPositionFromCategory mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement SendPositionFromCategory; otherwise attaching
            // throws, with a message naming the context.
            mCallback = (SendPositionFromCategory) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SendPositionFromCategory");
        }
    }

    // get exact screen's resolution (real resolution)
    private void getResolution() {
        Display display = ((WindowManager) getActivity().getApplication().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        // From KitKat on, getRealSize measures the whole display, including the system bars; older
        // versions use getSize, which may report less.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        // Orders the sides so the height is the longer one in any rotation: a landscape 2340 x
        // 1080 gives height 2340 and width 1080.
        if (realSize.y > realSize.x) {
            mRealSizeHeight = realSize.y;
            mRealSizeWidth = realSize.x;
        } else {
            mRealSizeHeight = realSize.x;
            mRealSizeWidth = realSize.y;
        }
    }
}
