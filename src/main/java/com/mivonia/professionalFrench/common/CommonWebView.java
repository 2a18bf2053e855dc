package com.mivonia.professionalFrench.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * A page in a WebView: the abbreviations and the conversion table of the content (a file path),
 * or any web page a caller hands it. Arguments: "commonUrl" (path or address), "parent" (the
 * title, also the favourite's name and category) and "isshareIconEnable" (shows the share icon).
 * The page can be kept among the resource favourites.
 */
public class CommonWebView extends BaseFragment implements View.OnClickListener {

    private WebView mWebView;
    private ImageView mIvFavorite, mIvShare, mIvNext, mIvPrevious;
    private StorageUtil mStore;
    private String mUrl = "";
    private String mTitle = "";
    private String mParentTitle = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_webview, container, false);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mWebView = view.findViewById(R.id.wvCommonWebView);
        mIvFavorite = view.findViewById(R.id.mIvBmbFavorite);
        mIvShare = view.findViewById(R.id.mIvBmbShare);
        mIvNext = view.findViewById(R.id.mIvBmbNext);
        mIvPrevious = view.findViewById(R.id.mIvBmbPrevious);
        final View progress = view.findViewById(R.id.pBarLayout);

        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString("commonUrl", "");
            mTitle = args.getString("parent", "");
            mIvShare.setVisibility(args.getBoolean("isshareIconEnable") ? View.VISIBLE : View.GONE);
        }
        setAppBarText(mTitle);
        mIvFavorite.setImageResource(mStore.getListString("resourceTopicName_fav").contains(mTitle)
                ? R.drawable.favoriteactive : R.drawable.bm_favorite_inactive);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links leave the app after a confirmation; a link to the conversion table opens
                // it as its own page; other content links stay in this view.
                if (url.startsWith("http")) {
                    confirmLeave(url);
                    return true;
                }
                if (isConversionTable(url) && !mTitle.equals(getString(R.string.conversion))) {
                    addFragment(conversionTable(getActivity()), null, "resourceFragment");
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                mIvNext.setVisibility(mWebView.canGoForward() ? View.VISIBLE : View.GONE);
            }
        });
        mWebView.loadUrl(toAddress(mUrl));

        mIvFavorite.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mIvPrevious.setOnClickListener(this);
        return view;
    }

    /**
     * A web or file address is loaded as it is; anything else is a path of the content.
     */
    private static String toAddress(String url) {
        if (url.startsWith("http") || url.startsWith("file:")) {
            return url;
        }
        return "file://" + new File(url).getAbsolutePath();
    }

    public static boolean isConversionTable(String url) {
        return "ctable.html".equals(Uri.parse(url).getLastPathSegment());
    }

    /**
     * The content's conversion table (MSDProfessionalFR/ctable.html), with sharing, as the home
     * slots open it.
     */
    public static CommonWebView conversionTable(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshareIconEnable", true);
        bundle.putString("parent", context.getString(R.string.conversion));
        bundle.putString("commonUrl", new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), "ctable.html").getAbsolutePath());
        CommonWebView page = new CommonWebView();
        page.setArguments(bundle);
        return page;
    }

    private void confirmLeave(final String url) {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        if (v == mIvPrevious) {
            getActivity().onBackPressed();
        } else if (v == mIvNext) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (v == mIvShare) {
            share();
        } else if (v == mIvFavorite) {
            toggleFavorite();
        }
    }

    /**
     * A content page is shared as its file through the app's FileProvider, a web page as its
     * address.
     */
    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        try {
            if (mUrl.startsWith("http")) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mUrl);
            } else {
                File file = new File(Uri.parse(toAddress(mUrl)).getPath());
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.mivonia.professionalFrench.provider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(Intent.createChooser(intent, getString(R.string.res_share)));
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Adds the page to the three parallel resource favourite lists (name, address, category), or
     * removes it from them, from the home slots that show it and from the shortcuts.
     */
    private void toggleFavorite() {
        List<String> categories = mStore.getListString("resourceCategoryName_fav");
        List<String> names = mStore.getListString("resourceTopicName_fav");
        List<String> urls = mStore.getListString("resourceTopicUrl_fav");
        int index = names.indexOf(mTitle);
        if (index == -1) {
            names.add(mTitle);
            urls.add(mUrl);
            categories.add(mTitle);
            mIvFavorite.setImageResource(R.drawable.favoriteactive);
        } else {
            names.remove(index);
            urls.remove(index);
            categories.remove(index);
            TopicsFragment.removeFromHomeAndShortcuts(mStore, mTitle);
            mIvFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        }
        mStore.putListString("resourceCategoryName_fav", categories);
        mStore.putListString("resourceTopicName_fav", names);
        mStore.putListString("resourceTopicUrl_fav", urls);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView toolbarText = activity.findViewById(R.id.toolbartext);
            mParentTitle = toolbarText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAppBarText(mTitle);
    }

    @Override
    public void onDetach() {
        // The screen below is not resumed when this one is popped, so its title is put back here.
        setAppBarText(mParentTitle);
        super.onDetach();
    }

    /**
     * Back goes through the page history first, then pops this screen, and finishes the activity
     * only when nothing is left to pop.
     */
    public void internalBackpress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            setAppBarText(mTitle);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
