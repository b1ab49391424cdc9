/*
 * Option rows are bound from a list of ItemArrayModel, each showing a name and a price only when
 * the price is positive. The list is only read, never changed, so a caller that needs other rows
 * builds a new adapter, as CartDetailAdapter does on each bind.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.model.ItemArrayModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Option rows of one cart or order item (crust, ingredients, ingredient groups): name and price.
 */
public class CartItemDetailAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ItemArrayModel> itemDetailArrayList;

    public CartItemDetailAdapter(Context context, ArrayList<ItemArrayModel> itemDetailArrayList) {
        this.mContext = context;
        this.itemDetailArrayList = itemDetailArrayList;
    }

    @Override
    public int getCount() {
        return itemDetailArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetailArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row reuses the holder kept in its tag, so both text fields are set again on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_item_detail_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ItemArrayModel model = itemDetailArrayList.get(position);
        holder.txtName.setText(model.getName());
        // Only a positive price is shown, e.g. "1.50 euro"; free options show their name only.
        holder.txtPrice.setText("");
        // The price is cleared first so a recycled row can't keep an old price. The null and empty
        // checks come before parsing. "0" or "0.00" leaves the price blank, and "2" shows "2.00 "
        // followed by the euro string.
        if (model.getPrice() != null && !model.getPrice().equals("") && Float.parseFloat(model.getPrice()) > 0) {
            holder.txtPrice.setText(String.format(Locale.ENGLISH, "%.02f %s", Float.parseFloat(model.getPrice()), mContext.getResources().getString(R.string.euro)));
        }
        return convertView;
    }

    /**
     * Both text views are looked up once per inflated row, and both get the same regular font.
     */
    private static class ViewHolder {
        TextView txtName, txtPrice;

        ViewHolder(View v) {
            txtName = v.findViewById(R.id.cartItemDetail_txtName);
            txtPrice = v.findViewById(R.id.cartItemDetail_txtPrice);

            //Applied Font
            txtName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        }
    }
}
