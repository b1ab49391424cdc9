/*
 * Holds one server reply as Gson maps it: each field is bound to a JSON key by @SerializedName,
 * and @Expose marks it for Gson setups that read only annotated fields. Callers first check the
 * status in RESULT and Message, then take the generic Data list and whichever side lists and
 * string values the reply carries. A key that is absent from the JSON leaves its field null, so
 * any getter here can return null. ActLoginSignup reads RESULT and the Data list of a token-update
 * reply.
 */
package com.jalrefen.napuledeliveryitalia.CommonBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrefen.napuledeliveryitalia.model.CartItemResponseModel;
import com.jalrefen.napuledeliveryitalia.model.LocationModel;
import com.jalrefen.napuledeliveryitalia.model.LoyaltyModel;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.util.List;

/**
 * T is the element type of the Data list, fixed by the callback type, for example
 * JsonArrayResponse<UserModel> in ActLoginSignup.
 */
public class JsonArrayResponse<T> {

    @SerializedName("android_version")
    @Expose
    private String androidVersion;
    /**
     * Callers compare RESULT with "YES", ignoring case, to tell success from failure.
     */
    @SerializedName("RESULT")
    @Expose
    private String rESULT;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Data is public and is read both through getData and directly as a field, and both ways reach
     * the same list.
     */
    @SerializedName("Data")
    @Expose
    public List<T> Data;
    @SerializedName("System_Update")
    @Expose
    private String SystemUpdate;
    /**
     * The side lists start as null and stay null when the reply omits their key, so callers must
     * check them before iterating.
     */
    @SerializedName("Manager_detail")
    @Expose
    private List<ManagerDetail> managerDetail = null;
    @SerializedName("Loyalty_detail")
    @Expose
    private List<LoyaltyModel> loyaltyDetail = null;
    @SerializedName("Location_Detail")
    @Expose
    private List<LocationModel> LocationDetail = null;
    @SerializedName("User_detail")
    @Expose
    private List<UserModel> userDetail = null;
    @SerializedName("Cart_detail")
    @Expose
    private List<CartItemResponseModel> CartDetail = null;
    @SerializedName("Term_Condition_Path")
    @Expose
    private String TermConditionPath;
    /**
     * These values are kept as the strings that were sent, and any conversion to numbers is left
     * to callers.
     */
    @SerializedName("Delivery_price")
    @Expose
    private String Delivery_price;
    @SerializedName("LoyaltyRewardPrice")
    @Expose
    private String LoyaltyRewardPrice;
    @SerializedName("Notification_count")
    @Expose
    private String NotificationCount;
    @SerializedName("Count_Scratch_Win")
    @Expose
    private String CountScratchWin;
    @SerializedName("Favourite_id")
    @Expose
    private String FavouriteId;
    @SerializedName("wallet_balance")
    @Expose
    private String walletBalance;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    /**
     * getrESULT and getRESULT read, and setrESULT and setRESULT write, the same rESULT field, so
     * either pair gives the same result.
     */
    public String getrESULT() {
        return rESULT;
    }

    public void setrESULT(String rESULT) {
        this.rESULT = rESULT;
    }

    public String getSystemUpdate() {
        return SystemUpdate;
    }

    public void setSystemUpdate(String systemUpdate) {
        SystemUpdate = systemUpdate;
    }

    public String getRESULT() {
        return rESULT;
    }

    public void setRESULT(String rESULT) {
        this.rESULT = rESULT;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the held list itself, not a copy, so a change made by a caller shows in this
     * response.
     */
    public List<T> getData() {
        return Data;
    }

    public void setData(List<T> data) {
        Data = data;
    }

    public List<ManagerDetail> getManagerDetail() {
        return managerDetail;
    }

    public void setManagerDetail(List<ManagerDetail> managerDetail) {
        this.managerDetail = managerDetail;
    }

    public List<LoyaltyModel> getLoyaltyDetail() {
        return loyaltyDetail;
    }

    public void setLoyaltyDetail(List<LoyaltyModel> loyaltyDetail) {
        this.loyaltyDetail = loyaltyDetail;
    }

    public List<UserModel> getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(List<UserModel> userDetail) {
        this.userDetail = userDetail;
    }

    public List<CartItemResponseModel> getCartDetail() {
        return CartDetail;
    }

    public void setCartDetail(List<CartItemResponseModel> cartDetail) {
        CartDetail = cartDetail;
    }

    public String getTermConditionPath() {
        return TermConditionPath;
    }

    public void setTermConditionPath(String termConditionPath) {
        TermConditionPath = termConditionPath;
    }

    public String getDelivery_price() {
        return Delivery_price;
    }

    public void setDelivery_price(String deliveryPrice) {
        Delivery_price = deliveryPrice;
    }

    public String getLoyaltyRewardPrice() {
        return LoyaltyRewardPrice;
    }

    public void setLoyaltyRewardPrice(String loyaltyRewardPrice) {
        LoyaltyRewardPrice = loyaltyRewardPrice;
    }

    public List<LocationModel> getLocationDetail() {
        return LocationDetail;
    }

    public void setLocationDetail(List<LocationModel> locationDetail) {
        LocationDetail = locationDetail;
    }

    public String getNotificationCount() {
        return NotificationCount;
    }

    public void setNotificationCount(String notificationCount) {
        NotificationCount = notificationCount;
    }

    public String getCountScratchWin() {
        return CountScratchWin;
    }

    public void setCountScratchWin(String countScratchWin) {
        CountScratchWin = countScratchWin;
    }

    public String getFavouriteId() {
        return FavouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        FavouriteId = favouriteId;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

}
