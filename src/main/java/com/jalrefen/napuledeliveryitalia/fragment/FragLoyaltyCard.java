/*
 * Shows the loyalty card: how many points earn a reward, the user's points against that target,
 * and the user's reward value. initViews fills the texts first from the manager loyalty values
 * stored in preferences by FragHome, then asks the server for the user's loyalty data; a
 * successful reply adds rows to mLoyaltyList and calls setData again, which then reads the first
 * row. Views are found and the request is sent only on the first onActivityCreated.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.LoyaltyModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragLoyaltyCard extends Fragment {
    private View rootView;
    private Context mContext;
    private boolean mAlreadyLoaded;
    private TextView txtLoyalityString, txtLoyalityData, txtLoyaltyPoint, txtBalancePoints, txtUserBalancePoints,txtUserLoyaltyRewardString, txtUserLoyaltyRewardData;
    /**
     * Only grows: each successful reply appends its rows, and setData always reads element 0.
     */
    private ArrayList<LoyaltyModel> mLoyaltyList = new ArrayList<>();
    /**
     * Shown as-is while no loyalty row has arrived; the server reply replaces it only for error
     * messages other than "no_record_found".
     */
    private String userRewardPrice = "0.00";


    public FragLoyaltyCard() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_loyalty_card, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragLoyaltyCard(), mContext.getResources().getString(R.string.loyalty_card));
    }

    private void initViews() {

        txtLoyalityString = rootView.findViewById(R.id.txtLoyalityString);
        txtLoyalityData = rootView.findViewById(R.id.txtLoyalityData);
        txtLoyaltyPoint = rootView.findViewById(R.id.txtLoyaltyPoint);
        txtBalancePoints = rootView.findViewById(R.id.txtBalancePoints);
        txtUserBalancePoints = rootView.findViewById(R.id.txtUserBalancePoints);
        txtUserLoyaltyRewardString = rootView.findViewById(R.id.txtUserLoyaltyRewardString);
        txtUserLoyaltyRewardData = rootView.findViewById(R.id.txtUserLoyaltyRewardData);

        setFonts();
        // setData runs before the request so the screen shows the stored values at once; the reply
        // calls it again.
        setData();
        callLoyaltyRewardApi();
    }

    private void setFonts(){
        txtLoyalityString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtLoyalityData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtLoyaltyPoint.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtBalancePoints.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtUserBalancePoints.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtUserLoyaltyRewardString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtUserLoyaltyRewardData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
    }

    private void setData(){
        CommonUtils.setLoyaltyText(mContext, txtLoyaltyPoint,mContext.getResources().getString(R.string.loyalty_point_string_1), mContext.getResources().getString(R.string.of_expenses));

        String userPoint = "0";
        String ofExpensePoint = "";
        String rewardPrice = "";
        // With a server row, the target, reward, user points and reward value come from it;
        // otherwise the stored manager values are used and the user's points stay "0".
        if(mLoyaltyList.size() > 0){
            ofExpensePoint = mLoyaltyList.get(0).getNumberOfPoint();
            rewardPrice = mLoyaltyList.get(0).getRewardPrice();
            userPoint = mLoyaltyList.get(0).getLoyaltyPoint();
            // Formatted to two decimals in the default locale, so a value of "3.5" shows as 3.50
            // followed by the euro string.
            txtUserLoyaltyRewardData.setText(String.format("%.02f", Float.parseFloat(mLoyaltyList.get(0).getUserRewardPrice())) + " " + mContext.getResources().getString(R.string.euro));
        }else{
            ofExpensePoint = PreferenceConnector.readString(mContext, "KEY_MANAGER_LOYALTY_POINT", "");
            rewardPrice = PreferenceConnector.readString(mContext, "KEY_MANAGER_LOYALTY_REWARD_PRICE", "");
            txtUserLoyaltyRewardData.setText(userRewardPrice + " " + mContext.getResources().getString(R.string.euro));
        }

        String loyaltyPointDesc = mContext.getResources().getString(R.string.with)+" "+ofExpensePoint+" "+
                mContext.getResources().getString(R.string.accumulated_points_receive)+" "+rewardPrice+
                " "+mContext.getResources().getString(R.string.discount_in_your_next_order);
        txtLoyalityData.setText(loyaltyPointDesc);

        // Shows progress as points over target, e.g. "40/100" for 40 points toward 100.
        txtUserBalancePoints.setText(userPoint + "/" + ofExpensePoint);
    }

    private void callLoyaltyRewardApi(){

        // Offline, only a snackbar is shown; the loader is never started, so there is nothing to
        // dismiss.
        if(!CommonUtils.isConnectingToInternet(mContext)){
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
            return;
        }
        CommonUtils.showLoader(mContext);
        String mUserId = PreferenceConnector.readString(mContext,
                "KEY_USER_ID", "");
        // The user id comes from preferences and is empty when nobody is logged in; the request is
        // still sent.
        Call<JsonArrayResponse<LoyaltyModel>> call = ApiClient.getClient().getLoyaltyPoint("13", mUserId);
        call.enqueue(new Callback<JsonArrayResponse<LoyaltyModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<LoyaltyModel>> call, Response<JsonArrayResponse<LoyaltyModel>> response) {
                // The loader is dismissed first on every reply so no branch below leaves it on
                // screen.
                CommonUtils.dismissLoader();

                // The maintenance check comes before the status code: a reply flagged as a system
                // update logs the user out locally and shows the maintenance dialog instead of
                // loyalty data.
                if (response.body() != null && response.body().getSystemUpdate().equals(Config.SYSTEM_UPDATE_VALUE)) {

                    CommonUtils.clearUserDetail(mContext);
                    ((ActHome) mContext).showMaintanenceDialog();
                }else if (response.code() == 200) {

                    Log.e("FragLoyaltyCard", "url       ===== " + call.request().url());
                    Log.e("FragLoyaltyCard", "response  ===== " + new Gson().toJson(response.body()));
                    // RESULT is compared case-insensitively with "YES"; any other value is treated
                    // as an error message code.
                    if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                        mLoyaltyList.addAll(response.body().getData());
                    }else{
                        String strErrorCode = response.body().getMessage();
                        // "no_record_found" is silent and leaves userRewardPrice unchanged; other
                        // codes show their message and take the reward price from the reply.
                        if(!strErrorCode.equals("no_record_found")){
                            MessageStatusCode.showErrorMessageByStatusCode(strErrorCode, mContext);
                            userRewardPrice = response.body().getLoyaltyRewardPrice();
                        }
                    }
                    // Refreshes the texts whichever branch ran, so a new first row or a new
                    // userRewardPrice appears at once.
                    setData();
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<LoyaltyModel>> call, Throwable t) {
                CommonUtils.dismissLoader();
                // A network or parsing failure keeps the texts from the earlier setData and shows
                // a generic error.
                CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
            }
        });
    }

}
