package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.wheelview.WheelView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20: the data record screen, from the drawer's "data" entry. */
@RunWith(RobolectricTestRunner.class)
public class DataRecordJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void listsTheStoredReadingsOfADayAndExportsThemAsPdf() throws Exception {
        HomeActivity home = Host.bedsideHome();
        DataBaseAdapter db = new DataBaseAdapter(home).open();
        long t = System.currentTimeMillis() - 2 * 86400000L;
        db.insertdata("Asha Rao", "MR1001", "16-12-2026", String.valueOf(t), "0", "37.1", "98.8", "0", home);
        db.insertdata("Asha Rao", "MR1001", "16-12-2026", String.valueOf(t + 60000), "0", "37.4", "99.3", "0", home);
        db.insertdata("Asha Rao", "MR1001", "17-12-2026", String.valueOf(t + 86400000L), "0", "38.2", "100.8", "0", home);

        home.findViewById(R.id.data_rel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = Host.next(home);
        assertEquals(VitalDatarecord.class.getName(), open.getComponent().getClassName());
        VitalDatarecord record = Robolectric.buildActivity(VitalDatarecord.class, open).setup().get();
        assertTrue("in time", Host.await(() -> rows(record) == 1)); // the newest day's readings

        record.findViewById(R.id.cal_btn).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) picker.findViewById(R.id.wheel_view_wv)).setSeletion(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("in time", Host.await(() -> rows(record) == 2)); // the day picked

        record.findViewById(R.id.share_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constant.isExporting);
        File dir = new File(Environment.getExternalStorageDirectory(), "ivital");
        assertTrue("in time", Host.await(() -> !Constant.isExporting));
        File[] pdfs = dir.listFiles((d, n) -> n.startsWith("lorverio_ivital_FW_TEMP_MR1001_Asha Rao_") && n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        assertTrue(text, text.contains("Patient Details - Asha Rao / MR1001"));
        assertTrue(text, text.contains("37.1") && text.contains("37.4"));
        assertFalse(text, text.contains("38.2"));
    }

    private static int rows(VitalDatarecord record) {
        RecyclerView list = record.findViewById(R.id.graph_datelist);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
