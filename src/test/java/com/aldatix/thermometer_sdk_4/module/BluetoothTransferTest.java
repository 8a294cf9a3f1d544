/*
 * Checks BluetoothTransfer's task queue: a task sends in onDo, finishes when a characteristic
 * change comes back through the transfer's GATT callback, and the queue then starts the next task.
 * One test replies synchronously inside onDo, before the transfer can start waiting; the other
 * runs two transfers and expects a reply to wake only the task of the transfer it came to.
 */
package com.aldatix.thermometer_sdk_4.module;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testutil.AppTest;

public class BluetoothTransferTest extends AppTest {

    private static final BluetoothGattCharacteristic COMMAND = new BluetoothGattCharacteristic(
            UUID.fromString("00005501-D102-11E1-9B23-00025B00A5A5"), 0, 0);

    /** Sends on onDo; the reply, delivered by the given action, finishes it. */
    private static class Request extends SimpleBluetoothTask {
        /**
         * onFinish counts it down, so a test can await the task's end with a time limit.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        private final int lockPeriod;
        private final Runnable reply;

        Request(int lockPeriod, Runnable reply) {
            this.lockPeriod = lockPeriod;
            this.reply = reply;
        }

        @Override public void onDo() { reply.run(); }
        /**
         * Any change ends the task by setting change, which isFinish then reports.
         */
        @Override public boolean onChanged(byte[] bytes) { change = true; return true; }
        @Override public boolean isFinish() { return change; }
        @Override public int lockPeriod() { return lockPeriod; }
        @Override public void onFinish() { finished.countDown(); }
    }

    private static Runnable answer(final BluetoothTransfer transfer, final long afterMs) {
        return () -> {
            // Delivers the reply the way a device would, with no GATT object and the command
            // characteristic.
            Runnable deliver = () -> transfer.getGattCallback().onCharacteristicChanged(null, COMMAND);
            // With 0 the reply comes inside onDo on the same thread, before the transfer waits for
            // it.
            if (afterMs == 0) {
                deliver.run();
            } else {
                new Thread(() -> {
                    sleep(afterMs);
                    deliver.run();
                }).start();
            }
        };
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError so the test fails instead of going on.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aReplyBeforeTheWaitStillEndsTheTaskAndTheQueueGoesOn() throws Exception {
        BluetoothTransfer transfer = new BluetoothTransfer();
        Request quick = new Request(BluetoothTask.LOCK_WAIT, answer(transfer, 0));
        Request next = new Request(BluetoothTask.LOCK_WAIT, answer(transfer, 50));
        transfer.addTask(quick);
        transfer.addTask(next);
        // If the early reply to quick were missed, quick would never finish and next would not
        // even start within five seconds.
        assertTrue(next.finished.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void eachDevicesReplyWakesItsOwnTask() throws Exception {
        BluetoothTransfer silent = new BluetoothTransfer();
        BluetoothTransfer answering = new BluetoothTransfer();
        // This task never gets a reply; the 100 ms pause lets it start waiting before the other
        // transfer gets its task.
        silent.addTask(new Request(BluetoothTask.LOCK_WAIT_PERIOD, () -> { }));
        sleep(100);
        Request request = new Request(BluetoothTask.LOCK_WAIT, answer(answering, 200));
        answering.addTask(request);
        // The reply must reach request within one second even while the silent transfer is still
        // waiting.
        assertTrue(request.finished.await(1, TimeUnit.SECONDS));
    }
}
