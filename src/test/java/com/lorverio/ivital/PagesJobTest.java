/*
 * Checks the drawer's static pages and its share and feedback entries, starting from a monitored
 * home screen. page waits for each screen to start and builds it. It then checks the toolbar
 * title, the asset URL the WebView loaded and the title inside the bundled asset, and finally
 * backs out. The local next helper drains started intents until it finds the wanted action, so
 * permission requests and other starts in between are skipped.
 */
package com.lorverio.ivital;

import static com.lorverio.ivital.Host.monitoredHome;
import static com.lorverio.ivital.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The static pages (drawer About, Settings' privacy and terms) and share and feedback from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobTest {

    @Test
    public void staticPagesShowTheirBundledPages() throws Exception {
        // monitoredHome registers MR1001 with gender 1 and access code CODE1, the values the
        // feedback body is checked against at the end.
        HomeActivity home = monitoredHome("MR1001", "1990-03-07", "asha.rao@patient.example");
        home.findViewById(R.id.aboutus_rel).performClick();
        page(home, Aboutusscreen.class, "info.html", "About Us");
        home.findViewById(R.id.settings_rel).performClick();
        // Settings opens the privacy and terms pages itself, so those starts are looked for on the
        // Settings screen rather than on home.
        SettingMain settings = Robolectric.buildActivity(SettingMain.class,
                started(home, SettingMain.class).intent).setup().get();
        settings.findViewById(R.id.tv_sm_privacy).performClick();
        page(settings, PrivacyPolicyScreen.class, "privacy.html", "Privacy Policy");
        settings.findViewById(R.id.tv_sm_terms).performClick();
        page(settings, TermsandConditions.class, "termsandconditions.html", "Terms and Conditions");
    }

    /** The screen from opened shows the asset page, which is there, under its title. */
    private static void page(Activity from, Class<? extends Activity> screen, String asset, String title) throws Exception {
        Activity a = Robolectric.buildActivity(screen, started(from, screen).intent).setup().get();
        assertEquals(title, ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // The shadow WebView records the last URL passed to it; the asset path must match exactly.
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) a.findViewById(R.id.web_about)).getLastLoadedUrl());
        try (InputStream in = a.getAssets().open(asset)) {
            // Reading the asset confirms that the file is bundled and that its HTML title matches
            // the toolbar title.
            assertTrue(asset, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
        }
        // Back must finish the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareAndFeedbackHandTheirTextToASendIntent() throws Exception {
        HomeActivity home = monitoredHome("MR1001", "1990-03-07", "asha.rao@patient.example");
        home.findViewById(R.id.share_rel).performClick();
        // Share goes through a chooser; the real send intent is the chooser's EXTRA_INTENT.
        Intent share = next(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must carry the code and a link path that names the app's package.
        assertTrue(text, text.contains("REFOXY20%") && text.contains("details?id=com.lorverio.ivital"));

        home.findViewById(R.id.feedback_rel).performClick();
        // Feedback is sent directly rather than through a chooser, addressed to the first
        // EXTRA_EMAIL entry.
        Intent mail = next(home, Intent.ACTION_SEND);
        assertEquals("info@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Pat comes from monitoredHome, Female from the gender 1 it sets, and the code from the
        // acode preference.
        assertTrue(body, body.contains("Patient Details: Pat / ") && body.contains(" / MR1001 / Female / ")
                && body.contains("Access Code: CODE1"));
    }

    /** The next intent started from the activity with the given action (others skipped). */
    private static Intent next(Activity from, String action) {
        // Each getNextStartedActivity call removes that intent from the queue, so any intents
        // skipped here are gone for later calls.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        // Reached only when the queue empties without a match.
        throw new AssertionError("no " + action + " started");
    }
}
