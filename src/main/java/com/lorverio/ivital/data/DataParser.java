package com.lorverio.ivital.data;

import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Oximeter parameter parser, on the same framing as PulseDataParser: 13-byte packages whose first
 * byte has bit 7 set and whose other bytes carry 7 bits each. Packages starting with 0xFE carry
 * the parameters:
 * <pre>
 * [0] 0xFE
 * [1] SpO2 %              (127 = no reading)
 * [2] pulse rate, bits 0-6
 * [3] pulse rate, bit 7   (rate 127 = no reading)
 * [4] PI, whole part
 * [5] PI, digits after the point  (127.127 = no reading)
 * [6] temperature, whole degrees C
 * [7] temperature, tenths          (0.0 = no probe)
 * [8] respiration rate per minute  (0 = none)
 * [9..12] reserved
 * </pre>
 * Packages starting with 0xFF are the pulse packages that PulseDataParser reads; they are skipped
 * here.
 */
public class DataParser {

    public String TAG = getClass().getSimpleName();

    public static final int PACKAGE_LENGTH = 13;
    public static final int PARAMS_HEAD = 0xFE;

    /**
     * Holds up to 256 unsigned bytes; add blocks when the queue is full until the parse thread
     * takes some.
     */
    private LinkedBlockingQueue<Integer> bufferQueue = new LinkedBlockingQueue<>(256);

    // true while the parse thread should keep running
    private volatile boolean isStop = true;

    private onPackageReceivedListener mPackageReceivedListener;

    private ParseRunnable mParseRunnable;

    private Thread mParseThread;

    public DataParser(onPackageReceivedListener listener) {
        this.mPackageReceivedListener = listener;
    }

    public void start() {
        isStop = true;
        mParseRunnable = new ParseRunnable();
        mParseThread = new Thread(mParseRunnable);
        mParseThread.start();
    }

    public void stop() {
        // The parse thread is interrupted so that a blocked take returns and the thread ends.
        isStop = false;
        if (mParseThread != null) {
            mParseThread.interrupt();
            mParseThread = null;
        }
    }

    /**
     * calling when adding bytes
     */
    public void add(byte[] pack) {
        for (byte b : pack) {
            try {
                bufferQueue.put(b & 0xFF);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "add: " + Arrays.toString(pack));
    }

    private int getData() {
        int data = 0;
        try {
            data = bufferQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return data;
    }

    /**
     * Finds the first complete parameter package in one notification and decodes it.
     *
     * @return null when the bytes hold no complete parameter package.
     */
    public static OxiParams findParams(byte[] data) {
        if (data == null) return null;
        for (int start = 0; start + PACKAGE_LENGTH <= data.length; start++) {
            if ((data[start] & 0xFF) == PARAMS_HEAD) {
                int[] packageData = new int[PACKAGE_LENGTH];
                packageData[0] = PARAMS_HEAD;
                for (int i = 1; i < PACKAGE_LENGTH; i++) {
                    int b = data[start + i] & 0xFF;
                    if ((b & 0x80) == 0) {
                        packageData[i] = b;
                    }
                }
                return new OxiParams(packageData);
            }
        }
        return null;
    }

    class ParseRunnable implements Runnable {

        int data;
        int[] packageData;

        @Override
        public void run() {
            while (isStop && !Thread.currentThread().isInterrupted()) {
                data = getData();
                packageData = new int[PACKAGE_LENGTH];
                if ((data & 0x80) > 0) {
                    packageData[0] = data;
                    for (int i = 1; i < packageData.length && !Thread.currentThread().isInterrupted(); i++) {
                        data = getData();
                        // Bytes with the high bit set inside a package leave that slot 0 and
                        // still count toward the 13, as in PulseDataParser.
                        if ((data & 0x80) == 0) {
                            packageData[i] = data;
                        }
                    }
                    if (packageData[0] == PARAMS_HEAD && !Thread.currentThread().isInterrupted()) {
                        mPackageReceivedListener.onOxiParamsChanged(new OxiParams(packageData));
                    }
                }
            }
        }
    }

    /**
     * One set of oximeter readings.
     */
    public static class OxiParams {
        private final int spo;
        private final int bpm;
        private final float pi;
        private final String temp;
        private final int rpm;

        OxiParams(int[] packageData) {
            spo = packageData[1];
            bpm = packageData[2] | (packageData[3] << 7);
            // The digits after the point are kept as sent: 2 and 5 give 2.5, 127 and 127 give
            // 127.127, the no-reading value.
            pi = Float.parseFloat(packageData[4] + "." + packageData[5]);
            temp = packageData[6] + "." + packageData[7];
            rpm = packageData[8];
        }

        public int getSpoVal() {
            return spo;
        }

        public int getBbpmVal() {
            return bpm;
        }

        public float getPi() {
            return pi;
        }

        public String getTemp() {
            return temp;
        }

        public int getRpm() {
            return rpm;
        }
    }

    public interface onPackageReceivedListener {

        void onOxiParamsChanged(OxiParams params);
    }
}
