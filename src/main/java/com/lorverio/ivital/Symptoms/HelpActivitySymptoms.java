/*
 * Shows a help screen whose text comes from an HTML string resource, with web addresses and phone
 * numbers made tappable and a back image that closes the screen. While creating the screen it
 * reads the "path" and "docpath" entries from the "datefun" preferences into the shared
 * Constant.datee handle and local fields, and onDestroy recycles two bitmap fields if they are
 * set.
 */
package com.lorverio.ivital.Symptoms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.ivital.R;
import com.lorverio.videoconsultation.Utilities.Constant;

@SuppressLint("NewApi")
public class HelpActivitySymptoms extends Activity{

    Bitmap bitmapDoctor, bitmapBaby;
    ImageView iv_help;
    Context context;
    String path=null,docpath=null;
    String TAG = "Result";

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each bitmap is recycled only when present, and the field is nulled so nothing later in
        // this object reaches an already-recycled bitmap.
        if(bitmapBaby!=null){
            bitmapBaby.recycle();
            bitmapBaby = null;
        }

        if(bitmapDoctor!=null){
            bitmapDoctor.recycle();
            bitmapDoctor = null;
        }

    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpsypmtoms);
        context=this;

        // Both branches open the same "datefun" preference file and store the handle in the static
        // Constant.datee, so other code reading Constant.datee afterwards sees this file.
        if (Build.VERSION.SDK_INT >= 24) {
            Constant.datee =getSharedPreferences("datefun", MODE_PRIVATE);
        }else{
            Constant.datee =getSharedPreferences("datefun", MODE_PRIVATE);
        }
        // Appending "" turns a missing key into the four-letter text "null" rather than a null
        // reference, so path and docpath are never null here.
        path=Constant.datee.getString("path", null) + "";
        docpath =Constant.datee.getString("docpath", null) + "";

        ImageView tvback=(ImageView)findViewById(R.id.helpsy_btnback);
        tvback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The HTML markup in the resource is parsed into styled spans before being shown.
        Spanned result = Html.fromHtml(getString(R.string.helpsurvey));

        TextView helptv=(TextView)findViewById(R.id.helpsy_tvhelp);
        Linkify.addLinks((Spannable) result, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        helptv.setText(result);
        // LinkMovementMethod lets taps on link spans in the text view be dispatched as link clicks
        // instead of being ignored.
        helptv.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
