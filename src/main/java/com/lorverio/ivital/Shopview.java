package com.lorverio.ivital;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The drawer's "Products" page: the vendor's shop (the address the app's share text names) in a
 * WebView under a toolbar whose back arrow closes the screen, like Aboutusscreen.
 */
public class Shopview extends AppCompatActivity {

    static final String SHOP_URL = "https://vendor.example/shop/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        WebView shop_web = (WebView) findViewById(R.id.web_about);

        mToolbar.setTitle(getResources().getString(R.string.shop_title));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The shop is a web site: scripts on, and its links stay inside this view.
        shop_web.getSettings().setJavaScriptEnabled(true);
        shop_web.setWebViewClient(new WebViewClient());
        shop_web.loadUrl(SHOP_URL);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
