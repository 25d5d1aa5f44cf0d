/*
 * Smoke tests that the resources match what the code casts to and reads: screen layouts, item and
 * dialog layouts, menus and remote-config defaults. open builds a screen with alternating
 * key/value extras. sees and both has helpers assert that each listed id resolves to a view of the
 * listed class, either in an activity's window or in a layout inflated under AppTheme. The
 * remaining tests check that asset pages load in the WebView, that menu items exist, and that the
 * remote-config defaults agree with the installed version.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appyvet.materialrangebar.RangeBar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.google.android.material.tabs.TabLayout;
import com.lorverio.ivital.textview.Mediumtextview;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.textview.Recularedittext;
import com.lorverio.ivital.textview.Reculartextview;
import com.lorverio.ivital.utilities.RadioGridGroup;
import com.lorverio.ivital.views.Wave;
import com.lorverio.ivital.views.WavePleth;
import com.lorverio.ivital.wheelview.WheelView;
import com.lorverio.videoconsultation.videoroom.ParticipantPrimaryView;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The screens and layouts of the first commit hold the views, menus, assets and defaults the code reads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void pageScreensOpenTheirOwnAssetPage() throws Exception {
        openPage(Aboutusscreen.class, "About Us", "info.html");
        openPage(PrivacyPolicyScreen.class, "Privacy Policy", "privacy.html");
        openPage(TermsandConditions.class, "Terms and Conditions", "termsandconditions.html");
    }

    /**
     * Checks three things: the toolbar title, the last URL loaded into web_about, and the asset
     * itself, since AssetManager.open throws when the page is missing.
     */
    private static void openPage(Class<? extends Activity> screen, String title, String page) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        assertEquals(title, ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) a.findViewById(R.id.web_about)).getLastLoadedUrl());
        a.getAssets().open(page).close();
    }

    /** Each screen opens on its own layout and finds its main views; screens that need extras get the ones their callers pass. */
    @Test
    public void screensOpenOnTheirLayouts() throws Exception {
        Constant.csvdatalist.clear(); // the csv screens show what the last parse left there
        sees(open(SplashScreenActivity.class), R.id.iv_app_icon, ImageView.class, R.id.tv_app_name, TextView.class);
        // the home screen: portrait cards, landscape monitor views and the drawer fragment's rows
        Host.bindServices();
        sees(open(HomeActivity.class), R.id.drawer_layout, DrawerLayout.class, R.id.wave, Wave.class, R.id.wave_pleth, WavePleth.class,
                R.id.spo_chart, LineChart.class, R.id.rbtn_remotemonitoring, Recularbutton.class, R.id.logout_rel, RelativeLayout.class);
        sees(open(AccesscodeRegister.class), R.id.edt_accesscode, Recularedittext.class, R.id.btn_register, Recularbutton.class);
        sees(open(PhoneNumberActivity.class), R.id.ret_phone, Recularedittext.class);
        sees(open(UsersList.class, "phone", "9876543210"), R.id.rv_userslist, RecyclerView.class, R.id.rl_addnew, RelativeLayout.class);
        sees(open(UserlistFetching.class, "PHONE_NUMBER", "91", "PHONE", "9876543210"), R.id.mtv_title, Mediumtextview.class);
        sees(open(Doctorregister.class, "type", 0), R.id.edt_dr_mail, Recularedittext.class, R.id.btn_cancel, Recularbutton.class);
        sees(open(AddDevice.class, "type", 1), R.id.tv_turnoff, Reculartextview.class, R.id.iv_devicegif, ImageView.class);
        sees(open(DeviceMaintenance.class), R.id.list_devices, RecyclerView.class, R.id.btn_adddevice, Button.class);
        sees(open(Settings.class, "type", "0"), R.id.rangebar, RangeBar.class, R.id.temperature_btn, ToggleButton.class,
                R.id.btn_offset, Recularbutton.class);
        sees(open(AlertActivity.class), R.id.txtalert, Mediumtextview.class, R.id.btndelete, Button.class);
        sees(open(Datarecord.class), R.id.tabLayout, TabLayout.class, R.id.pager, ViewPager.class);
        // VitalDatarecord shows its first data fragment (FwDataFragment1, layout graphlist) in dataframe
        sees(open(VitalDatarecord.class), R.id.btnspo2, Button.class, R.id.graph_datelist, RecyclerView.class, R.id.lin_empty, LinearLayout.class);
        sees(open(FileManager.class), R.id.rv_filelist, RecyclerView.class);
        sees(open(com.lorverio.ivital.graph.Graphlist.class, "type", "0"), R.id.graph_datelist, RecyclerView.class);
        sees(open(com.lorverio.ivital.graph.Graphdatalist.class, "type", "0"), R.id.graph_datelist, RecyclerView.class);
        sees(open(FileCsvParsedList.class, "type", 1, "filepath", "none.csv", "date", "01-01-2024"), R.id.fl_datalist, FrameLayout.class,
                R.id.graph_btn, ImageView.class);
        sees(open(com.lorverio.ivital.graph.ScatterChartActivity.class, "type", "5", "filepath", "none.csv"), R.id.chart1, ScatterChart.class,
                R.id.share_btn, Button.class);
        // The symptoms graph screen is opened with a birth date already in preferences.
        com.lorverio.ivital.injection.Injection.getSharedPreference().put("patdob", "946684800000");
        sees(open(com.lorverio.ivital.Symptoms.SymptomsGraph_Activity.class), R.id.chart_spo2, LineChart.class, R.id.tableInvoices, TableLayout.class);
        sees(open(com.lorverio.ivital.Symptoms.HelpActivitySymptoms.class), R.id.helpsy_tvhelp, TextView.class);
        sees(open(com.lorverio.videoconsultation.videoroom.Videocall_LandingPage.class), R.id.vcl_primary_video, ParticipantPrimaryView.class,
                R.id.vcl_joinnow, Button.class);
    }

    /**
     * Extras come in key/value pairs. An Integer value is put as an int and every other value is
     * cast to String, so another type throws ClassCastException and an odd count runs past the
     * array end.
     */
    private static Activity open(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The decor view holds the toolbar, the content and any attached fragments, so their views are
     * all searched.
     */
    private static void sees(Activity a, Object... idsAndTypes) {
        has(a.getWindow().getDecorView(), idsAndTypes);
    }

    /** Layouts of dialogs, list items and the drawer (and of the survey screen) hold the views the code casts to. */
    @Test
    public void itemAndDialogLayoutsHoldTheViewsTheCodeCastsTo() {
        // Inflated with the app theme, so widgets that read theme attributes can resolve them
        // outside an activity.
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        has(c, R.layout.device_item, R.id.lin_full, LinearLayout.class, R.id.rel_colorcode, RelativeLayout.class,
                R.id.device_name, Reculartextview.class);
        has(c, R.layout.deviceoption_dialog, R.id.btn_gluco, Button.class, R.id.btn_omron, Button.class);
        has(c, R.layout.option_dialog, R.id.btn_fw, Button.class, R.id.btn_ecg, Button.class);
        has(c, R.layout.graphlistitem, R.id.lin_graphlist, LinearLayout.class, R.id.txt_data, TextView.class);
        has(c, R.layout.fileitem, R.id.ll_filelist, RelativeLayout.class, R.id.iv_file, ImageView.class);
        has(c, R.layout.useritem_main, R.id.rl_user, RelativeLayout.class, R.id.rtv_mrid, Reculartextview.class);
        has(c, R.layout.search_dialog_device_item, R.id.tvBtItemAddr, TextView.class, R.id.rel_colorcode, RelativeLayout.class);
        has(c, R.layout.wheel_view, R.id.wheel_view_wv, WheelView.class);
        has(c, R.layout.glucodata_dialog, R.id.rg_selecttime, RadioGridGroup.class, R.id.rb_random, RadioButton.class,
                R.id.et_sugarreading, EditText.class, R.id.btn_back, ImageView.class);
        has(c, R.layout.new_navigation_drawer, R.id.logout_rel, RelativeLayout.class, R.id.txt_versionno, TextView.class);
        has(c, R.layout.activity_employee, R.id.bp_rgsputum, RadioGroup.class, R.id.em_subvomit, SingleSelectToggleGroup.class,
                R.id.tb_vomitfive, RadioButton.class, R.id.rl_diarrhea, RelativeLayout.class);
        has(c, R.layout.altdialog_adddata, R.id.add_etppm, EditText.class, R.id.add_btnyes, Button.class);
        has(c, R.layout.altdialog_colorscheme, R.id.dialogcolor_ivred, ImageView.class, R.id.dialogcolor_ok, Button.class);
        has(c, R.layout.popup_toast, R.id.toast_content, TextView.class);
    }

    private static void has(Context c, int layout, Object... idsAndTypes) {
        has(LayoutInflater.from(c).inflate(layout, null, false), idsAndTypes);
    }

    /**
     * findViewById gives null for an absent id and isInstance(null) is false, so a missing view
     * fails too; the failure names the id's resource entry.
     */
    private static void has(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            assertTrue(root.getResources().getResourceEntryName(id), ((Class<?>) idsAndTypes[i + 1]).isInstance(root.findViewById(id)));
        }
    }

    @Test
    public void menusHoldTheItemsTheCodeReads() {
        // A plain AppCompatActivity supplies the menu inflater, and a standalone MenuBuilder
        // collects the items.
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(a);
        a.getMenuInflater().inflate(R.menu.main_menu, menu);
        assertNotNull(menu.findItem(R.id.scan));
        // The call item must carry an action view that contains the badge text.
        View call = menu.findItem(R.id.action_call).getActionView();
        assertTrue(call.findViewById(R.id.cart_badge) instanceof TextView);
        // Both menus are inflated into the same menu object, so the two lookups below search all
        // three menus at once.
        a.getMenuInflater().inflate(R.menu.reg_menu, menu);
        a.getMenuInflater().inflate(R.menu.graph_menu, menu);
        assertNotNull(menu.findItem(R.id.save));
        assertNotNull(menu.findItem(R.id.picker));
    }

    /** SplashScreenActivity asks to update only when VERSION differs from the installed version. */
    @Test
    public void remoteConfigDefaultsKeepTheUpdateGateQuiet() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser p = c.getResources().getXml(R.xml.remote_config_defaults);
        String key = null;
        // Walks the XML events, keeping each key's text and storing the next value under it; this
        // relies on every key coming before its value.
        for (int ev = p.getEventType(); ev != XmlResourceParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlResourceParser.START_TAG && p.getName().equals("key")) key = p.nextText();
            else if (ev == XmlResourceParser.START_TAG && p.getName().equals("value")) defaults.put(key, p.nextText());
        }
        // The update prompt stays quiet only if VERSION equals the installed versionName and both
        // FORCE and SHOWUPDATE are "false".
        assertEquals(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, defaults.get("VERSION"));
        assertEquals("false", defaults.get("FORCE"));
        assertEquals("false", defaults.get("SHOWUPDATE"));
    }
}
