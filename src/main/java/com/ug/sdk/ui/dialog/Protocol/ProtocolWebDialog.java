/*
 * Displays a titled web page in a dialog fragment. ShowDialog hands the title and URL to a new
 * instance, which keeps them in final fields. After the layout is inflated, initView puts the
 * title in the text view and loads the URL.
 */
package com.ug.sdk.ui.dialog.Protocol;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

/**
 * Shows a protocol page (user terms, privacy) in a WebView under its title.
 */
public class ProtocolWebDialog extends BaseDialogFragment {

    private final String _title;
    private final String _url;

    /**
     * Used when the system re-creates the dialog. Title and URL are not kept in the fragment's
     * arguments, so both come back empty.
     */
    public ProtocolWebDialog() {
        _title = "";
        _url = "";
    }

    public ProtocolWebDialog(Activity activity, String title, String url) {
        super(activity);
        _title = title;
        _url = url;
    }

    /**
     * Each call shows a new dialog under the tag "ProtocolWebDialog"; repeated calls stack further
     * dialogs.
     */
    public static void ShowDialog(Activity activity, String title, String url) {
        ProtocolWebDialog dialog = new ProtocolWebDialog(activity, title, url);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        dialog.show(ft, "ProtocolWebDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_protocol_dialog, container, false);
    }

    @Override
    protected void initView(View view) {
        TextView title = view.findViewById(R.id.ug_protocol_title);
        title.setText(_title);

        ImageButton close = view.findViewById(R.id.ug_btn_off);
        close.setOnClickListener(v -> dismiss());

        WebView webView = view.findViewById(R.id.ug_protocol_webview);
        // Links on the page open inside the dialog, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The client is set before loading, so navigation within the page is already handled by
        // the WebView.
        webView.loadUrl(_url);
    }
}
