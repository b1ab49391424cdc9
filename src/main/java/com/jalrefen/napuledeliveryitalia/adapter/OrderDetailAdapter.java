/*
 * Fills a ListView with the lines of one order, one row per OrderItemModel, reusing row views
 * through a holder kept in the view's tag. Each row shows the item name, with its first format
 * appended when there is one. It also shows a two-decimal price followed by the euro string, the
 * quantity, and notes when present. A nested list under the row is built from the first crust,
 * every ingredient and one combined entry per ingredient group, and handed to a new
 * CartItemDetailAdapter.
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
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderSummary;
import com.jalrefen.napuledeliveryitalia.model.ItemArrayModel;
import com.jalrefen.napuledeliveryitalia.model.OrderItemModel;
import com.jalrefen.napuledeliveryitalia.model.ProductGroupIngredientList;
import com.jalrefen.napuledeliveryitalia.view.MyScrollListView;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OrderItemModel> orderItemModel;
    private FragOrderSummary fragOrderSummary;
    public int selectedPosition = -1;

    public OrderDetailAdapter(Context context, ArrayList<OrderItemModel> orderItemList) {
        this.mContext = context;
        this.orderItemModel = orderItemList;
    }

    @Override
    public int getCount() {
        return orderItemModel.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItemModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions; they are not stable across changes to the list.
        return position;
    }

    /**
     * Caches the row's views and sets their fonts once per inflated row rather than on every
     * getView call.
     */
    private static class ViewHolder {
        TextView txtOrderItemName, txtOrderItemPrice, txtOrderItemQuantity, txtOrderItemQuantityData, txtNotesItemData;
        MyScrollListView listviewOrderListItem;

        public ViewHolder(View v) {
            super();
            txtOrderItemName = v.findViewById(R.id.txtOrderItemName);
            txtOrderItemPrice = v.findViewById(R.id.txtOrderItemPrice);
            txtOrderItemQuantity = v.findViewById(R.id.txtOrderItemQuantity);
            txtOrderItemQuantityData = v.findViewById(R.id.txtOrderItemQuantityData);
            txtNotesItemData = v.findViewById(R.id.txtNotesItemData);

            listviewOrderListItem = v.findViewById(R.id.listviewOrderListItem);

            txtOrderItemName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            txtOrderItemPrice.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

            txtOrderItemQuantity.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtOrderItemQuantityData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

            txtNotesItemData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.order_list, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String productName = orderItemModel.get(position).getItemName();
        String finalCartPrice = orderItemModel.get(position).getPrice();

        // set selected format
        if (orderItemModel.get(position).getFormatDetail().size() > 0) {
            // Only the first format entry is used, and its price replaces the item price. For
            // example, item "Margherita" with first format "Large" shows as "Margherita (Large)"
            // at the format's price.
            productName = orderItemModel.get(position).getItemName() + " (" + orderItemModel.get(position).getFormatDetail().get(0).getName() + ")";
            finalCartPrice = orderItemModel.get(position).getFormatDetail().get(0).getPrice();
        }
        // Notes are hidden first because a recycled row may still show the previous item's notes.
        holder.txtNotesItemData.setVisibility(View.GONE);
        holder.txtOrderItemName.setText(productName);
        // The price string must parse as a float. Without a locale argument, String.format uses
        // the device locale, so "7.5" prints as "7.50" or "7,50" before the euro string.
        holder.txtOrderItemPrice.setText(String.format("%.02f", Float.parseFloat(finalCartPrice)) + " " + mContext.getResources().getString(R.string.euro));
        holder.txtOrderItemQuantityData.setText(orderItemModel.get(position).getQuantity());

        // Notes appear only when the ingredient text is non-empty; getTextIngredient must not
        // return null.
        if (!orderItemModel.get(position).getTextIngredient().equals("")) {
            holder.txtNotesItemData.setVisibility(View.VISIBLE);
            holder.txtNotesItemData.setText(orderItemModel.get(position).getTextIngredient());
        }

        // The detail list is ordered: crust first (only its first entry), then every ingredient,
        // then one entry for each ingredient group.
        ArrayList<ItemArrayModel> itemDetailArrayList = new ArrayList<>();
        if (orderItemModel.get(position).getCrustDetail().size() > 0) {
            ItemArrayModel itemCrustList = new ItemArrayModel();
            itemCrustList.setId(orderItemModel.get(position).getCrustDetail().get(0).getProductCrustId());
            itemCrustList.setName(orderItemModel.get(position).getCrustDetail().get(0).getName());
            itemCrustList.setPrice(orderItemModel.get(position).getCrustDetail().get(0).getPrice());
            itemDetailArrayList.add(itemCrustList);
        }

        for (int i = 0; i < orderItemModel.get(position).getIngredientDetail().size(); i++) {
            ItemArrayModel itemArrayModel = new ItemArrayModel();
            itemArrayModel.setId(orderItemModel.get(position).getIngredientDetail().get(i).getProductIngredientsId());
            itemArrayModel.setName(orderItemModel.get(position).getIngredientDetail().get(i).getName());
            itemArrayModel.setPrice(orderItemModel.get(position).getIngredientDetail().get(i).getPrice());
            itemDetailArrayList.add(itemArrayModel);
        }

        // Each group becomes one entry. Its name is the group name followed by each ingredient
        // after a blank line, indented by two tabs, with its selected quantity in parentheses; its
        // price is the group-level price and no id is set. For example, group "Sauces" with
        // Ketchup at 2 gives "Sauces\n\n\t\tKetchup (2)".
        for (ProductGroupIngredientList ingredientGroup : orderItemModel.get(position).getIngredientGroups_id()) {
            ArrayList<ItemArrayModel> ingredientsArray = ingredientGroup.getIngredients();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ingredientGroup.getGroupName());
            for (ItemArrayModel groupsIngredient : ingredientsArray) {
                stringBuilder.append("\n\n").append("\t\t").append(groupsIngredient.getName()).append(" (").append(groupsIngredient.getSelectedQuantity()).append(")");
            }

            ItemArrayModel groupIngredientDetail = new ItemArrayModel();
            groupIngredientDetail.setName(stringBuilder.toString());
            groupIngredientDetail.setPrice(ingredientGroup.getGroupLevelPrice());
            itemDetailArrayList.add(groupIngredientDetail);
        }

        // A new nested adapter is built on every getView call, so the nested list always reflects
        // the current position's item.
        CartItemDetailAdapter cartItemDetailAdapter = new CartItemDetailAdapter(mContext, itemDetailArrayList);
        holder.listviewOrderListItem.setAdapter(cartItemDetailAdapter);

        return view;
    }
}
