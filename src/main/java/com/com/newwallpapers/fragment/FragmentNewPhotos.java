/*
 * Shows a three-column staggered grid of photos fetched page by page from ApiService.getImages
 * with the "date" argument, sized to the device screen. onCreateView builds the grid, measures the
 * screen, resets the paging state and calls getData for the first page when a connection is
 * reported; otherwise it shows a retry layout that repeats that check on tap. A scroll listener
 * then calls loadMorePhotos near the end of the list, and that method's callbacks undo the page
 * step when a request fails. offset, pageCurrent, totalPage and isLoading are shared by the
 * listener and the callbacks, and onItemClick hands them to the host activity, which onAttach
 * requires to implement SendPositionFromEditorial.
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

public class FragmentNewPhotos extends Fragment implements PhotosAdapter.AdapterListener{
    private RecyclerView recyclerView;
    private int mRealSizeHeight,mRealSizeWidth;
    /**
     * Static, and replaced by a new empty list in every onCreateView, so other classes reading it
     * see the list of the most recently created view.
     */
    public static ArrayList<Photos.Item> photoArrayList;
    private PhotosAdapter adapter;
    private ProgressBar fragmentProgressBar;
    private Context mContext;
    private RelativeLayout layout_tab_to_connect;

    /**
     * offset is the index of the first photo asked for and moves by limit per page: 0 for the
     * first page, then 30, 60. totalPage and pageCurrent stay 0 until the first successful
     * response sets them.
     */
    private int offset = 0, limit = 30, totalPage, pageCurrent, totalPhotos;
    private StaggeredGridLayoutManager _sGridLayoutManager;
    private ApiService apiService;

    /**
     * Starts true, so the scroll listener cannot ask for more until the first page has raised the
     * item count above previous_total, which starts at 0.
     */
    private boolean isLoading = true;
    /**
     * With view_threshold 10, 30 items, 12 of them laid out and the first visible at position 8,
     * the check 30 - 12 <= 8 + 10 holds and the next page is requested.
     */
    private int pastVisibleItem, visibleItemCount, totallItemCount, previous_total = 0, view_threshold = 10;

    /**
     * Set in onAttach to the host activity.
     */
    SendPositionFromEditorial mCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container,false);
        mRealSizeHeight = 1920; mRealSizeWidth= 1080;
        recyclerView = rootView.findViewById(R.id.recycler_photos);
        fragmentProgressBar = rootView.findViewById(R.id.fragmentProgressBar);
        layout_tab_to_connect = rootView.findViewById(R.id.layout_tab_to_retry);
        mContext = getActivity().getApplicationContext();

        // Three columns, scrolling vertically.
        _sGridLayoutManager=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(_sGridLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Runs before the first request so that the width and height sent to the server are this
        // screen's.
        getResolution();


        photoArrayList = new ArrayList<>();
        // A recreated view starts over from offset 0 and an empty list. pageCurrent and totalPage
        // are not cleared here; getData sets them when the first page arrives.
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
                // While online, a tap runs getData again, which hides this layout before it sends
                // the request.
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
                // Passing null makes the layout manager allocate the array, one position per span.
                // Only the first span's position is used.
                firstVisibleItems = _sGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if(firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItem = firstVisibleItems[0];
                }

                if (dy > 0) //check for scroll down
                {
                    // isLoading stays true until the item count grows past previous_total or the
                    // request fails, so one page request is made per growth of the list and not
                    // once per scroll event.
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
                        // With totalPage 3, requests are made while pageCurrent is 1, 2 and 3, so
                        // offsets 30, 60 and 90 are fetched and pageCurrent ends at 4.
                        if (pageCurrent <= totalPage){
                            pageCurrent++;
                            offset = offset + limit;

                            loadMorePhotos();
                            // Set after the request starts, so scroll events that follow skip this
                            // block until the new items raise the count past previous_total, or
                            // until a failure clears the flag.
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
        // Uses the current offset, which onCreateView has set to 0.
        Call<Photos> call = apiService.getImages(mRealSizeWidth, mRealSizeHeight, "date", limit, offset);
        call.enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()){
                    totalPhotos = response.body().getCount();
                    // Integer division by limit. For a count of 95,
                    // totalPage is 3 and the remaining 5 photos are fetched only by the extra page
                    // that the <= check allows.
                    totalPage = response.body().getCount() / limit;
                    // Each successful first page resets the count of pages fetched to one.
                    pageCurrent = 1;
                    photos.addAll(response.body().getItems());
                    Log.e("array_photo_size", "" + photos.size());
                    // A new adapter is built on the filled list and replaces any earlier one.
                    adapter = new PhotosAdapter(photos, mContext, FragmentNewPhotos.this);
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
     * Requests the page at the offset the scroll listener has already advanced. adapter is always
     * set by then, because the listener can only call this after the item count has grown past 0.
     */
    private void loadMorePhotos(){
        Call<Photos> call = apiService.getImages(mRealSizeWidth, mRealSizeHeight, "date", limit, offset);
        call.enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()){
                    // The growth in item count that follows is what clears isLoading in the scroll
                    // listener.
                    adapter.addPhotos(response.body().getItems());
                } else {
                    Log.e("fail","Khong get duoc JSON");
                    // Undoes the step made by the scroll listener, so the next scroll down asks
                    // for the same page again.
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
        // Sends the clicked position, tagged "editorial", with the paging state and the server's
        // photo count.
        mCallback.onSendPositionFromEditorial("editorial", position, pageCurrent, totalPage, offset, totalPhotos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, with its own name in the
            // message.
            mCallback = (SendPositionFromEditorial) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SendPositionFromEditorial");
        }
    }

    public interface SendPositionFromEditorial {
        void onSendPositionFromEditorial(String fragmentName, int position, int _pageCurrent, int _totalPage, int _offset, int _totalPhoto);
    }

    /**
     * getRealSize on KitKat and later includes the system bars, while getSize on older versions
     * excludes them. The longer side always becomes the height, so a landscape screen of 1920 by
     * 1080 still gives width 1080 and height 1920.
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
