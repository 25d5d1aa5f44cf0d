/*
 * Shows an "About Us" screen: a toolbar with a back arrow above a WebView that loads the bundled
 * info.html page from the app's assets, and both the arrow and the system back key simply finish
 * the activity.
 */
package com.lorverio.ivital;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class Aboutusscreen extends AppCompatActivity {

    private Fragment fragment = null;
    private Toolbar mToolbar;
    private WebView about_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        about_web = findViewById(R.id.web_about);

        int DisplayScreenType = getIntent().getIntExtra("keyvalue", 0);

        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setTitle("About Us");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));


        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The listener is attached after setSupportActionBar, so a tap on the toolbar's back arrow
        // runs finish() here.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        about_web.loadUrl("file:///android_asset/info.html");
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
