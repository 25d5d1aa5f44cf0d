/*
 * Exercises the local CSV file browser. Readings are written either by calling
 * HomeActivity.insertCsvFile directly or by feeding oximeter notifications and blood pressure
 * broadcasts. browse reaches FileManager through the drawer's file entry and a device button. open
 * taps a file, confirms, waits out the background parse and returns the FileCsvParsedList intent,
 * which the tests build to check its list, chart, share and delete. Each test starts from
 * Host.newProcess, so statics and leftover background work from an earlier test do not leak in.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.acgluco.BloodPressureMeasurement;
import com.lorverio.ivital.data.Const;
import com.lorverio.ivital.fragment.FileDataFragment;
import com.lorverio.ivital.graph.ScatterChartActivity;
import com.lorverio.ivital.graph.LineGraphActivity;
import com.lorverio.ivital.injection.Injection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The local CSV file browser, from the drawer's "file" entry. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobTest {

    @Before
    public void newProcess() throws Exception {
        // Runs before every test, because Robolectric keeps static fields and threads between
        // tests: earlier background tasks are drained and singletons and FileProvider's root cache
        // are reset.
        Host.newProcess();
    }

    @Test
    public void browsesParsesGraphsSharesAndDeletesTheDaysPulseFile() throws Exception {
        HomeActivity home = Host.bedsideHome();
        // Readings one minute in the past and one second apart fall in distinct seconds, so each
        // can take its own row.
        long t = System.currentTimeMillis() - 60000;
        // the oximeter path writes each pulse reading; the first call only creates the file and its header
        for (int i = 0; i < 3; i++) {
            // Type 2 is the value the graph intent later carries as its type extra; the readings
            // go 70, 71, 72.
            HomeActivity.insertCsvFile(2, BaseActivity.getCurrentTime(t + i * 1000L), String.valueOf(70 + i), t + i * 1000L);
        }

        FileManager files = browse(home, R.id.btn_bpm);
        RecyclerView grid = files.findViewById(R.id.rv_filelist);
        View item = Host.item(grid, 0);
        // File names begin with the MR number that bedsideHome registers.
        assertTrue(((android.widget.TextView) item.findViewById(R.id.tv_filename)).getText().toString().startsWith("MR1001_"));
        Intent parsed = open(files, item);
        assertEquals(FileCsvParsedList.class.getName(), parsed.getComponent().getClassName());
        // Three calls give two rows, because the first call only creates the file; 71 and 72 are
        // listed, 70 is not.
        assertEquals(2, Constant.mDataList.size()); // header and the creating call's reading left out
        // Newest first, so row 0 is the last reading written.
        assertEquals("72", Constant.csvdatalist.get(0).get("data")); // newest first

        // recreated by the system, as after a rotation: the list fragment comes back
        FileCsvParsedList list = Robolectric.buildActivity(FileCsvParsedList.class, parsed).setup().recreate().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.graph_datelist)).getAdapter().getItemCount());
        // a chosen reading opens its chart at that reading
        ((FileDataFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_datalist)).onContactSelected(Constant.mDataList.get(1));
        assertEquals(Constant.mDataList.get(1).getTimestamp(), shadowOf(list).getNextStartedActivity().getStringExtra("timestamp"));
        list.findViewById(R.id.graph_btn).performClick();
        Intent graph = shadowOf(list).getNextStartedActivity();
        assertEquals(LineGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("2", graph.getStringExtra("type"));
        // The upper bound arrives as a float extra; getFloatExtra's default of 0 means a missing
        // extra fails this check.
        assertEquals(200f, graph.getFloatExtra("max", 0), 0f);
        list.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser whose wrapped send intent carries the CSV as a stream,
        // plus a text with the patient ID and sex.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ID - MR1001"));
        // bedsideHome registers gender 1, which the share text shows as Female.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(" / Female "));

        // The path is read from the parse intent before deleting, so the check is on the file
        // itself, not only on the list.
        File csv = new File(parsed.getStringExtra("filepath"));
        item.findViewById(R.id.ll_filelist).performLongClick();
        click(DialogInterface.BUTTON_POSITIVE); // "Yes": delete
        assertFalse(csv.exists());
        // The browser's adapter drops the row as well, leaving the grid empty.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void oximeterReadingsFillTheSpO2AndPulseFiles() throws Exception {
        HomeActivity home = Host.bedsideHome();
        // Each pair is one notification's SpO2 and pulse, in arrival order.
        for (int[] r : new int[][]{{97, 72}, {95, 80}, {93, 88}}) { // SpO2 / pulse
            // a file keeps one row a second, and a reading reaches it by two paths: start each
            // reading just after the clock's second turns, so both paths write within that second
            Thread.sleep(1010 - System.currentTimeMillis() % 1000);
            // A 14-byte frame on the receive characteristic; the SpO2 and pulse go in bytes 1 and
            // 2, and every other byte is the same for each reading.
            Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, r[0], r[1], 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);
            // runFor lets the background writers work for 300 ms with the looper clock standing
            // still, so both paths finish within the reading's second.
            Host.runFor(300);
        }
        // The same three readings must appear in the SpO2 file and in the pulse file, each opened
        // through its own button.
        for (int button : new int[]{R.id.btn_spo2, R.id.btn_bpm}) {
            FileManager files = browse(home, button);
            FileCsvParsedList list = Robolectric.buildActivity(FileCsvParsedList.class,
                    open(files, Host.item(files.findViewById(R.id.rv_filelist), 0))).setup().get();
            // Exactly three rows, one per notification, with none doubled by the second write
            // path.
            assertEquals(3, ((RecyclerView) list.findViewById(R.id.graph_datelist)).getAdapter().getItemCount());
            list.findViewById(R.id.graph_btn).performClick();
            LineGraphActivity graph = Robolectric.buildActivity(LineGraphActivity.class, Host.next(list)).setup().get();
            ILineDataSet set = ((LineChart) graph.findViewById(R.id.lg_chart)).getData().getDataSetByIndex(0);
            // Newest first again, so the last notification's values lead the chart.
            int[] newestFirst = button == R.id.btn_spo2 ? new int[]{93, 95, 97} : new int[]{88, 80, 72};
            for (int k = 0; k < 3; k++) {
                assertEquals(newestFirst[k], set.getEntryForIndex(k).getY(), 0f);
            }
        }
    }

    @Test
    public void aFileWithOnlyItsHeaderDoesNotLeaveTheBrowserWaiting() throws Exception {
        HomeActivity home = Host.bedsideHome();
        // the oximeter connects and makes the day's pulse file, before any reading comes
        home.sendBroadcast(new Intent("com.lorverio.bluetooth.le.ACTION_GATT_CONNECTED").setPackage(home.getPackageName()));
        // Idling delivers the broadcast before the browser opens, so the header-only file is
        // already listed.
        shadowOf(Looper.getMainLooper()).idle();
        FileManager files = browse(home, R.id.btn_bpm);
        // No parsed list starts for a file without readings; an alert naming the device appears
        // instead.
        assertNull(open(files, Host.item(files.findViewById(R.id.rv_filelist), 0)));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("for BPM"));
        click(DialogInterface.BUTTON_POSITIVE); // "OK"
        // After OK, no progress dialog may still be showing, since one would leave the browser
        // waiting.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void anotherPatientsFileIsNotListed() throws Exception {
        HomeActivity home = Host.bedsideHome();
        // The reading is filed under the registered patient MR1001.
        HomeActivity.insertCsvFile(2, BaseActivity.getCurrentTime(1000L), "70", 1000L);
        // Changing patid afterwards makes the browser look for the other patient's files, so the
        // MR1001 file must not be offered.
        Injection.getSharedPreference().put("patid", "MR1002");
        home.findViewById(R.id.file_rel).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_bpm).performClick();
        // Host.next returns null once only permission requests remain, meaning nothing else
        // started.
        assertNull(Host.next(home));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("for BPM"));
    }

    @Test
    public void bloodPressureFileOpensTheScatterChartAndSharesItsPicture() throws Exception {
        HomeActivity home = Host.bedsideHome();
        long t = System.currentTimeMillis() - 60000;
        for (int i = 0; i < 3; i++) { // as the BP monitor's readings arrive
            BloodPressureMeasurement m = new BloodPressureMeasurement();
            m.systolic = 120 + i;
            m.diastolic = 80;
            m.pulseRate = 70;
            m.timestamp = new java.util.Date(t + i * 1000L);
            // Each reading reaches the app as this broadcast, carrying a device address and the
            // measurement as extras; systolic rises 120, 121, 122.
            home.sendBroadcast(new Intent("blessed.measurement.bloodpressure").setPackage(home.getPackageName())
                    .putExtra("blessed.measurement.peripheral", "00:11:22:33:44:55")
                    .putExtra("blessed.measurement.bloodpressure.extra", m));
            // Idling after each broadcast lets that reading be written before the next one is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        FileManager files = browse(home, R.id.btn_bp);
        FileCsvParsedList list = Robolectric.buildActivity(FileCsvParsedList.class,
                open(files, Host.item(files.findViewById(R.id.rv_filelist), 0))).setup().get();
        list.findViewById(R.id.graph_btn).performClick();
        ScatterChartActivity chart = Robolectric.buildActivity(ScatterChartActivity.class, Host.next(list)).setup().get();
        ScatterData data = ((ScatterChart) chart.findViewById(R.id.chart1)).getData();
        assertEquals("Systolic", data.getDataSetByIndex(0).getLabel());
        // Newest first, so the first systolic entry is 122, from the third reading.
        assertEquals(122f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f); // newest first
        // The third data set also holds all three readings.
        assertEquals(3, data.getDataSetByIndex(2).getEntryCount());

        chart.findViewById(R.id.share_btn).performClick();
        Intent[] chooser = new Intent[1];
        // The chart's picture is prepared off the UI thread, so the chooser is polled for; the
        // one-element array lets the lambda hand the intent out.
        assertTrue("in time", Host.await(() -> (chooser[0] = Host.next(chart)) != null));
        ArrayList<Uri> streams = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size()); // the chart's picture and the CSV file
        // Reading one byte shows that the first URI resolves to a stream that is not empty.
        assertTrue(chart.getContentResolver().openInputStream(streams.get(0)).read() >= 0);
    }

    /** Drawer "file", then the device's button in the options dialog: the file browser. */
    private static FileManager browse(HomeActivity home, int button) {
        // The drawer's file entry shows an options dialog; the chosen button decides which
        // device's files the browser lists.
        home.findViewById(R.id.file_rel).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(button).performClick();
        // Host.next skips HomeActivity's permission requests to reach the browser intent.
        Intent open = Host.next(home);
        assertEquals(FileManager.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(FileManager.class, open).setup().get();
    }

    /** Tap the file, then "Open": the parsed list it leads to. */
    private static Intent open(FileManager files, View item) throws Exception {
        item.findViewById(R.id.ll_filelist).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // the file is parsed off the UI thread, under the progress dialog
        Host.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
        // This is null when no parsed list was started, as happens for a header-only file.
        return Host.next(files);
    }

    /**
     * Presses a button of the latest alert dialog, then moves the main looper a second forward so
     * work posted with a delay after the click runs too.
     */
    private static void click(int which) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
