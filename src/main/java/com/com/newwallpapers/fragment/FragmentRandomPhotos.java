/*
 * Shows a three-column staggered grid of photos fetched page by page from
 * ApiService.getRandomImages, sized to the device screen. onCreateView sets up the grid, reads the
 * screen size, resets the paging fields and requests the first page through getData if a
 * connection is reported, or shows a retry layout that repeats the same check when tapped. A
 * scroll listener calls loadMorePhotos as the user nears the end, and failed requests roll back
 * the page step taken for them. The paging fields are shared by the listener and the network
 * callbacks, and onItemClick passes them to the host activity, which onAttach requires to
 * implement SendPositionFromRandom.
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

public class FragmentRandomPhotos extends Fragment implements PhotosAdapter.AdapterListener{
    private RecyclerView recyclerView;
    private int mRealSizeHeight,mRealSizeWidth;
    /**
     * Static, and a new empty list is assigned to it each time a view is created, so outside
     * readers see the latest view's list.
     */
    public static ArrayList<Photos.Item> photoArrayList;
    private PhotosAdapter adapter;
    private ProgressBar fragmentProgressBar;
    private Context mContext;
    private RelativeLayout layout_tab_to_connect;

    /**
     * offset advances by limit, 30, for each page: the first page is at 0, the second at 30.
     * totalPage and pageCurrent are 0 until the first successful response.
     */
    private int offset = 0, limit = 30, totalPage, pageCurrent, totalPhotos;
    private StaggeredGridLayoutManager _sGridLayoutManager;
    private ApiService apiService;

    /**
     * True at the start, so no further page is requested until the first page lifts the item count
     * above previous_total.
     */
    private boolean isLoading = true;
    /**
     * Example: with 60 items, 15 laid out and the first visible at position 40, the check 60 - 15
     * <= 40 + 10 holds, so another page is fetched.
     */
    private int pastVisibleItem, visibleItemCount, totallItemCount, previous_total = 0, view_threshold = 10;

    /**
     * Assigned in onAttach from the host activity.
     */
    SendPositionFromRandom mCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container,false);
        mRealSizeHeight = 1920; mRealSizeWidth= 1080;
        recyclerView = rootView.findViewById(R.id.recycler_photos);
        fragmentProgressBar = rootView.findViewById(R.id.fragmentProgressBar);
        layout_tab_to_connect = rootView.findViewById(R.id.layout_tab_to_retry);
        mContext = getActivity().getApplicationContext();

        _sGridLayoutManager=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(_sGridLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Called before the first request so that the size sent matches the screen.
        getResolution();


        photoArrayList = new ArrayList<>();
        // The list and offset start over for each new view. pageCurrent and totalPage are set
        // later, by the first successful response.
        offset = 0; previous_total = 0; isLoading = true;
        apiService = RetrofitClient.getApiService();

        if (Tools.isConnectingToInternet(mContext)){
            fragmentProgressBar.setVisibility(View.VISIBLE);
            getData();
        } else {
            layout_tab_to_connect.setVisibility(View.VISIBLE);
            fragmentProgressBar.setVisibility(View.GONE);
        }

        layout_tab_to_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a connection is reported, a tap retries the first page; getData hides this
                // layout itself.
                if (Tools.isConnectingToInternet(mContext)){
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
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = _sGridLayoutManager.getChildCount();
                totallItemCount = _sGridLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                // A null argument lets the layout manager create the array, which holds one
                // first-visible position per column. Only column 0 is read.
                firstVisibleItems = _sGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if(firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItem = firstVisibleItems[0];
                }

                if (dy > 0) //check for scroll down
                {
                    // Loading is cleared once the item count exceeds the count recorded at the
                    // last load, or the request fails, which blocks repeated requests while a
                    // page is in flight.
                    if (isLoading)
                    {
                        if (totallItemCount > previous_total)
                        {
                            isLoading = false;
                            previous_total = totallItemCount;
                        }
                    }
                    if (!isLoading && (totallItemCount - visibleItemCount)<=(pastVisibleItem + view_threshold))
                    {
                        // With totalPage 2, pages are requested while pageCurrent is 1 and 2,
                        // which fetches offsets 30 and 60 and leaves pageCurrent at 3.
                        if (pageCurrent <= totalPage){
                            pageCurrent++;
                            offset = offset + limit;

                            loadMorePhotos();
                            // Raised after the request is sent, so later scroll events cannot send
                            // another until the list grows or the request fails.
                            isLoading = true;
                        }
                    }
                }
            }
        });
        return rootView;
    }

    private void getData(){
        layout_tab_to_connect.setVisibility(View.GONE);
        // The answer goes to this view's list, even if another view has replaced the static one by then.
        final ArrayList<Photos.Item> photos = photoArrayList;
        // At this point offset is 0, as onCreateView reset it.
        Call<Photos> call = apiService.getRandomImages(mRealSizeWidth, mRealSizeHeight, limit, offset);
        call.enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()){
                    totalPhotos = response.body().getCount();
                    // Divides by limit. A count of 61 gives 2 pages, and
                    // the last single item is reached through the extra page that the <= check
                    // permits.
                    totalPage = response.body().getCount() / limit;
                    // Counting restarts at one page whenever the first page succeeds.
                    pageCurrent = 1;
                    photos.addAll(response.body().getItems());
                    Log.e("array_photo_size", "" + photos.size());
                    // Each success builds a fresh adapter over the list and replaces the old one.
                    adapter = new PhotosAdapter(photos, mContext, FragmentRandomPhotos.this);
                    recyclerView.setAdapter(adapter);
                    fragmentProgressBar.setVisibility(View.GONE);
                } else {
                    Log.e("fail","Khong get duoc JSON");
                    fragmentProgressBar.setVisibility(View.GONE);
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
     * Fetches the page at the offset already advanced by the scroll listener. adapter is set by
     * this point, because the listener only acts once items exist.
     */
    private void loadMorePhotos(){
        Call<Photos> call = apiService.getRandomImages(mRealSizeWidth, mRealSizeHeight, limit, offset);
        call.enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()){
                    // Appending these items raises the item count, and that rise is what lets the
                    // listener clear isLoading.
                    adapter.addPhotos(response.body().getItems());
                } else {
                    Log.e("fail","Khong get duoc JSON");
                    // Rolls back the offset and page step and clears the flag, so scrolling down
                    // again retries the same page.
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
        // Reports the clicked position, tagged "random", along with the current page, offset and
        // server count.
        mCallback.onSendPositionFromRandom("random", position, pageCurrent, totalPage, offset, totalPhotos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time for a host that lacks the interface, and the new
            // exception names that host.
            mCallback = (SendPositionFromRandom) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SendPositionFromRandom");
        }
    }

    public interface SendPositionFromRandom {
        void onSendPositionFromRandom(String fragmentName, int position, int _pageCurrent, int _totalPage, int _offset, int _totalPhoto);
    }

    /**
     * The real size, including the system bars, is used where the platform provides it. Whichever
     * side is longer is stored as the height, so a 2560 by 1440 reading in landscape gives width
     * 1440 and height 2560.
     */
    private void getResolution() {
        WindowManager windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else
            display.getSize(realSize);

        if (realSize.y > realSize.x) {
            mRealSizeHeight = realSize.y;
            mRealSizeWidth = realSize.x;
        } else {
            mRealSizeHeight = realSize.x;
            mRealSizeWidth = realSize.y;
        }
    }

}
