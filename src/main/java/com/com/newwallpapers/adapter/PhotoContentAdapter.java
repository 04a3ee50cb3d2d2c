/*
 * Serves a ViewPager one fragment page per loaded photo, and each page draws its photo in two
 * steps: a small preview first, then the larger adapted image. The constructor stores the layout
 * id, the application context and the photo list in static fields. Every page reads those fields
 * when it builds its view, so the values of the most recently built adapter apply to all pages.
 * addPhotos appends to that same list and tells the pager that pages were added.
 */
package com.com.newwallpapers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.com.newwallpapers.model.Photos;
import com.melmedor.wallpapers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager adapter showing one photo per page.
 */
public class PhotoContentAdapter extends FragmentPagerAdapter {

    /**
     * The caller's own list is stored, not a copy, so additions made here also show up in the
     * caller's list.
     */
    private static ArrayList<Photos.Item> photoArrayList;
    static int layoutPage;
    static Context mContext;
    int pageCount;
    int totalPhotos;
    int currentPage;

    public PhotoContentAdapter(FragmentManager fm, int pageCount, int currentPage, int idLayout, Context context,
                               ArrayList<Photos.Item> arrayList, int totalPhotos) {
        super(fm);
        layoutPage = idLayout;
        // The application context outlives the activity, so the Glide requests made with it are
        // not tied to any page's lifecycle.
        mContext = context.getApplicationContext();
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        photoArrayList = arrayList;
        this.totalPhotos = totalPhotos;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made for the position; FragmentPagerAdapter asks for one only when it
        // has none stored for that position.
        return new MyFragMent(position);
    }

    @Override
    public int getCount() {
        // Only the loaded photos have pages; addPhotos adds the pages of the ones that follow.
        return photoArrayList.size();
    }

    @SuppressLint("ValidFragment")
    public static class MyFragMent extends Fragment {

        /**
         * Read inside the Glide callbacks, so both images come from the item at this fragment's
         * position.
         */
        int mCurrentPage;

        /**
         * The position goes into the arguments, so the system can make the page again with the
         * constructor without arguments; the one with the position draws the ValidFragment lint
         * warning, which is suppressed.
         */
        public MyFragMent() {
        }

        public MyFragMent(int currentPage) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", currentPage);
            setArguments(bundle);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The position is read from the arguments, so a page that the system rebuilds still
            // finds its photo.
            mCurrentPage = getArguments().getInt("position");
            View view = inflater.inflate(layoutPage, container, false);
            final ImageView imageView = view.findViewById(R.id.imageView);
            final ProgressBar progressDialog = view.findViewById(R.id.progressDialog);
            try
            {
                progressDialog.setVisibility(View.VISIBLE);
                // The adapted image is requested only after the small preview has arrived, so the
                // preview shows while the larger file loads; the spinner stays up until the second
                // image is set.
                Glide.with(mContext).
                        load(photoArrayList.get(mCurrentPage).getVariations().getPreviewSmall().getUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                imageView.setImageBitmap(resource);
                                Glide.with(mContext).
                                        load(photoArrayList.get(mCurrentPage).getVariations().getAdapted().getUrl())
                                        .asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                imageView.setImageBitmap(resource);
                                                progressDialog.setVisibility(View.GONE);
                                            }
                                        });

                            }
                        });
            } catch (Exception e) {
                // Only errors that occur while the first request is being set up land here, such
                // as a position past the end of the list. The callbacks run later, outside this
                // block. In that case the view is returned with the spinner still visible.
                Log.e("catch in ContentAdapter", e.getMessage() + "a");
            }
            return view;
        }
    }

    /**
     * Appends the items and adds their pages; photosList must not be null.
     */
    public void addPhotos(List<Photos.Item> photosList) {
        // With an empty list nothing is appended, but the pager is still notified.
        for (Photos.Item i : photosList) {
            photoArrayList.add(i);
        }
        notifyDataSetChanged();
    }
}
