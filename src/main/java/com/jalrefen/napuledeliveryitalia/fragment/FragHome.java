/*
 * Hosts the store's home screen, with two tabs (menu and info), a product search box and a
 * repeat-order entry, all built from the first manager record held by ActHome. The root view is
 * inflated once and cached, and the mAlreadyLoaded flag makes initViews and setUpViewPager run
 * only on the first onActivityCreated, while the toolbar is refreshed every time. initViews also
 * stores the manager's settings in preferences for other screens to read; FragLoyaltyCard, for
 * example, falls back to the loyalty keys written here. Search and the repeat-order row lead to
 * other fragments through ActHome.switchContent.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.model.ManagerDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragHome extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;
    /**
     * Set on the first onActivityCreated so view lookup, preference writes and tab setup do not
     * repeat when the cached view is shown again.
     */
    private boolean mAlreadyLoaded;
    /**
     * Replaced in onActivityCreated by ActHome's list; only element 0 is ever read.
     */
    private ArrayList<ManagerDetail> mManagerArrayList = new ArrayList<>();


    private TextView txtMinimumOrderString, txtOpenAtString, txtRepeatYourOrder;
    private EditText edtSeacrhProduct;
    private LinearLayout linearRepeatOrderRoot;
    private ImageView imgSeacrhProduct;
    private TabLayout mTabLayout;
    private ViewPager tabViewPager;
    private ViewPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflated only once; later calls return the same view, which onDestroyView first
            // detaches from its old parent.
            rootView = inflater.inflate(R.layout.frag_home, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is assigned inside this block, so the null check below only passes once the
        // first load has run.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            // The cast assumes the host activity is ActHome; any other host throws
            // ClassCastException here.
            mManagerArrayList = ((ActHome) mContext).getManagerDetail();
            initViews();
            setUpViewPager();
        }
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(this, MyAndroidApp.getInstance().managerName);
    }


    private void initViews() {
        txtMinimumOrderString = rootView.findViewById(R.id.home_txtMinimumOrderString);
        txtOpenAtString = rootView.findViewById(R.id.home_txtOpenAt);
        txtRepeatYourOrder = rootView.findViewById(R.id.txtRepeatYourOrder);
        imgSeacrhProduct = rootView.findViewById(R.id.imgSeacrhProduct);
        edtSeacrhProduct = rootView.findViewById(R.id.edtSeacrhProduct);
        linearRepeatOrderRoot = rootView.findViewById(R.id.linearRepeatOrderRoot);
        mTabLayout = rootView.findViewById(R.id.home_tab_layout);
        tabViewPager = rootView.findViewById(R.id.home_view_pager);

        // With an empty list the header texts keep their layout defaults and no preferences are
        // written, but listeners, fonts and tabs are still set up.
        if (mManagerArrayList.size() > 0) {

            String mPreOrderDataString = mManagerArrayList.get(0).getOpeningHour();
            String mMinimumOrderdata = mManagerArrayList.get(0).getMinimumOrder();
            // A minimum order of exactly "0" hides the line; any other value, including null,
            // shows it.
            if (mMinimumOrderdata != null && mMinimumOrderdata.equalsIgnoreCase("0")) {
                txtMinimumOrderString.setVisibility(View.GONE);
            } else {
                txtMinimumOrderString.setVisibility(View.VISIBLE);
            }
            // Locale.ENGLISH keeps a dot as the decimal separator: a minimum of "12.5" is shown as
            // the free-delivery text, a dash, the short minimum label, then 12.50 and the euro
            // string. The text is set even when the view is hidden.
            txtMinimumOrderString.setText(String.format(Locale.ENGLISH, "%s - %s %.2f%s", CommonUtils.gettingString(R.string.free_delivery), CommonUtils.gettingString(R.string.minimum_order_short_hand), Float.valueOf(mMinimumOrderdata), CommonUtils.gettingString(R.string.euro)));
            txtOpenAtString.setVisibility(View.GONE);
            // The opening-hour line stays hidden unless the manager flag is the string "1".
            if (mManagerArrayList.get(0).getIsShowPreorderText() != null && mManagerArrayList.get(0).getIsShowPreorderText().equals("1")) {
                txtOpenAtString.setVisibility(View.VISIBLE);
                String mOpenAtString = mContext.getResources().getString(R.string.delivery_from);
                txtOpenAtString.setText(String.format("%s %s", mOpenAtString, mPreOrderDataString));
            }
            // Copies the manager's settings into preferences under fixed keys, which other screens
            // read by the same names, so a renamed key must change at both ends.
            PreferenceConnector.writeString(mContext, "KEY_MINIMUM_ORDER", mManagerArrayList.get(0).getMinimumOrder());
            PreferenceConnector.writeString(mContext, "KEY_ORDER_QUANTITY", mManagerArrayList.get(0).getNumberOfItems());
            PreferenceConnector.writeString(mContext, "KEY_APP_ADDRESS", mManagerArrayList.get(0).getAddress());
            PreferenceConnector.writeString(mContext, "KEY_APP_CONTACT", mManagerArrayList.get(0).getPhone());
            PreferenceConnector.writeString(mContext, "KET_PRIVACY_PATH", mManagerArrayList.get(0).getprivacyPath());
            PreferenceConnector.writeString(mContext, "KET_IS_CHECKOUT", mManagerArrayList.get(0).getIsCheckoutStore());
            PreferenceConnector.writeString(mContext, "KEY_MANAGER_LOYALTY_POINT", mManagerArrayList.get(0).getLoyaltyNumberOfPoint());
            PreferenceConnector.writeString(mContext, "KEY_MANAGER_LOYALTY_REWARD_PRICE", mManagerArrayList.get(0).getLoyaltyRewardName());
            PreferenceConnector.writeString(mContext, "KEY_PASSWORD_STRING_TITLE", mManagerArrayList.get(0).getPasswordStringTitle());

            PreferenceConnector.writeString(mContext, "KEY_IS_FREESHIPPING_TIME", mManagerArrayList.get(0).getDeliveryFreeTime());
            // Parsed with Float.parseFloat, so the price has to be a plain decimal string such as
            // "10.00".
            PreferenceConnector.writeFloat(mContext, "KEY_IS_FREESHIPPING_PRICE_AMOUNT", Float.parseFloat(mManagerArrayList.get(0).getPriceOverDeliveryFree()));

        }
        linearRepeatOrderRoot.setOnClickListener(this);
        imgSeacrhProduct.setOnClickListener(this);
        // setLetterSpacing needs API 21; older devices get the same value as a horizontal text
        // scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txtRepeatYourOrder.setLetterSpacing(CommonUtils.LetterSpacing);
        } else {
            txtRepeatYourOrder.setTextScaleX(CommonUtils.LetterSpacing);
        }

        edtSeacrhProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        setFonts();
    }

    /**
     * Shows the repeat-order row only when a non-empty user id is stored, that is, when someone is
     * logged in.
     */
    public void setRepeatOrder() {
        linearRepeatOrderRoot.setVisibility(View.GONE);
        String mUserId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
        if (!mUserId.equals("")) {
            linearRepeatOrderRoot.setVisibility(View.VISIBLE);
        }
    }

    private void setFonts() {
        txtMinimumOrderString.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtRepeatYourOrder.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        edtSeacrhProduct.setTypeface(MyAndroidApp.getInstance().getMediumFont());
    }

    /**
     * A blank keyword does nothing beyond hiding the keyboard; otherwise the box is cleared and
     * the results fragment gets the keyword before it is shown.
     */
    private void performSearch() {
        CommonUtils.hideKeyboard(mContext);
        String keyword = edtSeacrhProduct.getText().toString();
        if (!keyword.equals("")) {
            FragProductSearchList mFragProductSearchList = new FragProductSearchList();
            mFragProductSearchList.searchKeyword = keyword;
            edtSeacrhProduct.setText("");
            ((ActHome) mContext).switchContent(mFragProductSearchList, "FragProductSearchList", true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearRepeatOrderRoot:
                String mUserId = PreferenceConnector.readString(mContext, "KEY_USER_ID", "");
                // Without a stored user id the tap opens login instead of the order list.
                if (mUserId.equals("")) {
                    ((ActHome) mContext).openLoginPage();
                } else {
                    FragMyOrders mFragMyOrders = new FragMyOrders();
                    ((ActHome) mContext).switchContent(mFragMyOrders, "FragMyOrders", false);
                }
                break;

            case R.id.imgSeacrhProduct:
                performSearch();
                break;

        }
    }

    /**
     * Uses the child fragment manager because the tab pages live inside this fragment; the pages
     * are added before setAdapter so the count is fixed when the pager first asks for it.
     */
    private void setUpViewPager() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new FragMenu(), CommonUtils.gettingString(R.string.menu));
        adapter.addFragment(new FragApp(), CommonUtils.gettingString(R.string.info));

        // Set the adapter onto the viewPager
        tabViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(tabViewPager);
    }

    /**
     * Keeps pages and titles in two parallel lists, so addFragment must always add to both to keep
     * index i pointing at page i's title.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance stored at that index rather than creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    // Detach the cached root view from its old parent so it can be reused
    @Override
    public void onDestroyView() {
        // Removing the old parent's children lets the cached rootView be returned again from
        // onCreateView without an "already has a parent" error.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }
}
