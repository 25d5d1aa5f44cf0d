/*
 * Reads an in-memory CSV through CSVFile and checks the rows it returns, with the header line kept
 * as the first row.
 */
package com.lorverio.ivital.csvmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;
import org.junit.Test;

public class CSVFileTest {

    @Test
    public void readSplitsEveryLineOnCommas() {
        String csv = "time,spo2,pulse\n10:00,97,72\n10:01,,\n";
        List<String[]> rows = new CSVFile(new ByteArrayInputStream(csv.getBytes())).read();
        assertEquals(3, rows.size());
        assertArrayEquals(new String[]{"10:00", "97", "72"}, rows.get(1));
        // Trailing empty fields vanish, so "10:01,," yields a one-element row, and callers cannot
        // assume a fixed column count.
        assertArrayEquals(new String[]{"10:01"}, rows.get(2));
    }
}
