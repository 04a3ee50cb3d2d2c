/*
 * Shows each photo's small preview as a thumbnail inside a card and reports card clicks to the
 * listener by position. The list passed in is used directly; addPhotos appends to it and redraws
 * the whole list.
 */
package com.com.newwallpapers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.com.newwallpapers.model.Photos;
import com.melmedor.wallpapers.R;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so the caller's list and this one are the same object.
     */
    private ArrayList<Photos.Item> photoArrayList;
    private AdapterListener listener;

    public PhotosAdapter(ArrayList<Photos.Item> photoArrayList, Context mContext, AdapterListener listener) {
        this.photoArrayList = photoArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotosAdapter.MyViewHolder holder, int position) {
        // position indexes photoArrayList directly, and getItemCount keeps it in range.
        Photos.Item item = photoArrayList.get(position);
        //loading photo thumbnail using Glide library
        Glide.with(mContext).load(item.getVariations().getPreviewSmall().getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade().placeholder(R.mipmap.loading).into(holder.photoThumbnail);
        // The click reports the position the item had when it was bound.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView photoThumbnail;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            photoThumbnail = itemView.findViewById(R.id.photoThumbnail);
            // The card id comes from another module's R class, not from the app's own.
            cardView=itemView.findViewById(net.vaoday.mylibrary.R.id.card_view);
        }
    }

    public void addPhotos(List<Photos.Item> photosList) {
        for (Photos.Item i : photosList) {
            photoArrayList.add(i);
        }
        // notifyDataSetChanged rebinds every item, not only the appended ones.
        notifyDataSetChanged();
    }

    public interface AdapterListener {
        /**
         * Called with the adapter position that the clicked card had when it was bound.
         */
        void onItemClick(int position);
    }
}
