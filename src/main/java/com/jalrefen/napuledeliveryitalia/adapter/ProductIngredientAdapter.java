/*
 * Lists extra ingredients in a BaseAdapter, each row holding a checkbox and a label with a
 * "+price" suffix. Unlike the crust and format lists, any number of rows can be checked at once. A
 * tap copies that checkbox's new state into the row's isAssign and redraws the list. Each getView
 * then rebuilds every checkbox from isAssign, so the models passed in stay the only record of the
 * selection.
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
import com.jalrefen.napuledeliveryitalia.model.ProductIngredientList;

import java.util.List;

//adapter for Ingredent List
public class ProductIngredientAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductIngredientList> productIngredientList;
    /**
     * Last tapped row. The tap copies its checkbox state into isAssign.
     */
    public int selectedPosition = -1;

    public ProductIngredientAdapter(Context context, List<ProductIngredientList> productIngredientList) {
        this.mContext = context;
        this.productIngredientList = productIngredientList;
    }


    @Override
    public int getCount() {
        return productIngredientList.size();
    }

    @Override
    public Object getItem(int position) {
        return productIngredientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            // This uses an ingredient-specific row layout, not the crust layout used by the
            // single-choice lists.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ingrdient_detail_item_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The price is always shown, even when it is zero. For example, "0" gives "Name (+0.00 "
        // followed by the euro string and ")", and "1.5" gives "(+1.50 …)". The default locale
        // sets the decimal separator.
        holder.txtIngrdientName.setText(productIngredientList.get(position).getName() + " (+" + String.format("%.02f", Float.parseFloat(productIngredientList.get(position).getPrice())) + " " + mContext.getResources().getString(R.string.euro) + ")");
        // The listener takes its row index from this tag rather than from the captured position,
        // so the tag must match the current item on every bind.
        holder.checkboxIngrdient.setTag(position);
        // Each bind attaches a fresh listener to the recycled checkbox, replacing the one left
        // from its previous item.
        holder.checkboxIngrdient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped checkbox (already toggled by the tap) decides isAssign "1" or "0"
                // for its row, and the list redraws.
                selectedPosition = (int) view.getTag();
                // By the time onClick runs the tap has already toggled the box, so isChecked gives
                // the state the user wants.
                if (((CheckBox) view).isChecked()) {
                    productIngredientList.get(selectedPosition).setIsAssign("1");
                } else {
                    productIngredientList.get(selectedPosition).setIsAssign("0");
                }
                notifyDataSetChanged();
            }
        });

        // A recycled row may come with another row's checked box, so every row is reset and
        // then checked when its isAssign is "1".
        holder.checkboxIngrdient.setChecked(false);
        if (productIngredientList.get(position).getIsAssign().equals("1")) {
            holder.checkboxIngrdient.setChecked(true);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView txtIngrdientName;
        CheckBox checkboxIngrdient;

        public ViewHolder(View v) {
            txtIngrdientName = v.findViewById(R.id.txtIngrdientName);
            checkboxIngrdient = v.findViewById(R.id.checkboxIngrdient);

            //Applied Font
            txtIngrdientName.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        }
    }

}
