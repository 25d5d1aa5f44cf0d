package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.graph.LineGraphActivity;
import com.lorverio.ivital.injection.Injection;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19: the local CSV file browser, from the drawer's "file" entry. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobTest {

    @Test
    public void browsesParsesGraphsSharesAndDeletesTheDaysPulseFile() throws Exception {
        HomeActivity home = home();
        long t = System.currentTimeMillis() - 60000;
        // the oximeter path writes each pulse reading; the first call only creates the file and its header
        for (int i = 0; i < 3; i++) {
            HomeActivity.insertCsvFile(2, BaseActivity.getCurrentTime(t + i * 1000L), String.valueOf(70 + i), t + i * 1000L);
        }

        home.findViewById(R.id.file_rel).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_bpm).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FileManager.class.getName(), open.getComponent().getClassName());
        FileManager files = Robolectric.buildActivity(FileManager.class, open).setup().get();
        RecyclerView grid = files.findViewById(R.id.rv_filelist);
        View item = firstItem(grid);
        assertTrue(((android.widget.TextView) item.findViewById(R.id.tv_filename)).getText().toString().startsWith("605_"));

        item.findViewById(R.id.ll_filelist).performClick();
        click(DialogInterface.BUTTON_POSITIVE); // "Open": parse
        Intent parsed = shadowOf(files).getNextStartedActivity();
        assertEquals(FileCsvParsedList.class.getName(), parsed.getComponent().getClassName());
        assertEquals(2, Constant.mDataList.size()); // header and the creating call's reading left out
        assertEquals("72", Constant.csvdatalist.get(0).get("data")); // newest first

        FileCsvParsedList list = Robolectric.buildActivity(FileCsvParsedList.class, parsed).setup().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.graph_datelist)).getAdapter().getItemCount());
        list.findViewById(R.id.graph_btn).performClick();
        Intent graph = shadowOf(list).getNextStartedActivity();
        assertEquals(LineGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("2", graph.getStringExtra("type"));
        assertEquals(200f, graph.getFloatExtra("max", 0), 0f);
        list.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ID - 605"));

        File csv = new File(parsed.getStringExtra("filepath"));
        item.findViewById(R.id.ll_filelist).performLongClick();
        click(DialogInterface.BUTTON_POSITIVE); // "Yes": delete
        assertFalse(csv.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void anotherPatientsFileIsNotListed() throws Exception {
        HomeActivity home = home();
        HomeActivity.insertCsvFile(2, BaseActivity.getCurrentTime(1000L), "70", 1000L);
        Injection.getSharedPreference().put("patid", "606");
        home.findViewById(R.id.file_rel).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_bpm).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("for BPM"));
    }

    static HomeActivity home() throws Exception {
        Host.startServers();
        Host.bindServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Injection.getSharedPreference().put("patreg", true);
        Injection.getSharedPreference().put("patid", "605");
        Injection.getSharedPreference().put("patname", "Asha");
        Injection.getSharedPreference().put("patdob", "631152000");
        Injection.getSharedPreference().put("gen", "1");
        Injection.getSharedPreference().put("bedno", "12");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static View firstItem(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv.getChildAt(0);
    }

    private static void click(int which) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
