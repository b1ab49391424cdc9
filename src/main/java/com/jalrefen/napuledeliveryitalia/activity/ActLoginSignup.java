/*
 * Hosts the login flow. onCreate sets the layout, wires the back control and places FragLogin into
 * login_container, and fragments opened later through switchFragment go onto the back stack. Back
 * from FragLogin leaves for ActHome, while back from any other fragment returns to the one before
 * it. Fragments call setUpToolBar so that the back control is hidden only on the login screen. The
 * class also offers a token-update request and a maintenance dialog that ends the process.
 */
package com.jalrefen.napuledeliveryitalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.fragment.FragLogin;
import com.jalrefen.napuledeliveryitalia.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.listners.AppMaintenanceDialogListener;
import com.jalrefen.napuledeliveryitalia.model.UserModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActLoginSignup extends AppCompatActivity {

    private Context mContext;
    private LinearLayout layoutBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_signup);
        mContext = this;
        // initToolbar must run before any setUpToolBar call, because that method uses layoutBack.
        initToolbar();
        loadLoginFragment();
    }

    private void initToolbar() {

        layoutBack = findViewById(R.id.layoutActBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the on-screen back control through the same logic as the system back key.
                onBackPressed();
            }
        });
    }

    public void setUpToolBar(Fragment fragment) {
        Log.e("ActLoginSignup", fragment + "======");
        // A null fragment leaves the back control as it was.
        if (fragment != null) {
            if (fragment instanceof FragLogin) {
                layoutBack.setVisibility(View.GONE);
            } else {
                layoutBack.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadLoginFragment() {
        // The first fragment is not added to the back stack, so back on it reaches the FragLogin
        // branch of onBackPressed instead of popping to an empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new FragLogin(), "FragLogin").commit();
    }

    /**
     * Each switch is pushed under tag, so back returns to the fragment it replaced.
     */
    public void switchFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment).addToBackStack(tag).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getVisibleFragment();
        if (fragment != null && fragment instanceof FragLogin) {
            // The login activity is closed and ActHome is started, so back from the login screen
            // opens home rather than just finishing.
            finish();
            startActivity(new Intent(mContext, ActHome.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the first fragment in the manager's list that is visible, or null when no fragment
     * is visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * userId is passed second and strDeviceToken last, with "13" and "Android" fixed. Only a 200
     * reply with RESULT "YES" has its data logged; nothing is stored.
     */
    public void callUpdateUserTokenApi(String strDeviceToken, String userId) {
        ApiClient.getClient().callUpdateUserTokenApi("13", userId, "Android", strDeviceToken).enqueue(new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {
                if (response.body() != null)
                    Log.e("response ===== ", response.body().getRESULT());
                // Only a 200 status goes on to the RESULT check, and any other code ends after the
                // log above.
                if (response.code() == 200) {
                    if (response.body().getRESULT().equalsIgnoreCase("YES")) {
                        Log.e("response ===== ", new Gson().toJson(response.body().getData()));
                        response.body().Data.size();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                // A failed call is only logged, and the caller is not told.
                Log.e("ActHome", "Error : " + t.getMessage());
            }
        });
    }

    public void showMaintanenceDialog() {
        AppDialogHelper.showAppInMaintenanceDialog(mContext, new AppMaintenanceDialogListener() {
            @Override
            public void onCloseBtnClick() {
                // Closing the maintenance dialog ends the whole process with status 0, not just
                // this activity.
                System.exit(0);
            }
        });
    }
}
