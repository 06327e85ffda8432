/*
 * Shows a web page under a back toolbar with the given title. The URL and the title are passed in
 * the arguments under "URL" and "TITLE" and read in onCreate; the URL is loaded when the view is
 * created and the title is set on every resume. The inflated layout root is itself the WebView and
 * is returned as the fragment's view.
 */
package com.zalnezo.albayan.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

/**
 * Shows a web page (the terms and conditions, the privacy policy) in a WebView under a back
 * toolbar with the given title.
 */
public class WebFragment extends BaseFragment {

    private String url;
    private String title;

    public static WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check; newInstance always sets them.
        url = getArguments().getString("URL");
        title = getArguments().getString("TITLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast holds only because the root of fragment_web is a WebView.
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        // The documents open in the Google Docs viewer, which needs JavaScript; the client keeps
        // its links inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onResume() {
        // The toolbar is set on every resume, so the title returns after another screen changed
        // it.
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(title, true);
    }
}
