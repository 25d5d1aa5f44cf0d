/*
 * Checks two byte-building helpers: the interval command and the 20-byte block read request.
 */
package com.lorverio.ivital.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UartConstantTest {

    @Test
    public void intervalCommandIsThePeriodInMillisecondsBigEndian() {
        // The period string is in minutes: 60 gives 3,600,000 ms = 0x0036EE80 and 5 gives 300,000
        // = 0x000493E0, each written as four big-endian bytes. An unsupported period such as 7
        // yields null.
        assertArrayEquals(new byte[]{0x00, 0x36, (byte) 0xEE, (byte) 0x80}, UartConstant.getIntervalData("60"));
        assertArrayEquals(new byte[]{0x00, 0x04, (byte) 0x93, (byte) 0xE0}, UartConstant.getIntervalData("5"));
        assertNull(UartConstant.getIntervalData("7"));
    }

    @Test
    public void readRequestNamesTheBlockFromZero() {
        byte[] request = UartConstant.getReadCommandRequest(56);
        assertEquals(20, request.length);
        // Byte 3 carries the block number minus one, so 56 becomes 0x37 = 55; an argument of 99
        // leaves that byte zero.
        assertArrayEquals(new byte[]{0x14, 0x24, 0x02, 0x37}, java.util.Arrays.copyOf(request, 4));
        assertEquals(0, UartConstant.getReadCommandRequest(99)[3]);
    }
}
