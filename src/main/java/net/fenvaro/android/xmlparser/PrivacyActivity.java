/*
 * Shows a web page as the whole screen. start puts the address into the "url" extra, and onCreate
 * loads it into a WebView that is the entire content view.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The privacy policy, shown from its address.
 */
public class PrivacyActivity extends Activity {

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
