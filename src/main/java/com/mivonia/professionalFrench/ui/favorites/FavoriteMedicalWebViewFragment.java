/*
 * Loads one favourite page, named by the fragment arguments, into a WebView and puts its page name
 * in the app bar each time the fragment resumes. A bare name is turned into an asset address
 * before loading. After every finished page, Next is shown only if the WebView has forward
 * history. Both arrows share one click handler that tells them apart by comparing the clicked
 * view.
 */
package com.mivonia.professionalFrench.ui.favorites;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;

/**
 * Shows a favourite resource page ("medical_favorite_url", titled "page_name") in a WebView.
 * Previous and Next walk the WebView's history; at its start Previous goes back through the
 * activity.
 */
public class FavoriteMedicalWebViewFragment extends BaseFragment implements View.OnClickListener {

    private WebView mFavWebView;
    private ImageView mFavWebIvBmPrevious, mFavWebIvBmNext;
    private String mFavWebPageName;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_medical_webview, container, false);
        mFavWebView = view.findViewById(R.id.favorite_webview);
        mFavWebIvBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        mFavWebIvBmNext = view.findViewById(R.id.mIvBmbNext);

        // The arguments and this key must be present; a null url throws at the contains check
        // below.
        String url = getArguments().getString("medical_favorite_url");
        mFavWebPageName = getArguments().getString("page_name");

        mFavWebView.getSettings().setJavaScriptEnabled(true);
        mFavWebView.getSettings().setAllowFileAccess(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        mFavWebView.getSettings().setBuiltInZoomControls(true);
        mFavWebView.getSettings().setDisplayZoomControls(false);
        mFavWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This also runs after Back and Next, so Next disappears once the newest page is
                // reached again.
                mFavWebIvBmNext.setVisibility(mFavWebView.canGoForward() ? View.VISIBLE : View.GONE);
            }
        });

        // Pages saved without a scheme are app assets, as the lab test pages are.
        if (!url.contains("://")) {
            url = "file:///android_asset/" + url + (url.contains(".htm") ? "" : ".html");
        }
        mFavWebView.loadUrl(url);

        mFavWebIvBmPrevious.setOnClickListener(this);
        mFavWebIvBmNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failure is only logged, so the page stays shown under the previous title.
            setAppBarText(mFavWebPageName);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mFavWebIvBmPrevious) {
            if (mFavWebView.canGoBack()) {
                mFavWebView.goBack();
            } else {
                // With no earlier page in the WebView, Previous leaves the fragment through the
                // activity's back handling.
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        } else if (v == mFavWebIvBmNext) {
            if (mFavWebView.canGoForward()) {
                mFavWebView.goForward();
            }
        }
    }
}
