/*
 * Shows a credits screen with a formatted title and tappable web, email and phone entries. The
 * layout is inflated once, and the views are bound once on the first onActivityCreated. After
 * that, onClick turns each tap into an intent: a fixed web address, an email chooser addressed to
 * the mail label's text, or a direct call to the phone label's text. The call needs the CALL_PHONE
 * permission, which isPermissionGranted checks and, when it is missing, requests instead of
 * calling.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;

public class FragCredits extends Fragment implements View.OnClickListener {
    private Context mContext;
    private boolean mAlreadyLoaded;
    private View rootView;
    private TextView txtTitleCredits, txtAppAll, txtAppAllText, txtWebString, txtWebdata, txtTelString, txtTeldata, txtMailString, txtMaildata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_credits, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps views, fonts and listeners from being set up a second time when the same
        // instance is reused.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
        // The toolbar is set on every activity creation, with a FragApp instance and the credits
        // title.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragApp(), getResources().getString(R.string.credits));
    }

    private void initViews() {
        txtTitleCredits = rootView.findViewById(R.id.txtTitleCredits);
        txtAppAll = rootView.findViewById(R.id.txtAppAll);
        txtAppAllText = rootView.findViewById(R.id.txtAppAllText);
        txtWebString = rootView.findViewById(R.id.txtWebString);
        txtWebdata = rootView.findViewById(R.id.txtWebdata);
        txtTelString = rootView.findViewById(R.id.txtTelString);
        txtTeldata = rootView.findViewById(R.id.txtTeldata);
        txtMailString = rootView.findViewById(R.id.txtMailString);
        txtMaildata = rootView.findViewById(R.id.txtMaildata);

        // CommonUtils.setCreditText builds the title from the credits string and the app-all
        // string with a period appended.
        CommonUtils.setCreditText(mContext, txtTitleCredits, getResources().getString(R.string.credits_text), getResources().getString(R.string.app_all) + ".");
        setFonts();

        txtWebdata.setOnClickListener(this);
        txtMaildata.setOnClickListener(this);
        txtTeldata.setOnClickListener(this);
    }

    private void setFonts() {
        txtTitleCredits.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtAppAll.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtAppAllText.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtWebString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtWebdata.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtTelString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtTeldata.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtMailString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtMaildata.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtWebdata:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://credits.example/"));
                startActivity(intent);
                break;
            case R.id.txtMaildata:
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("text/plain");
                // The recipient is whatever the mail label shows; EXTRA_EMAIL takes an array, here
                // holding that one address.
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{txtMaildata.getText().toString()});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "mail body");
                // The chooser lets the user pick a mail app; the subject and body are fixed
                // strings and the chooser title is empty.
                startActivity(Intent.createChooser(mailIntent, ""));
                break;
            case R.id.txtTeldata:
                // When the permission is missing, this tap only starts the request, and the call
                // is not placed.
                if (isPermissionGranted()) {
                    String number = txtTeldata.getText().toString();
                    // ACTION_CALL places the call at once, unlike ACTION_DIAL, which is why the
                    // permission check comes first.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);
                }
                break;
        }
    }

    public boolean isPermissionGranted() {
        // From API 23 the grant is checked at run time; request code 1 tags the permission request
        // for its result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }
}
