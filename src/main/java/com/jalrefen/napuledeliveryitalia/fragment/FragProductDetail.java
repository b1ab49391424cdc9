/*
 * Loads one product with getProductDetailApi and lets the user pick a format, a crust, single
 * ingredients and quantities inside ingredient groups, add notes and set a quantity. The total on
 * screen follows every choice. setProductDetail fills the four option lists from the reply and
 * restores a cart item's choices when CART_ID was passed. It then preselects a format and crust
 * and attaches the option adapters, whose observers call setPrice. The add button first offers to
 * empty a cart that holds another store's items, then posts the chosen ids, the group JSON and the
 * notes to postItemInCart. On success it hands the returned cart to ActHome and records the store
 * in KEY_LAST_MANAGER_ID. The heart toggles through postFavoriteProduct, and strFavouriteId
 * decides between insert and remove.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.adapter.ProductCrustAdapter;
import com.jalrefen.napuledeliveryitalia.adapter.ProductFormatAdapter;
import com.jalrefen.napuledeliveryitalia.adapter.ProductIngredientAdapter;
import com.jalrefen.napuledeliveryitalia.adapter.ProductIngredientGroupAdapter;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.helpers.BundleArgument;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.listners.TwoButtonAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.model.CartItemResponseModel;
import com.jalrefen.napuledeliveryitalia.model.IngredientGroupModel;
import com.jalrefen.napuledeliveryitalia.model.IngredientsList;
import com.jalrefen.napuledeliveryitalia.model.ItemArrayModel;
import com.jalrefen.napuledeliveryitalia.model.ProductCrustList;
import com.jalrefen.napuledeliveryitalia.model.ProductDetailModel;
import com.jalrefen.napuledeliveryitalia.model.ProductFormatList;
import com.jalrefen.napuledeliveryitalia.model.ProductGroupIngredientList;
import com.jalrefen.napuledeliveryitalia.model.ProductIngredientList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One product: its options, notes and quantity with the price kept current, favourite on/off,
 * and add to cart (or update the cart item CART_ID). ActHome hides its toolbar, so it has its
 * own back.
 */
public class FragProductDetail extends Fragment implements View.OnClickListener {
    private static final String TAG = FragProductDetail.class.getSimpleName();
    private Context mContext;
    private View rootView;
    private boolean mAlreadyLoaded;

    private TextView txtBack, txtHeader, txtName, txtDescription, txtQty, txtPrice, txtAddToCart;
    private TextView lblFormat, lblCrust, lblIngredient;
    private ImageView imgProduct, imgFavourite;
    private ListView listFormat, listCrust, listIngredient;
    private LinearLayout layoutGroups, layoutContent;
    private EditText edtNotes;

    /**
     * strCartId non-empty means edit mode, strFavouriteId empty means not a favourite, and
     * strManagerId and strCategoryId may be filled from the product when the arguments lack them.
     */
    private String strProductId = "", strCategoryId = "", strCartId = "", strManagerId = "", strFavouriteId = "";
    /**
     * Starts at 1; the minus button never takes it below 1, and a cart item being edited
     * overwrites it with its stored quantity.
     */
    private int quantity = 1;
    /**
     * Null until the detail reply arrives; setPrice and the add button check it before any use.
     */
    private ProductDetailModel productDetailModel;
    /**
     * The adapters are given these same lists, and both getUnitPrice and the cart request read the
     * isAssign flags back from them, so a selection must be recorded on these objects to count.
     */
    private ArrayList<ProductFormatList> formatArrayList = new ArrayList<>();
    private ArrayList<ProductCrustList> crustArrayList = new ArrayList<>();
    private ArrayList<ProductIngredientList> ingredientArrayList = new ArrayList<>();
    private ArrayList<IngredientGroupModel> groupArrayList = new ArrayList<>();

    // The option adapters have no callbacks: every change they make ends in a notify, so the
    // price is recomputed from the models on each one.
    private final DataSetObserver priceObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setPrice();
        }
    };
    /**
     * notifyItemChanged, with or without payload, reaches onItemRangeChanged, and
     * notifyDataSetChanged reaches onChanged; inserts, removes and moves are not overridden and do
     * not reprice.
     */
    private final RecyclerView.AdapterDataObserver groupPriceObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setPrice();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            setPrice();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_product_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            // Missing arguments act as an empty bundle, so every id defaults to "" rather than
            // null, which the equals("") checks below rely on.
            Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
            strProductId = bundle.getString(BundleArgument.PRODUCT_ID, "");
            strCategoryId = bundle.getString(BundleArgument.CATEGORY_ID, "");
            strCartId = bundle.getString(BundleArgument.CART_ID, "");
            strManagerId = bundle.getString(BundleArgument.MANAGER_ID, "");
            // Must follow the argument reads: initViews picks the add or update label from
            // strCartId.
            initViews();
            callGetProductDetailApi();
        }
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, mContext.getResources().getString(R.string.product_detail));
        }
    }

    private void initViews() {
        txtBack = rootView.findViewById(R.id.productDetail_txtBack);
        txtHeader = rootView.findViewById(R.id.productDetail_txtHeader);
        imgFavourite = rootView.findViewById(R.id.productDetail_imgFavourite);
        layoutContent = rootView.findViewById(R.id.productDetail_layoutContent);
        imgProduct = rootView.findViewById(R.id.productDetail_imgProduct);
        txtName = rootView.findViewById(R.id.productDetail_txtName);
        txtDescription = rootView.findViewById(R.id.productDetail_txtDescription);
        lblFormat = rootView.findViewById(R.id.productDetail_lblFormat);
        lblCrust = rootView.findViewById(R.id.productDetail_lblCrust);
        lblIngredient = rootView.findViewById(R.id.productDetail_lblIngredient);
        listFormat = rootView.findViewById(R.id.productDetail_listFormat);
        listCrust = rootView.findViewById(R.id.productDetail_listCrust);
        listIngredient = rootView.findViewById(R.id.productDetail_listIngredient);
        layoutGroups = rootView.findViewById(R.id.productDetail_layoutGroups);
        edtNotes = rootView.findViewById(R.id.productDetail_edtNotes);
        txtQty = rootView.findViewById(R.id.productDetail_txtQty);
        txtPrice = rootView.findViewById(R.id.productDetail_txtPrice);
        txtAddToCart = rootView.findViewById(R.id.productDetail_txtAddToCart);

        txtHeader.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtDescription.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtPrice.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtAddToCart.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtAddToCart.setText(strCartId.equals("") ? R.string.add_to_cart : R.string.update_cart);

        txtBack.setOnClickListener(this);
        imgFavourite.setOnClickListener(this);
        txtAddToCart.setOnClickListener(this);
        rootView.findViewById(R.id.productDetail_txtMinus).setOnClickListener(this);
        rootView.findViewById(R.id.productDetail_txtPlus).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productDetail_txtBack:
                CommonUtils.hideKeyboard(mContext);
                goBack();
                break;
            case R.id.productDetail_txtMinus:
                // The floor is 1: a tap at 1 changes neither the quantity nor the price.
                if (quantity > 1) {
                    quantity--;
                    setPrice();
                }
                break;
            case R.id.productDetail_txtPlus:
                quantity++;
                setPrice();
                break;
            case R.id.productDetail_imgFavourite:
                postFavouriteProduct();
                break;
            case R.id.productDetail_txtAddToCart:
                // Ignored until the product has loaded, because both the price and the request
                // need productDetailModel.
                if (productDetailModel != null) {
                    checkStoreAndAddToCart();
                }
                break;
            default:
                break;
        }
    }

    private void goBack() {
        // Pops only when there is a back-stack entry; with none, the back tap does nothing.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    private void callGetProductDetailApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            // strManagerId may still be empty here; the reply's manager id fills it in
            // setProductDetail.
            ApiClient.getClient().getProductDetailApi("13", strManagerId, strProductId, userId).enqueue(new Callback<JsonArrayResponse<ProductDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<ProductDetailModel>> call, Response<JsonArrayResponse<ProductDetailModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        // A YES reply with an empty data list is handled like an error and shown
                        // through the status-code message.
                        if (response.body().getRESULT().equalsIgnoreCase("YES") && response.body().getData().size() > 0) {
                            setProductDetail(response.body().getData().get(0));
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<ProductDetailModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void setProductDetail(ProductDetailModel model) {
        productDetailModel = model;
        // A deep link may come without the store: the product names it.
        if (strManagerId.equals("")) {
            strManagerId = model.getManagerId();
        }
        if (strCategoryId.equals("")) {
            strCategoryId = model.getCategoryId();
        }
        txtHeader.setText(model.getName());
        txtName.setText(model.getName());
        txtDescription.setText(model.getDescription());
        CommonUtils.loadRoundCornerImageWithGlide(imgProduct, model.getImage(), mContext);

        // A null favourite id is stored as "", which postFavouriteProduct reads as not yet a
        // favourite.
        strFavouriteId = model.getFavouriteId() == null ? "" : model.getFavouriteId();
        // Only the exact value "1" counts as a favourite; anything else, null included, shows the
        // off icon.
        setFavouriteIcon("1".equals(model.getIsFavourite()));
        // Favourites belong to a user: the heart shows only when one is logged in.
        imgFavourite.setVisibility(PreferenceConnector.readString(mContext, "KEY_USER_ID", "").equals("") ? View.GONE : View.VISIBLE);

        // The reply's options are appended to the field lists, so the adapters, the price and the
        // cart request all work on the same list objects.
        if (model.getFormatList() != null) formatArrayList.addAll(model.getFormatList());
        if (model.getCrustList() != null) crustArrayList.addAll(model.getCrustList());
        if (model.getIngredientList() != null) ingredientArrayList.addAll(model.getIngredientList());
        if (model.getIngredientGroupList() != null) groupArrayList.addAll(model.getIngredientGroupList());

        // Cart choices are applied before the defaults below, so a stored format or crust is kept
        // rather than replaced by the first one.
        if (!strCartId.equals("")) {
            setCartItemChoice();
        }
        // Format and crust are single choices: with none assigned, the first one is.
        if (formatArrayList.size() > 0 && !hasAssigned(formatArrayList)) {
            formatArrayList.get(0).setIsAssign("1");
        }
        if (crustArrayList.size() > 0 && !hasAssignedCrust()) {
            crustArrayList.get(0).setIsAssign("1");
        }

        lblFormat.setVisibility(formatArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        listFormat.setVisibility(formatArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        ProductFormatAdapter formatAdapter = new ProductFormatAdapter(mContext, formatArrayList);
        // All three list adapters share priceObserver, so a change in any of them reprices the
        // same way.
        formatAdapter.registerDataSetObserver(priceObserver);
        listFormat.setAdapter(formatAdapter);

        lblCrust.setVisibility(crustArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        listCrust.setVisibility(crustArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        ProductCrustAdapter crustAdapter = new ProductCrustAdapter(mContext, crustArrayList);
        crustAdapter.registerDataSetObserver(priceObserver);
        listCrust.setAdapter(crustAdapter);

        lblIngredient.setVisibility(ingredientArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        listIngredient.setVisibility(ingredientArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        ProductIngredientAdapter ingredientAdapter = new ProductIngredientAdapter(mContext, ingredientArrayList);
        ingredientAdapter.registerDataSetObserver(priceObserver);
        listIngredient.setAdapter(ingredientAdapter);

        // Group rows are built by hand: one inflated view with its own RecyclerView per group,
        // added to layoutGroups after any earlier rows are cleared.
        layoutGroups.removeAllViews();
        for (IngredientGroupModel group : groupArrayList) {
            View groupView = LayoutInflater.from(mContext).inflate(R.layout.product_detail_group_item, layoutGroups, false);
            ((TextView) groupView.findViewById(R.id.productDetailGroup_txtName)).setText(group.getGroupName());
            RecyclerView recyclerView = groupView.findViewById(R.id.productDetailGroup_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // Nested scrolling is turned off so the inner list moves with the page instead of
            // scrolling on its own.
            recyclerView.setNestedScrollingEnabled(false);
            // The adapter is given the group's own ingredient list, the same one getUnitPrice and
            // getIngredientGroupJson iterate.
            ProductIngredientGroupAdapter groupAdapter = new ProductIngredientGroupAdapter(mContext, group.getIngredients());
            groupAdapter.registerAdapterDataObserver(groupPriceObserver);
            recyclerView.setAdapter(groupAdapter);
            layoutGroups.addView(groupView);
        }

        // The content appears only once every list is filled; setPrice runs last so the first
        // price already includes the preselected format and crust.
        layoutContent.setVisibility(View.VISIBLE);
        setPrice();
    }

    private boolean hasAssigned(List<ProductFormatList> list) {
        for (ProductFormatList item : list) {
            if ("1".equals(item.getIsAssign())) return true;
        }
        return false;
    }

    private boolean hasAssignedCrust() {
        for (ProductCrustList item : crustArrayList) {
            if ("1".equals(item.getIsAssign())) return true;
        }
        return false;
    }

    /**
     * Editing from the cart: the item's choice comes from the stored cart (KEY_CART_JSON_ARRAY,
     * written by ActHome.setCartItem).
     */
    private void setCartItemChoice() {
        try {
            // An absent key reads as "[]", so no choice is restored and the defaults apply.
            JSONArray cartArray = new JSONArray(PreferenceConnector.readString(mContext, "KEY_CART_JSON_ARRAY", "[]"));
            for (int i = 0; i < cartArray.length(); i++) {
                JSONObject item = cartArray.getJSONObject(i);
                // Only the row whose cart_id matches is applied; a missing cart_id gives "", which
                // never equals the non-empty strCartId that led here.
                if (!strCartId.equals(item.optString("cart_id"))) continue;

                String crustId = item.optString("crust_id");
                for (ProductCrustList crust : crustArrayList) {
                    // The stored crust is marked and every other one cleared; if no id matches,
                    // all are cleared and the first-crust default in setProductDetail takes over.
                    crust.setIsAssign(crust.getProductCrustId().equals(crustId) ? "1" : "0");
                }
                String formatId = item.optString("product_format_id");
                for (ProductFormatList format : formatArrayList) {
                    format.setIsAssign(format.getProductFormatId().equals(formatId) ? "1" : "0");
                }
                // Stored ingredient ids are a comma list: "3,7" marks ingredients 3 and 7 and
                // clears the rest, while an empty value splits to [""] and clears them all.
                List<String> ingredientIds = Arrays.asList(item.optString("ingredient_id").split(","));
                for (ProductIngredientList ingredient : ingredientArrayList) {
                    ingredient.setIsAssign(ingredientIds.contains(ingredient.getProductIngredientsId()) ? "1" : "0");
                }
                // Group choices are kept as a JSON string of groups with ingredient ids and
                // selected quantities; a missing key parses as an empty list.
                ArrayList<ProductGroupIngredientList> cartGroups = new Gson().fromJson(item.optString("ingredient_group", "[]"),
                        new TypeToken<ArrayList<ProductGroupIngredientList>>() {
                        }.getType());
                if (cartGroups != null) {
                    for (ProductGroupIngredientList cartGroup : cartGroups) {
                        for (IngredientGroupModel group : groupArrayList) {
                            // Skips groups that do not match and stored groups with no
                            // ingredients; matching ingredients are marked with their stored
                            // quantity, and the others keep their loaded state.
                            if (!group.getIngredientGroupId().equals(cartGroup.getIngredientGroupId()) || cartGroup.getIngredients() == null)
                                continue;
                            for (ItemArrayModel chosen : cartGroup.getIngredients()) {
                                for (IngredientsList ingredient : group.getIngredients()) {
                                    if (ingredient.getId().equals(chosen.getId())) {
                                        ingredient.setIsAssign("1");
                                        // A non-numeric stored quantity throws
                                        // NumberFormatException, caught below, and the quantity
                                        // and notes of this row are then not restored.
                                        ingredient.setQty(Integer.parseInt(chosen.getSelectedQuantity()));
                                    }
                                }
                            }
                        }
                    }
                }
                // Defaults to 1 when the stored row has no quantity.
                quantity = Integer.parseInt(item.optString("quantity", "1"));
                edtNotes.setText(item.optString("text_ingredient"));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unit price = product price + format (a difference, may be negative) + crust + checked
     * ingredients + for each group used: its group-level price + ingredient price x quantity.
     * The shown price is the unit price x quantity.
     */
    private float getUnitPrice() {
        // Example: base 6.00, format 1.50, crust 0.50, one ingredient 1.00, and one group priced
        // 0.80 with an ingredient of 0.70 at quantity 2 gives 6.00+1.50+0.50+1.00+1.40+0.80 =
        // 11.20. Every price string must parse as a float.
        float unit = Float.parseFloat(productDetailModel.getPrice());
        for (ProductFormatList format : formatArrayList) {
            if ("1".equals(format.getIsAssign())) unit += Float.parseFloat(format.getPrice());
        }
        for (ProductCrustList crust : crustArrayList) {
            if ("1".equals(crust.getIsAssign())) unit += Float.parseFloat(crust.getPrice());
        }
        for (ProductIngredientList ingredient : ingredientArrayList) {
            if ("1".equals(ingredient.getIsAssign())) unit += Float.parseFloat(ingredient.getPrice());
        }
        for (IngredientGroupModel group : groupArrayList) {
            boolean used = false;
            for (IngredientsList ingredient : group.getIngredients()) {
                if ("1".equals(ingredient.getIsAssign())) {
                    used = true;
                    unit += Float.parseFloat(ingredient.getPrice()) * ingredient.getQty();
                }
            }
            // The group-level price is added once per group, however many of its ingredients are
            // chosen, and not at all when none is.
            if (used) unit += Float.parseFloat(group.getGroupLevelPrice());
        }
        return unit;
    }

    private void setPrice() {
        if (productDetailModel == null) return;
        txtQty.setText(String.valueOf(quantity));
        // Example: a unit price of 11.20 at quantity 3 shows "33.60" plus the currency text; the
        // two-decimal format also hides float rounding in the sum.
        String price = String.format(Locale.ENGLISH, "%.02f %s", getUnitPrice() * quantity, mContext.getResources().getString(R.string.euro));
        // The text is set only when it differs, so repeated observer calls with no change leave
        // the view alone.
        if (!price.contentEquals(txtPrice.getText())) {
            txtPrice.setText(price);
        }
    }

    /**
     * The ingredient_group form value: the groups with a chosen ingredient, e.g.
     * [{"ingredient_group_id":"4","ingredients":[{"id":"12","selected_quantity":"2"}]}].
     */
    private String getIngredientGroupJson() {
        JsonArray groups = new JsonArray();
        for (IngredientGroupModel group : groupArrayList) {
            JsonArray ingredients = new JsonArray();
            for (IngredientsList ingredient : group.getIngredients()) {
                if ("1".equals(ingredient.getIsAssign())) {
                    JsonObject object = new JsonObject();
                    object.addProperty("id", ingredient.getId());
                    object.addProperty("selected_quantity", String.valueOf(ingredient.getQty()));
                    ingredients.add(object);
                }
            }
            // Groups without a chosen ingredient are left out, so with no choices at all the
            // result is "[]".
            if (ingredients.size() > 0) {
                JsonObject object = new JsonObject();
                object.addProperty("ingredient_group_id", group.getIngredientGroupId());
                object.add("ingredients", ingredients);
                groups.add(object);
            }
        }
        return groups.toString();
    }

    /**
     * The cart holds one store's items: adding from another store asks first and then empties it.
     */
    private void checkStoreAndAddToCart() {
        String lastManagerId = PreferenceConnector.readString(mContext, "KEY_LAST_MANAGER_ID", "");
        // The dialog appears only when a store is recorded, it differs from this product's store
        // and the cart badge count is above zero; otherwise the item is added without clearing.
        if (!lastManagerId.equals("") && !lastManagerId.equals(strManagerId) && ((ActHome) mContext).getCartBadgesCount() > 0) {
            AppDialogHelper.showDialogWithTwoButton(mContext, getString(R.string.clear_cart_title), getString(R.string.clear_cart_message),
                    getString(R.string.str_no), getString(R.string.str_yes), new TwoButtonAlertDialogListener() {
                        @Override
                        public void onYesBtnClick() {
                            // Yes sends the item with clear flag "1"; No closes the dialog and
                            // sends nothing.
                            callPostItemInCartApi("1");
                        }

                        @Override
                        public void onNoBtnClick() {

                        }
                    });
        } else {
            callPostItemInCartApi("0");
        }
    }

    private void callPostItemInCartApi(String clearCart) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String userId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
            String deviceId = PreferenceConnector.readString(mContext, "KEY_DEVICE_ID", "");
            // "" stands for no crust or format; if several are marked, the last marked one is
            // sent.
            String crustId = "", formatId = "";
            StringBuilder ingredientIds = new StringBuilder();
            for (ProductCrustList crust : crustArrayList) {
                if ("1".equals(crust.getIsAssign())) crustId = crust.getProductCrustId();
            }
            for (ProductFormatList format : formatArrayList) {
                if ("1".equals(format.getIsAssign())) formatId = format.getProductFormatId();
            }
            for (ProductIngredientList ingredient : ingredientArrayList) {
                if ("1".equals(ingredient.getIsAssign())) {
                    // Builds the list without a leading comma, so ids 3 and 7 give "3,7", the form
                    // setCartItemChoice splits.
                    if (ingredientIds.length() > 0) ingredientIds.append(",");
                    ingredientIds.append(ingredient.getProductIngredientsId());
                }
            }
            // Edit mode sends "update" with the cart id; a new item sends "add" with an empty cart
            // id.
            String type = strCartId.equals("") ? "add" : "update";

            // All fourteen arguments are strings, so their order must match the ApiClient
            // parameters exactly; a swapped pair would still compile.
            ApiClient.getClient().postItemInCart(strManagerId, userId, deviceId, type, strCategoryId, strProductId,
                    crustId, ingredientIds.toString(), String.valueOf(quantity), edtNotes.getText().toString().trim(),
                    strCartId, formatId, getIngredientGroupJson(), clearCart).enqueue(new Callback<JsonArrayResponse<CartItemResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<CartItemResponseModel>> call, Response<JsonArrayResponse<CartItemResponseModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            ((ActHome) mContext).setCartItem(response.body().getData().get(0).getCartlist());
                            // Records this product's store as the cart's store, which the next
                            // checkStoreAndAddToCart compares against.
                            PreferenceConnector.writeString(mContext, "KEY_LAST_MANAGER_ID", strManagerId);
                            CommonUtils.hideKeyboard(mContext);
                            // A new item returns to the screen it was opened from.
                            if (strCartId.equals("")) {
                                goBack();
                            } else {
                                // The cart screen below keeps its old rows: reopen it.
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // POP_BACK_STACK_INCLUSIVE pops the entry named FragOrderSummary
                                // and every entry above it, this screen included, before a fresh
                                // summary is opened.
                                fm.popBackStack("FragOrderSummary", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ((ActHome) mContext).switchContent(new FragOrderSummary(), "FragOrderSummary", true);
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<CartItemResponseModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void setFavouriteIcon(boolean isFavourite) {
        imgFavourite.setImageResource(isFavourite ? R.drawable.ic_product_favourite_on : R.drawable.ic_product_favourite_off);
        // The view's tag keeps the shown state as a Boolean alongside the icon.
        imgFavourite.setTag(isFavourite);
    }

    /**
     * Inserts the favourite (the reply's Favourite_id is kept) or removes the kept one.
     */
    private void postFavouriteProduct() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // An empty kept id means insert; otherwise the kept id is sent to remove that
            // favourite.
            final boolean isInsert = strFavouriteId.equals("");
            String type = isInsert ? Config.FAVOURITE_TYPE_INSERT : Config.FAVOURITE_TYPE_REMOVE;
            ApiClient.getClient().postFavoriteProduct(type, "13", PreferenceConnector.readString(mContext, "KEY_USER_ID", ""),
                    strCategoryId, strProductId, strFavouriteId).enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {
                            CommonUtils.clearUserDetail(mContext);
                            ((ActHome) mContext).showMaintanenceDialog();
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                            // After an insert the reply's id is kept for a later removal; after a
                            // removal the id is cleared so the next tap inserts again.
                            strFavouriteId = isInsert ? response.body().getFavouriteId() : "";
                            setFavouriteIcon(isInsert);
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    // On a network failure the heart and strFavouriteId stay as they were.
                    CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
