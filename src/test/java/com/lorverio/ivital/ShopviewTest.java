/*
 * Opens the shop activity under Robolectric and checks, through the WebView shadow rather than a
 * rendered page, that the web view's last loaded address is Shopview.SHOP_URL.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopviewTest {

    @Test
    public void loadsTheShop() {
        Shopview a = Robolectric.buildActivity(Shopview.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.web_about);
        assertEquals(Shopview.SHOP_URL, shadowOf(web).getLastLoadedUrl());
    }
}
