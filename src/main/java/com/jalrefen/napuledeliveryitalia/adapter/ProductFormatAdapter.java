/*
 * Lists product format options with the same crust row layout and single-choice behavior as the
 * crust list. Each row shows a checkbox and the format name with an optional price. A tap sets
 * every item's isAssign to "0", then sets the tapped one to "1", records its index in
 * selectedPosition and redraws all rows. The models passed in are changed in place, and the caller
 * reads the choice from them or from selectedPosition.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.model.ProductFormatList;

import java.util.List;

public class ProductFormatAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductFormatList> productFormatList;
    /**
     * Holds -1 until the first tap, then the index of the last chosen format.
     */
    public int selectedPosition = -1;

    public ProductFormatAdapter(Context context, List<ProductFormatList> productFormatList) {
        this.mContext = context;
        this.productFormatList = productFormatList;
    }


    @Override
    public int getCount() {
        return productFormatList.size();
    }

    @Override
    public Object getItem(int position) {
        return productFormatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.crust_detail_item_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still be checked from another item, so the checkbox is cleared before
        // being set from isAssign.
        holder.checkboxCrust.setChecked(false);
        if (productFormatList.get(position).getIsAssign().equals("1")) {
            holder.checkboxCrust.setChecked(true);
        }
        holder.txtCrustName.setText(productFormatList.get(position).getName());
        // Unlike the crust list, any nonzero price gets the suffix, negative ones included. For
        // example, "-1" gives "Name (-1.00 " followed by the euro string and ")". Only an exact
        // zero shows the name alone.
        if (Float.parseFloat(productFormatList.get(position).getPrice()) != 0.0) {
            holder.txtCrustName.setText(productFormatList.get(position).getName() + " (" + String.format("%.02f", Float.parseFloat(productFormatList.get(position).getPrice())) + " " + mContext.getResources().getString(R.string.euro) + ")");
        }


        // The click listener reads the row index from this tag, so the tag is reset on every bind.
        holder.checkboxCrust.setTag(position);

        holder.checkboxCrust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All flags are cleared before the tapped one is set, so after a tap only that
                // format is marked "1".
                selectedPosition = (int) v.getTag();
                for (int j = 0; j < productFormatList.size(); j++) {
                    productFormatList.get(j).setIsAssign("0");
                }
                productFormatList.get(selectedPosition).setIsAssign("1");
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView txtCrustName;
        CheckBox checkboxCrust;

        public ViewHolder(View v) {
            txtCrustName = v.findViewById(R.id.txtCrustName);
            checkboxCrust = v.findViewById(R.id.checkboxCrust);

            //Applied Font
            txtCrustName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        }
    }
}
