/*
 * Shows the bundled privacy policy page in a WebView under a toolbar titled Privacy Policy, where
 * both the toolbar's back icon and the device back button close the screen.
 */
package com.lorverio.ivital;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class PrivacyPolicyScreen extends AppCompatActivity
{

    private Toolbar mToolbar;
    private Fragment fragment = null;


    private WebView about_web;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);
        mToolbar = findViewById(R.id.toolbar);
        about_web = (WebView) findViewById(R.id.web_about);
        getIntent().getIntExtra("keyvalue", 0);

        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setTitle("Privacy Policy");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Registered after setSupportActionBar so this listener is the one in effect, finishing
        // the screen directly.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Loaded from the app's own assets folder, so the page does not depend on the network.
        about_web.loadUrl("file:///android_asset/privacy.html");

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
