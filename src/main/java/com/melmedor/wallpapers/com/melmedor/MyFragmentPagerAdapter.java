/*
 * Pages through a list of image items, one fragment per page, where each page inflates the given
 * layout and loads its item's image URL with Glide. The constructor writes the layout id, the
 * application context and the list into static fields. The static MyFragMent reads those fields
 * when it builds its view, so every page uses the values of the most recently constructed adapter.
 * The page count is passed in separately from the list.
 */
package com.melmedor.wallpapers.com.melmedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melmedor.wallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ArrayItems> arrayItems;
    int pageCount;
    int currentPage;
    static int layoutPage;
    static Context mContext;
    private static List<ArrayItems> items;


    public MyFragmentPagerAdapter(FragmentManager fm, int count, int mCurrentPage, int layout, Context c, List<ArrayItems> arr) {
        super(fm);
        pageCount = count;
        currentPage = mCurrentPage;
        layoutPage = layout;
        // Keeping the application context rather than c stops the static field from referencing a
        // shorter-lived context such as an activity.
        mContext = c.getApplicationContext();
        // This static reference is the list the fragments index into; arrayItems below is a
        // separate copy of the same elements.
        items = arr;
        arrayItems = new ArrayList<ArrayItems>();
        arrayItems.addAll(arr);
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position travels with the fragment; layout, context and data come from the
        // adapter's static fields.
        return new MyFragMent(position);

    }


    @Override
    public int getCount() {
        // Uses the count handed to the constructor, not the size of the list.
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) { // trả về tiêu đề của mỗi trang

        // One-based title, so position 2 with pageCount 10 gives "3/10".
        return (position + 1) + "/" + pageCount;
    }

    /**
     * Keeps its page index in the arguments, so a fragment recreated by the system through the
     * constructor without arguments shows the same page.
     */
    @SuppressLint("ValidFragment")
    public static class MyFragMent extends Fragment {
        int mCurrentPage;

        public MyFragMent() {
        }

        public MyFragMent(int pos) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", pos);
            setArguments(bundle);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The stored position doubles as the index into items.
            mCurrentPage = getArguments().getInt("position");
            View rootView = inflater.inflate(layoutPage, container, false);
            ImageView imgAssets = rootView.findViewById(R.id.imageView);
            // Page 0 shows the image URL of items.get(0), page 1 that of items.get(1), and so on.
            Glide.with(mContext).load(items.get(mCurrentPage).getImageUrl()).into(imgAssets);
            return rootView;
        }


    }
}
