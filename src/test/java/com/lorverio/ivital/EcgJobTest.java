/*
 * Drives the ECG upload under Robolectric from start to finish. Preferences and Constant fields
 * are seeded, and a one-entry file list points at a small PDF in the cache directory. FileManager,
 * opened with type 7, shows that entry. Tapping the row and then the dialog's upload button starts
 * MultipartUploadActivity for a result, which is built from that same intent and whose result is
 * handed back to FileManager once it finishes. The test then polls the server's store until an ECG
 * record appears, and checks the lab report and the doctor, code and MRN fields.
 */
package com.lorverio.ivital;

import static com.lorverio.ivital.Host.await;
import static com.lorverio.ivital.Host.started;
import static com.lorverio.ivital.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.model.FileManagerModel;
import com.lorverio.ivital.storage.SharedPreferenceManager;
import com.lorverio.ivital.uploadfiles.MultipartUploadActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An ECG report of the ECG file list is uploaded, filed as a lab report and its ECG record posted. */
@RunWith(RobolectricTestRunner.class)
public class EcgJobTest {

    @Test
    public void uploadedEcgReportBecomesALabReportAndAnEcgRecord() throws Exception {
        // The server must be up before any screen makes a request; if the port is already bound,
        // startServers swallows the BindException, so calling it again from another class is fine.
        Host.startServers();
        SharedPreferenceManager p = Injection.getSharedPreference();
        p.put("accountemail", "asha.rao@patient.example");
        // The doctor mail, doctor id and access code set here are exactly the values the final
        // assertion expects in the posted record, so changing one means changing that expected
        // string too.
        p.put("dmail", "demo.doctor@mail.example");
        p.put("doctorid", "1");
        p.put("acode", "CODE1");
        p.put("token", "t1");
        p.put("tokensecret", "s1");
        // The MR number is a static field rather than a preference, and it feeds both the file
        // name and the record's mrn.
        Constant.patid = "MR1001";
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ECG_MR1001.pdf");
        // Only a few bytes with a PDF header are written; nothing below inspects the content, only
        // the uploaded file name.
        Files.write(pdf.toPath(), "%PDF-1.4 ecg".getBytes("UTF-8"));
        // The list the ECG file browser opens with (BaseActivity.getECGLocalFiles / readSDK30)
        FileManagerModel entry = new FileManagerModel();
        entry.setmFilePath(pdf.getPath());
        entry.setmFileName(pdf.getName());
        entry.setmDate("18-12");
        // A fresh list replaces whatever an earlier test left in this static field, so the browser
        // shows exactly this one row at position 0.
        Constant.mFilesList = new ArrayList<>();
        Constant.mFilesList.add(entry);

        FileManager files = Robolectric.buildActivity(FileManager.class, new Intent().putExtra("type", 7)).setup().get();
        RecyclerView list = files.findViewById(R.id.rv_filelist);
        // getChildAt(0) depends on setup() having laid out the first row; the click shows a dialog
        // that is then read back through ShadowDialog.
        list.getChildAt(0).findViewById(R.id.ll_filelist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ecgupload).performClick();
        // Host.started polls, skipping screens of other classes, and throws if no
        // MultipartUploadActivity start appears within its wait.
        ShadowActivity.IntentForResult upload = started(files, MultipartUploadActivity.class);
        assertEquals(211, upload.requestCode);
        Activity u = Robolectric.buildActivity(MultipartUploadActivity.class, upload.intent).setup().get();
        // The upload works in the background; await idles the main looper in 20 ms steps, for up
        // to 10 s, until the activity finishes itself.
        assertTrue(await(u::isFinishing));
        // Robolectric does not pass results between separately built activities, so the upload's
        // result code and data are handed to FileManager by hand.
        shadowOf(files).receiveResult(upload.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());

        assertTrue(store(), await(() -> store().contains("\"kind\":\"ecg\"")));
        String kept = store();
        // The (?s) flag lets .* cross line breaks; the kept name must be digits, an underscore and
        // the file name, e.g. 12345_ECG_MR1001.pdf.
        assertTrue(kept, kept.matches("(?s).*\"kind\":\"labreport\".*\"report\":\\[\"\\d+_ECG_MR1001.pdf\"\\].*"));
        assertTrue(kept, kept.contains("\"account_email\":\"demo.doctor@mail.example\",\"doctor_id\":\"1\",\"code\":\"CODE1\",\"mrn\":\"MR1001\""));
        assertEquals("ECG report updated successfully", ShadowToast.getTextOfLatestToast());
    }
}
