/*
 * Shows the terms and conditions page bundled in the app's assets, in a WebView under a toolbar
 * titled for it. The toolbar's back icon and the system back key both just finish the activity.
 */
package com.lorverio.ivital;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class TermsandConditions extends AppCompatActivity {

	private WebView about_web;
	private Fragment fragment = null;
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		mToolbar = findViewById(R.id.toolbar);
		about_web = (WebView) findViewById(R.id.web_about);

		getIntent().getIntExtra("keyvalue", 0);
		mToolbar.setNavigationIcon(R.drawable.back_btn);
		mToolbar.setTitle("Terms and Conditions");
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(mToolbar);

		// The navigation listener set below handles the click on this up icon, and that listener
		// only finishes the screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The page loads from the local asset folder, so it displays without a network connection.
		about_web.loadUrl("file:///android_asset/termsandconditions.html");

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
