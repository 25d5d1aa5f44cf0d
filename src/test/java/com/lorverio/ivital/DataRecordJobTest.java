/*
 * Feeds oximeter and thermometer packets into a bedside home screen, then opens the data record
 * activity from the drawer. It follows the readings through that screen's lists, the date picker,
 * the chart launch and the PDF export. Each list fills in its own time, so every check first waits
 * with Host.await on the adapter's row count. The test reads Constant.graphlist and
 * Constant.spoDataList directly for chart data, and Constant.isExporting for the export's
 * progress.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.ble.UartConstant;
import com.lorverio.ivital.data.Const;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.wheelview.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The data record screen, from the drawer's "data" entry. */
@RunWith(RobolectricTestRunner.class)
public class DataRecordJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void deviceReadingsAreListedChartedAndExported() throws Exception {
        HomeActivity home = Host.bedsideHome();
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 97, 72, 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);
        // finger out: no reading is stored
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 127, 127, 0, 127, 127, 0, 0, 0, 0, 0, 0, 0);
        // A second valid reading, so the SpO2 and pulse lists each end up with two rows, while the
        // finger-out packet adds none.
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 95, 80, 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);
        // FeverWatch (Health Thermometer) 36.92 C
        Host.notify(BluetoothLetempService.class, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID, 0x00, 0x6C, 0x0E, 0x00, 0xFE);

        home.findViewById(R.id.data_rel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = Host.next(home);
        assertEquals(VitalDatarecord.class.getName(), open.getComponent().getClassName());
        VitalDatarecord record = Robolectric.buildActivity(VitalDatarecord.class, open).setup().get();
        assertTrue("in time", Host.await(() -> rows(record) == 1)); // FW, the first list
        assertEquals("36.92", data(record, 0));
        record.findViewById(R.id.btnbpm).performClick();
        assertTrue("in time", Host.await(() -> rows(record) == 2)); // one row a reading
        assertEquals("80", data(record, 0));

        record.findViewById(R.id.btnspo2).performClick();
        assertTrue("in time", Host.await(() -> rows(record) == 2));
        // 95 was sent after 97, so it comes first in the list.
        assertEquals("95", data(record, 0)); // newest first
        assertEquals("97", data(record, 1));
        record.findViewById(R.id.cal_btn).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker opens on today's date in dd-MM-yy form, the same day the readings were sent.
        assertEquals(new SimpleDateFormat("dd-MM-yy").format(new Date()),
                ((WheelView) picker.findViewById(R.id.wheel_view_wv)).getSeletedItem());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("in time", Host.await(() -> rows(record) == 2)); // the day picked

        record.findViewById(R.id.graph_btn).performClick(); // the toolbar Graph charts the rows shown
        Intent chart = Host.next(record);
        assertEquals(LineChartActivity1.class.getName(), chart.getComponent().getClassName());
        assertEquals("1", chart.getStringExtra("type"));
        // graphlist holds the two rows shown, in the same newest-first order, with each value
        // under the key yaxis.
        assertEquals(2, Constant.graphlist.size());
        assertEquals("95", Constant.graphlist.get(0).get("yaxis"));
        assertEquals("97", Constant.graphlist.get(1).get("yaxis"));
        Host.item(record.findViewById(R.id.graph_datelist), 1).performClick();
        // Tapping the second row starts a screen whose timestamp extra is that row's x-axis value
        // in spoDataList.
        assertEquals(Constant.spoDataList.get(1).getxAxis(), Host.next(record).getStringExtra("timestamp"));

        record.findViewById(R.id.share_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isExporting is already true once the confirm has run; the wait below polls until it
        // clears before the folder is listed.
        assertTrue(Constant.isExporting);
        File dir = new File(Environment.getExternalStorageDirectory(), "ivital");
        assertTrue("in time", Host.await(() -> !Constant.isExporting));
        // The filter matches the file-name prefix and the .pdf ending, and exactly one such file
        // must exist.
        File[] pdfs = dir.listFiles((d, n) -> n.startsWith("lorverio_ivital_OXI_SpO2_MR1001_Asha Rao_") && n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        // iText extracts the text of page 1 to check the patient header and both SpO2 values.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        assertTrue(text, text.contains("Patient Details - Asha Rao / MR1001"));
        assertTrue(text, text.contains("97") && text.contains("95"));
    }

    private static String data(VitalDatarecord record, int row) {
        return ((TextView) Host.item(record.findViewById(R.id.graph_datelist), row).findViewById(R.id.txt_data)).getText().toString();
    }

    private static int rows(VitalDatarecord record) {
        RecyclerView list = record.findViewById(R.id.graph_datelist);
        // -1 stands for a list or adapter not yet built, which none of the await conditions in the
        // test accepts.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
