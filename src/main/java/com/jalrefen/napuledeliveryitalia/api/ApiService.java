/*
 * Declares the backend API as a Retrofit interface. Each method names a relative POST path, sends
 * its String arguments as form fields (or multipart parts), and returns a Call that the caller
 * runs with execute or enqueue. Replies are parsed into wrapper types: JsonArrayResponse,
 * JsonObjectResponse or JsonObjectGeocodeAddress, each taking a model class, or a plain Gson
 * JsonObject. The interface holds no state. Several paths are shared by more than one method,
 * which then differ only in the fields they send.
 */
package com.jalrefen.napuledeliveryitalia.api;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonObjectGeocodeAddress;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.model.CartItemResponseModel;
import com.jalrefen.napuledeliveryitalia.model.DateTimeModel;
import com.jalrefen.napuledeliveryitalia.model.DiscountModel;
import com.jalrefen.napuledeliveryitalia.model.FavouriteModel;
import com.jalrefen.napuledeliveryitalia.model.GeocodeAddressModel;
import com.jalrefen.napuledeliveryitalia.model.LoyaltyModel;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;
import com.jalrefen.napuledeliveryitalia.model.NotificationModel;
import com.jalrefen.napuledeliveryitalia.model.PostOrderModel;
import com.jalrefen.napuledeliveryitalia.model.ProductDetailModel;
import com.jalrefen.napuledeliveryitalia.model.ProductListModel;
import com.jalrefen.napuledeliveryitalia.model.StoreModel;
import com.jalrefen.napuledeliveryitalia.model.SubCategoryModel;
import com.jalrefen.napuledeliveryitalia.model.UserModel;
import com.jalrefen.napuledeliveryitalia.model.WalletTransactionModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit.create builds the implementation from these annotations, and the base URL and converter
 * of that Retrofit instance decide the full address and parsing; each returned Call runs once, so
 * a retry needs call.clone().
 */
public interface ApiService {
    /**
     * Unlike the other methods, the body is parsed into a bare Gson JsonObject with no wrapper, so
     * callers must read the category data by key; user_id is sent alongside both manager ids.
     */
    @FormUrlEncoded
    @POST("getCategoryList")
    Call<JsonObject> getCategoryListApi(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id);


    /**
     * Parsed into a JsonArrayResponse of SubCategoryModel; a null argument makes Retrofit drop
     * that field from the form body rather than send an empty value.
     */
    @FormUrlEncoded
    @POST("getSubCategoryList")
    Call<JsonArrayResponse<SubCategoryModel>> getSubCategoryList(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("category_id") String category_id);


    /**
     * start_limit travels as a String like every other field, so a numeric offset must be
     * converted by the caller, for example String.valueOf(20); the same field appears in
     * getMyOrders, getSearchProduct, getFavouriteList and getNotificationList.
     */
    @FormUrlEncoded
    @POST("getProductList")
    Call<JsonArrayResponse<ProductListModel>> getProductListApi(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("category_id") String category_id,
            @Field("sub_category_id") String sub_category_id,
            @Field("start_limit") String start_limit);

    /**
     * Returns an array wrapper even for one product_id, so callers take the element they need from
     * the list.
     */
    @FormUrlEncoded
    @POST("getProductDetail")
    Call<JsonArrayResponse<ProductDetailModel>> getProductDetailApi(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("product_id") String product_id,
            @Field("user_id") String user_id);

    /**
     * Posts every cart field to AddItemInCart; removeItemInCart uses the same path with only six
     * of these fields, so the type value and which fields are present set the two requests apart,
     * and fields left null are omitted.
     */
    @FormUrlEncoded
    @POST("AddItemInCart")
    Call<JsonArrayResponse<CartItemResponseModel>> postItemInCart(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("device_id") String device_id,
            @Field("type") String type,
            @Field("category_id") String category_id,
            @Field("product_id") String product_id,
            @Field("crust_id") String crust_id,
            @Field("ingredient_id") String ingredient_id,
            @Field("quantity") String quantity,
            @Field("text_ingredient") String text_ingredient,
            @Field("cart_id") String cart_id,
            @Field("product_format_id") String product_format_id,
            @Field("ingredient_group") String ingredient_group,
            @Field("clear_cart") String clear_cart);

    /**
     * Shares AddItemInCart with postItemInCart but sends no product, quantity or clear_cart
     * fields; cart_id and ingredient_group identify the entry, and the reply uses the same
     * CartItemResponseModel wrapper.
     */
    @FormUrlEncoded
    @POST("AddItemInCart")
    Call<JsonArrayResponse<CartItemResponseModel>> removeItemInCart(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("device_id") String device_id,
            @Field("type") String type,
            @Field("cart_id") String cart_id,
            @Field("ingredient_group") String ingredient_group);

    /**
     * device_id is also part of the add, remove and repeat-order requests, so all of them send the
     * same manager, user and device identifiers.
     */
    @FormUrlEncoded
    @POST("getCartItem")
    Call<JsonArrayResponse<CartItemResponseModel>> getCartItemApi(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("device_id") String device_id);


    /**
     * Because of FormUrlEncoded, credentials go in the request body, not the URL query;
     * device_type, device_token and device_id accompany them, and the result is a UserModel list.
     */
    @FormUrlEncoded
    @POST("doLogin")
    Call<JsonArrayResponse<UserModel>> loginApi(
            @Field("manager_id") String manager_id,
            @Field("email") String email,
            @Field("password") String password,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token,
            @Field("device_id") String device_id);

    /**
     * Location is sent under the form keys latitute and longitute; the annotation strings are
     * exactly what is posted, so editing them changes the request keys.
     */
    @FormUrlEncoded
    @POST("doSignup")
    Call<JsonArrayResponse<UserModel>> signupApi(
            @Field("manager_id") String manager_id,
            @Field("device_id") String device_id,
            @Field("name") String name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("phone") String phone,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token,
            @Field("location") String location,
            @Field("latitute") String latitute,
            @Field("longitute") String longitute);


    @FormUrlEncoded
    @POST("resetPassword")
    Call<JsonArrayResponse<UserModel>> forgotPasswordApi(
            @Field("manager_id") String manager_id,
            @Field("email") String email
    );

    /**
     * updateUserDetail is reached by this form version, changePassword and the multipart
     * updateUserDetailWithProfile; each sends a type field, and this one carries names, contact
     * data and location but no image or passwords.
     */
    @FormUrlEncoded
    @POST("updateUserDetail")
    Call<JsonArrayResponse<UserModel>> updateUserDetail(
            @Field("type") String type,
            @Field("user_id") String user_id,
            @Field("manager_id") String manager_id,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("location") String location,
            @Field("latitute") String latitute,
            @Field("longitute") String longitute);

    /**
     * Fetches the profile with only manager and user ids; the reply is parsed into the same
     * UserModel list as login and signup.
     */
    @FormUrlEncoded
    @POST("getUserDetail")
    Call<JsonArrayResponse<UserModel>> getUserDetail(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id);

    /**
     * The raw JsonArrayResponse declares no element type, so no model is bound to the reply; type
     * together with favourite_id and product_id describes the change being posted.
     */
    @FormUrlEncoded
    @POST("postFavoriteProduct")
    Call<JsonArrayResponse> postFavoriteProduct(
            @Field("type") String type,
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("category_id") String category_id,
            @Field("product_id") String product_id,
            @Field("favourite_id") String favourite_id);

    /**
     * Takes only store_manager_id, unlike most calls here, which also send manager_id.
     */
    @FormUrlEncoded
    @POST("getDiscountAvailableStoreList")
    Call<JsonArrayResponse<StoreModel>> getDiscountAvailableStoreListApi(
            @Field("store_manager_id") String store_manager_id);

    /**
     * Coordinates go under latitude and longitude, spelled unlike the latitute and longitute keys
     * used by signup, orders and delivery cost, so each method must keep its own key.
     */
    @FormUrlEncoded
    @POST("getNearByStoreList")
    Call<JsonArrayResponse<StoreModel>> getNearByStoreListApi(
            @Field("store_manager_id")String store_manager_id,
            @Field("latitude")String latitude,
            @Field("longitude")String longitude);


    /**
     * Sends the code text with store, manager and user ids; removeDiscountCode later refers to an
     * applied code through discount_history_id instead of the text.
     */
    @FormUrlEncoded
    @POST("getDiscountPrice")
    Call<JsonArrayResponse<DiscountModel>> getDiscountPrice(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("discount_code") String discount_code);


    /**
     * order_array is a single String field, so the caller must serialize the order lines before
     * calling; the reply is a DateTimeModel list rather than an order.
     */
    @FormUrlEncoded
    @POST("verifyOrder")
    Call<JsonArrayResponse<DateTimeModel>> verifyOrderApi(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("order_array") String order_array,
            @Field("location") String location,
            @Field("latitute") String latitute,
            @Field("longitute") String longitute,
            @Field("user_id") String user_id
    );


    /**
     * Twenty-one form fields; order_array is again one pre-serialized String, and discount,
     * loyalty, wallet and store-discount amounts are Strings, so number formatting such as decimal
     * separator and rounding is the caller's job; null arguments are left out.
     */
    @FormUrlEncoded
    @POST("postOrderByUser")
    Call<JsonArrayResponse<PostOrderModel>> postOrderByUserApi(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("device_id") String device_id,
            @Field("book_date") String book_date,
            @Field("book_time") String book_time,
            @Field("location") String location,
            @Field("latitute") String latitute,
            @Field("longitute") String longitute,
            @Field("order_array") String order_array,
            @Field("payment_type") String payment_type,
            @Field("notes") String notes,
            @Field("discount_type") String discount_type,
            @Field("discount_price") String discount_price,
            @Field("discount_setting_id") String discount_setting_id,
            @Field("discount_history_id") String discount_history_id,
            @Field("loyalty_reward_price") String loyalty_reward_price,
            @Field("order_type") String order_type,
            @Field("delivery_time") String delivery_time,
            @Field("wallet_amount") String wallet_amount,
            @Field("store_discount_per") String store_discount_per
    );


    /**
     * Sends only user_id and device_type, with no manager_id; the raw wrapper binds no model type
     * to the reply.
     */
    @FormUrlEncoded
    @POST("doLogout")
    Call<JsonArrayResponse> doLogoutApi(
            @Field("user_id") String user_id,
            @Field("device_type") String device_type);

    /**
     * Parsed into PostOrderModel, the same model used by postOrderByUserApi, getOrderDetail and
     * cancelOrderByUser, so a change to that model affects all four.
     */
    @FormUrlEncoded
    @POST("getMyOrders")
    Call<JsonArrayResponse<PostOrderModel>> getMyOrders(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("start_limit") String start_limit);


    /**
     * The reply is parsed as cart items, not as an order, so the caller gets CartItemResponseModel
     * entries for the given order_id and device.
     */
    @FormUrlEncoded
    @POST("RepeatOrder")
    Call<JsonArrayResponse<CartItemResponseModel>> repeatOrderByUser(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("order_id") String order_id,
            @Field("device_id") String device_id);


    /**
     * The keyword is sent under the key serach_keyword exactly as written; Retrofit form-encodes
     * the value, so spaces and accents need no manual escaping.
     */
    @FormUrlEncoded
    @POST("getSearchProduct")
    Call<JsonArrayResponse<ProductListModel>> getSearchProduct(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("serach_keyword") String serach_keyword,
            @Field("start_limit") String start_limit);

    /**
     * Posts to updateUserDetail like the profile update, but with old_password and new_password in
     * place of profile fields; type is sent here too.
     */
    @FormUrlEncoded
    @POST("updateUserDetail")
    Call<JsonArrayResponse<UserModel>> changePassword(
            @Field("type") String type,
            @Field("user_id") String user_id,
            @Field("manager_id") String manager_id,
            @Field("old_password") String old_password,
            @Field("new_password") String new_password);


    /**
     * Paged like the product list through a String start_limit.
     */
    @FormUrlEncoded
    @POST("getFavouriteList")
    Call<JsonArrayResponse<FavouriteModel>> getFavouriteList(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("start_limit") String start_limit
    );

    /**
     * The unnamed file part must already carry its own name and content headers, as
     * MultipartBody.Part.createFormData builds them, since Retrofit names only annotated parts;
     * the other values must be wrapped as RequestBody, and a null part is left out.
     */
    @Multipart
    @POST("updateUserDetail")
    Call<JsonArrayResponse<UserModel>> updateUserDetailWithProfile(
            @Part MultipartBody.Part file,
            @Part("type") RequestBody type,
            @Part("user_id") RequestBody user_id,
            @Part("manager_id") RequestBody manager_id,
            @Part("first_name") RequestBody first_name,
            @Part("last_name") RequestBody last_name,
            @Part("email") RequestBody email,
            @Part("phone") RequestBody phone,
            @Part("image_rotation") RequestBody image_rotation,
            @Part("location") RequestBody location,
            @Part("latitute") RequestBody latitute,
            @Part("longitute") RequestBody longitute
    );

    /**
     * The argument order is user_id then manager_id, the reverse of getLoyaltyPoint; both are
     * Strings, so swapping them still compiles but sends the wrong values.
     */
    @FormUrlEncoded
    @POST("getwallettransaction")
    Call<JsonArrayResponse<WalletTransactionModel>> getWalletTransaction(
            @Field("user_id") String user_id,
            @Field("manager_id") String manager_id
    );

    /**
     * Takes manager_id first and parses into a LoyaltyModel list.
     */
    @FormUrlEncoded
    @POST("getLoyaltyPoint")
    Call<JsonArrayResponse<LoyaltyModel>> getLoyaltyPoint(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id
    );

    /**
     * Sends social_identifier and register_type instead of a password, with the same device and
     * location fields as signup; email is the last parameter here, not the fifth as in signupApi.
     */
    @FormUrlEncoded
    @POST("do_social_login")
    Call<JsonArrayResponse<UserModel>> doSocialLogin(
            @Field("manager_id") String manager_id,
            @Field("device_id") String device_id,
            @Field("name") String name,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token,
            @Field("location") String location,
            @Field("latitute") String latitute,
            @Field("longitute") String longitute,
            @Field("social_identifier") String social_identifier,
            @Field("register_type") String register_type,
            @Field("email") String email
    );


    /**
     * Posts a contact message; the reply is typed as a UserModel list like the account calls.
     */
    @FormUrlEncoded
    @POST("postContactDetail")
    Call<JsonArrayResponse<UserModel>> postContactDetailApi(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("name") String name,
            @Field("email") String email,
            @Field("phone_number") String phone_number,
            @Field("query") String query);

    /**
     * The only method using JsonObjectResponse, so the reply is read as one ManagerDetail object
     * rather than an array.
     */
    @FormUrlEncoded
    @POST("getManagerDetail")
    Call<JsonObjectResponse<ManagerDetail>> getManagerDetailApi(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id );

    /**
     * Location is posted with the latitute and longitute keys; the raw wrapper binds no model
     * type, so the cost is not mapped to a model class.
     */
    @FormUrlEncoded
    @POST("getDeliveryCost")
    Call<JsonArrayResponse> getDeliveryCost(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("location") String location,
            @Field("latitute") String latitute,
            @Field("longitute") String longitute);



    /**
     * Besides order_id it sends notification_id, so the same call serves with or without one; a
     * null notification_id drops that field.
     */
    @FormUrlEncoded
    @POST("getOrderDetail")
    Call<JsonArrayResponse<PostOrderModel>> getOrderDetail(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("order_id") String order_id,
            @Field("notification_id") String notification_id
            );

    /**
     * Uses its own JsonObjectGeocodeAddress wrapper and the latitude and longitude spelling; the
     * coordinates are posted to the backend, which returns the address model.
     */
    @FormUrlEncoded
    @POST("getAddressFromLanLong")
    Call<JsonObjectGeocodeAddress<GeocodeAddressModel>> getAddressFromLanLong(
            @Field("manager_id") String manager_id,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude
    );

    /**
     * Identifies the applied code by discount_history_id and returns DiscountModel items like
     * getDiscountPrice.
     */
    @FormUrlEncoded
    @POST("removeDiscountCode")
    Call<JsonArrayResponse<DiscountModel>> removeDiscountCode(
            @Field("store_manager_id") String store_manager_id,
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("discount_history_id") String discount_history_id);

    /**
     * Paged through start_limit like the other list calls.
     */
    @FormUrlEncoded
    @POST("getNotificationList")
    Call<JsonArrayResponse<NotificationModel>> getNotificationList(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("start_limit") String start_limit);

    /**
     * Sends manager, user and order ids; the reply is parsed as a PostOrderModel list.
     */
    @FormUrlEncoded
    @POST("cancelOrderByUser")
    Call<JsonArrayResponse<PostOrderModel>> cancelOrderByUser(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("order_id") String order_id);

    /**
     * Raw wrapper with no model type; notification_id is sent with the user, as in
     * deleteNotification.
     */
    @FormUrlEncoded
    @POST("postNotificationUnreadCount")
    Call<JsonArrayResponse> postNotificationUnreadCount(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("notification_id") String notification_id);


    /**
     * Takes the same three fields as postNotificationUnreadCount but expects a typed
     * NotificationModel list back.
     */
    @FormUrlEncoded
    @POST("deleteNotification")
    Call<JsonArrayResponse<NotificationModel>> deleteNotification(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("notification_id") String notification_id);


    /**
     * Re-sends device_type and device_token for a signed-in user, the same pair supplied at login,
     * signup and social login.
     */
    @FormUrlEncoded
    @POST("doUpdateDeviceToken")
    Call<JsonArrayResponse<UserModel>> callUpdateUserTokenApi(
            @Field("manager_id") String manager_id,
            @Field("user_id") String user_id,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token);



}
