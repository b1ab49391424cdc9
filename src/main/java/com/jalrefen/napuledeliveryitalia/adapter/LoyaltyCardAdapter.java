/*
 * Turns a list of image URL strings into views for an AdapterView, loading each image with Glide
 * into the loyalty_item layout. getView reuses recycled views and finds the image view through a
 * holder stored in the view's tag.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;

import java.util.ArrayList;

public class LoyaltyCardAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> loyaltyImage;
    /**
     * Public selection index; -1 means no item is selected.
     */
    public int selectedPosition = -1;

    public LoyaltyCardAdapter(Context mContext, ArrayList<String> loyaltyImage) {
        this.mContext = mContext;
        this.loyaltyImage = loyaltyImage;
    }

    @Override
    public int getCount() {
        return loyaltyImage.size();
    }

    @Override
    public Object getItem(int i) {
        return loyaltyImage.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, so an id changes when items move.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new view is inflated only when none is recycled, and its holder is saved in the tag so
        // later calls skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.loyalty_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs on every call, including recycled views, so an image from an earlier row is
        // replaced rather than kept.
        CommonUtils.loadImageWithGlide(viewHolder.icon, loyaltyImage.get(position).toString(), mContext);

        return convertView;
    }

    private static class ViewHolder {

        ImageView icon;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.image_loyalty);

        }
    }
}
