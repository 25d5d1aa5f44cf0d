/*
 * Turns a stream of raw bytes into 13-value packages on a worker thread and hands two values of
 * each accepted package to a listener. Producers call add, which queues bytes as ints from 0 to
 * 255. The thread created by start takes them from the shared queue, and stop ends it by clearing
 * the run flag and interrupting it. Listener callbacks therefore run on that worker thread, not
 * the caller's.
 */
package com.lorverio.ivital.data;

import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class PulseDataParser {

    public String TAG = getClass().getSimpleName();


    /**
     * Bounded to 256 values, so add blocks while the queue is full until the parse thread takes
     * some.
     */
    private  LinkedBlockingQueue<Integer> bufferQueue = new LinkedBlockingQueue<>(256);

    // true while the parse thread should keep running
    private volatile boolean isStop = true;

    private onPackageReceivedListener mPackageReceivedListener;

    private ParseRunnable mParseRunnable;

    private Thread mParseThread;

    public PulseDataParser(onPackageReceivedListener listener) {
        this.mPackageReceivedListener = listener;

    }


    public void start() {
        isStop = true;
        mParseRunnable = new ParseRunnable();
        mParseThread = new Thread(mParseRunnable);
        mParseThread.start();
    }

    public void   stop() {
        // Interrupting the parse thread wakes it if it is waiting on an empty queue, so it exits.
        isStop = false;
        if (mParseThread != null) {
            mParseThread.interrupt();
        }
    }

    /**
     * calling when adding bytes
     */
    public void add(byte[] pack) {
        for (byte b : pack) {
            try {
                // If put is interrupted, that byte is dropped and the loop goes on with the next
                // one.
                bufferQueue.put(toUnsignedInt(b));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "padd: " + Arrays.toString(pack));
    }

    /**
     * calling when taking bytes
     */
    private int getData() {

        int data = 0;
        try {
            data = bufferQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Setting the interrupt flag again lets the run loop see it and stop. The 0 returned
            // here has bit 7 clear, so it can never start a package.
            Thread.currentThread().interrupt();
        }
        return data;
    }

    /**
     * change type byte to int type
     */
    private int toUnsignedInt(byte value) {
        return value & 0xFF;
    }

    class ParseRunnable implements Runnable {

        int data;
        int[] packageData;

        @Override
        public void run() {
            while (isStop && !Thread.currentThread().isInterrupted()) {
                data = getData();
                Log.d("pcdata", String.valueOf(data));
                packageData = new int[13];

                // A byte with bit 7 set starts a package, and other bytes are discarded until one
                // arrives. Of the next twelve bytes, any with bit 7 set are still consumed but
                // leave their slot at 0.
                if ((data & 0x80)>0) {
                    packageData[0] = data;
                    // read the remaining bytes of the package
                    for (int i = 1; i < packageData.length; i++) {
                        data = getData();
                        if((data & 0x80)==0) {
                            packageData[i] = data;
                        }
                    }
                    Log.d("parraydata", Arrays.toString(packageData));
                    Log.d("pwholedata", packageData[3]+","+packageData[9]);
                    // Once the thread is interrupted, the remaining reads return 0, so such a
                    // package is not reported. Slot 9 goes to onBarReceived and slot 3 to
                    // onPlethWaveReceived.
                    if (packageData[0] == 0xff && !Thread.currentThread().isInterrupted()) {
                        mPackageReceivedListener.onBarReceived(packageData[9]);
                        mPackageReceivedListener.onPlethWaveReceived(packageData[3]);
                    }
                }

            }
        }

    }


    public interface onPackageReceivedListener {

        void onBarReceived(int data);

        void onPlethWaveReceived(int data);
    }

}
