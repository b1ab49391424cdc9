/*
 * Each CartItemModel is bound to a cart_detail_item_list row, and each row gets a nested option
 * list driven by a new CartItemDetailAdapter. A tap on remove goes through removeItemInCart. Its
 * reply reaches setCart, which rewrites the shared list in place, redraws the rows, hands the list
 * to ActHome, recomputes the fragment's total and shows its empty state when nothing is left. The
 * context is cast to ActHome for edit, setCart and the maintenance branch, so it has to be that
 * activity.
 */
package com.jalrefen.napuledeliveryitalia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.fragment.FragOrderSummary;
import com.jalrefen.napuledeliveryitalia.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.CartItemModel;
import com.jalrefen.napuledeliveryitalia.model.CartItemResponseModel;
import com.jalrefen.napuledeliveryitalia.model.ItemArrayModel;
import com.jalrefen.napuledeliveryitalia.model.ProductGroupIngredientList;
import com.jalrefen.napuledeliveryitalia.view.MyScrollListView;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cart rows of FragOrderSummary: name with its format, line price, quantity, notes and the
 * options; remove asks the server, edit opens the product with CART_ID. The list is the
 * fragment's own, so a removal shows there too.
 */
public class CartDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's own list object. setCart changes its contents and never reassigns the
     * field, so the fragment and ActHome keep seeing the same contents.
     */
    private ArrayList<CartItemModel> cartItemModel;
    private FragOrderSummary fragOrderSummary;

    public CartDetailAdapter(Context context, ArrayList<CartItemModel> cartItemModel, FragOrderSummary fragOrderSummary) {
        this.mContext = context;
        this.cartItemModel = cartItemModel;
        this.fragOrderSummary = fragOrderSummary;
    }

    @Override
    public int getCount() {
        return cartItemModel.size();
    }

    @Override
    public Object getItem(int position) {
        return cartItemModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a removal the same id names a different item.
        return position;
    }

    /**
     * The row's views are looked up once per inflated row and kept in the view's tag. Only the
     * five text fields get fonts here; edit, remove and the nested list keep the layout's
     * typeface.
     */
    private static class ViewHolder {
        TextView txtName, txtPrice, txtQuantity, txtQuantityData, txtNotes, txtEdit, txtRemove;
        MyScrollListView listItemDetail;

        ViewHolder(View v) {
            txtName = v.findViewById(R.id.cartDetail_txtName);
            txtPrice = v.findViewById(R.id.cartDetail_txtPrice);
            txtQuantity = v.findViewById(R.id.cartDetail_txtQuantity);
            txtQuantityData = v.findViewById(R.id.cartDetail_txtQuantityData);
            txtNotes = v.findViewById(R.id.cartDetail_txtNotes);
            txtEdit = v.findViewById(R.id.cartDetail_txtEdit);
            txtRemove = v.findViewById(R.id.cartDetail_txtRemove);
            listItemDetail = v.findViewById(R.id.cartDetail_listItemDetail);

            txtName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
            txtQuantity.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtQuantityData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
            txtNotes.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row arrives with its holder already in the tag. Because of that, every view
        // set below must be reset on each bind, or it would keep the previous item's state.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cart_detail_item_list, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CartItemModel item = cartItemModel.get(position);
        String productName = item.getProductName();
        // Only the first format is named. For example, product "Pizza" with formats [Large, Extra]
        // shows "Pizza (Large)". With a null or empty format list, the bare name is shown.
        if (item.getFormatArray() != null && item.getFormatArray().size() > 0) {
            productName = item.getProductName() + " (" + item.getFormatArray().get(0).getName() + ")";
        }
        holder.txtName.setText(productName);
        // total_price is the line total (options x quantity), as FragOrderSummary sums it.
        holder.txtPrice.setText(String.format(Locale.ENGLISH, "%.02f %s", Float.parseFloat(item.getTotalPrice()), mContext.getResources().getString(R.string.euro)));
        holder.txtQuantityData.setText(item.getQuantity());

        // The notes are hidden first because a recycled row may still show another item's notes.
        // They are made visible again only for a non-null, non-empty text.
        holder.txtNotes.setVisibility(View.GONE);
        if (item.getTextIngredient() != null && !item.getTextIngredient().equals("")) {
            holder.txtNotes.setVisibility(View.VISIBLE);
            holder.txtNotes.setText(item.getTextIngredient());
        }

        // Option rows in the order of OrderDetailAdapter: crust, ingredients, one row per group.
        ArrayList<ItemArrayModel> itemDetailArrayList = new ArrayList<>();
        // Crust and ingredient entries go in unchanged, and a null array is skipped. A missing
        // array therefore just gives fewer option rows.
        if (item.getCrustArray() != null) itemDetailArrayList.addAll(item.getCrustArray());
        if (item.getIngredientArray() != null) itemDetailArrayList.addAll(item.getIngredientArray());
        if (item.getIngredientGroupArray() != null) {
            for (ProductGroupIngredientList ingredientGroup : item.getIngredientGroupArray()) {
                // Each group collapses into one display row. For example, group "Sauces" with A
                // (quantity 2) and B (quantity 1) gives "Sauces\n\t\tA (2)\n\t\tB (1)".
                StringBuilder stringBuilder = new StringBuilder(ingredientGroup.getGroupName());
                for (ItemArrayModel groupsIngredient : ingredientGroup.getIngredients()) {
                    stringBuilder.append("\n\t\t").append(groupsIngredient.getName()).append(" (").append(groupsIngredient.getSelectedQuantity()).append(")");
                }
                // This model exists only for display. It carries the group-level price, so
                // CartItemDetailAdapter shows one price for the whole group and only when that
                // price is positive.
                ItemArrayModel groupIngredientDetail = new ItemArrayModel();
                groupIngredientDetail.setName(stringBuilder.toString());
                groupIngredientDetail.setPrice(ingredientGroup.getGroupLevelPrice());
                itemDetailArrayList.add(groupIngredientDetail);
            }
        }
        // A new nested adapter on every bind means a recycled row never shows the previous item's
        // options.
        holder.listItemDetail.setAdapter(new CartItemDetailAdapter(mContext, itemDetailArrayList));

        // Both listeners are replaced on every bind and capture this bind's final item, so a
        // recycled row always edits or removes the item it currently shows.
        holder.txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product screen gets the product, its category and this cart line's id. The
                // store id comes from the app-wide managerId, not from the item.
                Bundle bundle = new Bundle();
                bundle.putString("PRODUCT_ID", item.getProductId());
                bundle.putString("CATEGORY_ID", item.getCategoryId());
                bundle.putString("CART_ID", item.getCartId());
                // The cart's store, kept by FragOrderSummary from the cart reply.
                bundle.putString("MANAGER_ID", MyAndroidApp.getInstance().managerId);
                FragProductDetail fragment = new FragProductDetail();
                fragment.setArguments(bundle);
                ((ActHome) mContext).switchContent(fragment, "FragProductDetail", true);
            }
        });
        holder.txtRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal is keyed by cart id, not by position. The server reply then decides
                // the new contents of the whole list.
                removeItemInCart(item.getCartId());
            }
        });
        return view;
    }

    /**
     * The order of steps matters. The list is rewritten before notifyDataSetChanged so the rows
     * redraw from the new contents. ActHome gets the same list object. setTotalPrice runs after
     * the change so it sums the new lines. Removing the last item gives an empty list, a
     * recomputed total, and then setNorecord.
     */
    private void setCart(ArrayList<CartItemModel> cartList) {
        cartItemModel.clear();
        cartItemModel.addAll(cartList);
        notifyDataSetChanged();
        ((ActHome) mContext).setCartItem(cartItemModel);
        fragOrderSummary.setTotalPrice();
        if (cartItemModel.size() == 0) {
            fragOrderSummary.setNorecord();
        }
    }

    /**
     * Nothing is sent while offline. Otherwise a loader is shown and the request carries the
     * stored user and device ids ("" when none is stored), the action "remove", the cart id and an
     * empty final argument.
     */
    private void removeItemInCart(String cartId) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            String deviceId = PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", "");
            ApiClient.getClient().removeItemInCart("13", userId, deviceId, "remove", cartId, "").enqueue(new Callback<JsonArrayResponse<CartItemResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<CartItemResponseModel>> call, Response<JsonArrayResponse<CartItemResponseModel>> response) {
                    // The loader is closed before any branch. A non-200 reply or an empty body
                    // therefore ends with no message and an unchanged cart.
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e("CartDetailAdapter", "url       ===== " + call.request().url());
                        Log.e("CartDetailAdapter", "response  ===== " + new Gson().toJson(response.body()));
                        // Maintenance is checked before RESULT. In that case the user details are
                        // cleared, the dialog is shown, and the cart list is left as it was.
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        // On success, the cartlist of the first Data element becomes the whole new
                        // cart.
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            setCart(response.body().getData().get(0).getCartlist());
                        } else if (response.body().getMessage().equals("no_record_found")) {
                            // The last item went: the cart is empty.
                            setCart(new ArrayList<CartItemModel>());
                        } else {
                            // Any other message is handed to MessageStatusCode, and the cart stays
                            // unchanged.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<CartItemResponseModel>> call, Throwable t) {
                    // A network or parse failure closes the loader and shows the generic error.
                    // The list is not touched.
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Offline, neither a request nor a loader is started.
            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.no_network_error), mContext, 0);
        }
    }
}
