/*
 * Lists crust options for a BaseAdapter-backed list, each row holding a checkbox and a name with
 * an optional price. The choice is kept in each model's isAssign flag. A tap on a checkbox sets
 * every item to "0" and the tapped one to "1", stores its index in selectedPosition and redraws
 * the list, so the boxes act like radio buttons. The list passed in is changed in place, so the
 * caller can read the choice from the models or from selectedPosition.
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
import com.jalrefen.napuledeliveryitalia.model.ProductCrustList;

import java.util.List;

//### Adaper for crust List
public class ProductCrustAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductCrustList> productCrustList;
    /**
     * Stays -1 until a checkbox is tapped; it is public so the caller can read the chosen index.
     */
    public int selectedPosition = -1;

    public ProductCrustAdapter(Context context, List<ProductCrustList> productCrustList) {
        this.mContext = context;
        this.productCrustList = productCrustList;
    }


    @Override
    public int getCount() {
        return productCrustList.size();
    }

    @Override
    public Object getItem(int position) {
        return productCrustList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.crust_detail_item_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still be checked from another item, so the box is cleared first and
        // then checked only when isAssign is "1".
        holder.checkboxCrust.setChecked(false);
        if (productCrustList.get(position).getIsAssign().equals("1")) {
            holder.checkboxCrust.setChecked(true);
        }
        holder.txtCrustName.setText(productCrustList.get(position).getName());
        // The price suffix is added only for prices above zero. For example, "2.5" gives "Name
        // (2.50 " followed by the euro string and ")". A price of "0" shows the name alone. The
        // default locale decides the decimal separator.
        if (Float.parseFloat(productCrustList.get(position).getPrice()) > 0) {
            holder.txtCrustName.setText(productCrustList.get(position).getName() + " (" + String.format("%.02f", Float.parseFloat(productCrustList.get(position).getPrice())) + " " + mContext.getResources().getString(R.string.euro) + ")");
        }
        // The click listener takes the row index from this tag, so the tag is refreshed on every
        // bind of a recycled view.
        holder.checkboxCrust.setTag(position);

        holder.checkboxCrust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags before setting the tapped one keeps at most one item at "1"
                // after a tap.
                selectedPosition = (int) v.getTag();
                for (int j = 0; j < productCrustList.size(); j++) {
                    productCrustList.get(j).setIsAssign("0");
                }
                productCrustList.get(selectedPosition).setIsAssign("1");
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
