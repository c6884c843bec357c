/*
 * Feeds a RecyclerView with one image row per merchant image URL in the given list. Each bound row
 * loads its URL into the row's ImageView through ImageLoader, with the company logo drawable as a
 * fallback.
 */
package com.selrelor.secureid.secureid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.ImageLoader;

import java.util.ArrayList;

public final class ImageRowAdapter extends RecyclerView.Adapter<ImageRowAdapter.ImageViewHolder> {

    /**
     * The list is held by reference and is public, so changes made to it elsewhere show up only
     * after the adapter is notified.
     */
    public ArrayList<String> listOfMerchantImgUrls;

    public ImageRowAdapter(ArrayList<String> listOfMerchantImgUrls) {
        this.listOfMerchantImgUrls = listOfMerchantImgUrls;
    }

    @Override
    public ImageRowAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_image_row_layout, parent, false);
        return new ImageRowAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageRowAdapter.ImageViewHolder holder, int position) {

        String url = listOfMerchantImgUrls.get(position);
        // The company logo drawable is passed to ImageLoader with each URL as the fallback image.
        ImageLoader.displayImage(holder.merchantImg, url, null, R.drawable.company_logo);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return listOfMerchantImgUrls.size();
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView merchantImg;

        public ImageViewHolder(View itemView) {
            super(itemView);
            merchantImg = itemView.findViewById(R.id.img_row);

        }
    }

}
