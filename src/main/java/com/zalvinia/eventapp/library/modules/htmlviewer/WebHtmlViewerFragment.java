package com.zalvinia.eventapp.library.modules.htmlviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * Shows the page at the URL of its data descriptor; its links open in place.
 */
public class WebHtmlViewerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getDataDescriptor());
        return webView;
    }
}
