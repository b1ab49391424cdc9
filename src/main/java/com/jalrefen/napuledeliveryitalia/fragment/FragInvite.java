/*
 * Shows an invite-a-friend screen whose description is filled with the invite discount and earn
 * amounts from the first manager record, or "5" for both when ActHome has none. Views are found
 * once, guarded by mAlreadyLoaded, and the toolbar title is set on every onActivityCreated.
 * Tapping the share code sends a plain-text message built from the app name, the user's referral
 * code and the discount value through an ACTION_SEND intent.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;

import java.util.ArrayList;

public class FragInvite extends Fragment implements View.OnClickListener {
    private View rootView;
    private boolean mAlreadyLoaded;
    private Context mContext;
    private TextView txtShareCode,txtDesc1,txtDesc2;
    /**
     * Filled by initViews, so onShareCodeClick relies on initViews having run first.
     */
    private String discountCodeValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_invite, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            initViews();
        }
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.invite_a_friend));
    }

    private void initViews() {
        txtShareCode = rootView.findViewById(R.id.invite_txt_share_code);
        txtDesc1 = rootView.findViewById(R.id.invite_txt_desc_1);
        txtDesc2 = rootView.findViewById(R.id.invite_txt_desc_2);

        txtShareCode.setOnClickListener(this);

        // Both placeholders of invite_desc get "5" until a manager record overrides them.
        String desc1 = mContext.getResources().getString(R.string.invite_desc,"5","5");    // default values
        discountCodeValue = "5";

        ArrayList<ManagerDetail> list = ((ActHome)mContext).getManagerDetail();
        if(list != null && list.size() > 0){
            ManagerDetail managerDetail = list.get(0);
            discountCodeValue = managerDetail.getInviteDiscountAmount();
            // The first argument is the discount a new user gets and the second the amount earned;
            // the same discount value goes into the share message.
            desc1 = mContext.getResources().getString(R.string.invite_desc,managerDetail.getInviteDiscountAmount(),managerDetail.getInviteEarnAmount());
        }
        txtDesc1.setText(getSpannedText(desc1));
        txtDesc2.setText(getSpannedText(mContext.getResources().getString(R.string.available_credit_limit_shown)));
    }

    /**
     * FROM_HTML_MODE_COMPACT is used on Android N and later; older versions fall back to the
     * one-argument fromHtml.
     */
    private Spanned getSpannedText(String val){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(val, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(val);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.invite_txt_share_code:
            {
                onShareCodeClick();
            }break;
        }
    }

    private void onShareCodeClick(){
        Intent myIntent = new Intent();
        // The app name is wrapped in double quotes inside the message.
        String appName = "\"" + mContext.getResources().getString(R.string.app_name) + "\"";
        // The amount is followed by a non-breaking space and the euro sign so the two stay on one
        // line.
        String message = "Ciao! Conosci la App di " + appName + "?  Usa questo codice sconto " + CommonUtils.getReferCode(mContext)
                + " per effettuare il primo acquisto ed ottieni " + discountCodeValue
                + "\u00a0\u20ac  di sconto per il tuo primo ordine!\nScarica subito la App!\n";
        String url = "http://food.shop.example/APP_Sample-Store_13";
        // A fixed link is appended after the message text.
        message = message + url;

        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, message);
        myIntent.setType("text/plain");
        // The intent is started directly without a chooser, so the system's default send handling
        // decides what is shown.
        startActivity(myIntent);

    }
}
