/*
 * Shows the page at Config.PRIVACY_POLICY in a WebView and keeps it hidden behind a loader until
 * loading ends. onCreateView inflates the layout once and reuses it. onActivityCreated binds the
 * WebView only the first time, then on every call sets the host toolbar and starts the load. The
 * inner client dismisses the loader when any page finishes and reveals the WebView only when the
 * finished URL starts with the policy address.
 */
package com.jalrefen.napuledeliveryitalia.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.helpers.Config;

public class FragTermCondition extends Fragment {

    private View rootView;
    private WebView webview;
    private Context mContext;
    private boolean mAlreadyLoaded;

    public FragTermCondition() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across view recreations, so returning to this fragment reuses
        // the same WebView instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_terms_condition, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding runs once per instance; because rootView is reused, the WebView found here stays
        // the one on screen.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }

        // The load runs on every onActivityCreated, so coming back to the fragment loads the page
        // again.
        if (mContext != null) {
            if (mContext instanceof ActHome)
                ((ActHome) mContext).setUpToolBar(new FragTermCondition(), "");
            loadWebView();
        }
    }

    private void initViews() {
        webview = rootView.findViewById(R.id.webview);
    }

    private void loadWebView() {
        CommonUtils.showLoader(mContext);
        // The WebView stays hidden until onPageFinished sees a URL starting with the policy
        // address; a page that finishes at any other address dismisses the loader but leaves the
        // view invisible.
        webview.setVisibility(View.INVISIBLE);
        webview.setWebViewClient(new MyWebViewClient(mContext, webview));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(Config.PRIVACY_POLICY);
    }


    public class MyWebViewClient extends WebViewClient {

        private Context laiContext;
        private WebView mWebView;

        public MyWebViewClient(Context context, WebView webview) {
            laiContext = context;
            mWebView = webview;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            System.out.println("ON Page Start " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CommonUtils.dismissLoader();
            System.out.println(url + "........url..............");
            // startsWith rather than equals lets extra characters after the policy address still
            // match.
            if (url.startsWith(Config.PRIVACY_POLICY)) {
                mWebView.setVisibility(View.VISIBLE);

            }
        }

    }
}
