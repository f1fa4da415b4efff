/*
 * Tests WorkerThread's single task slot. Before each test, the slot is filled with a task that
 * waits on a Condition of the worker's own lock, so later execute calls find the slot full and
 * block on worker.slotFree. Helpers read wait-queue lengths and signal conditions while holding
 * that lock. After each test, release is signalled and the worker is stopped.
 */
package game;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Callers that find the single slot full wait for it; every submitted task runs. */
public class WorkerThreadTest {
    private final WorkerThread worker = new WorkerThread();
    /** The first task waits on it with the lock let go, so the slot stays full while callers wait. */
    private final Condition release = worker.lock.newCondition();

    @Before
    public void startBusy() {
        worker.start();
        worker.execute(release::awaitUninterruptibly, false);
        // Submissions start only once the first task is running and parked on release.
        await(() -> waiting(release) == 1);
    }

    @After
    public void stop() {
        signal(release);
        worker.stop();
    }

    /**
     * ReentrantLock requires its lock to be held for getWaitQueueLength, or it throws
     * IllegalMonitorStateException.
     */
    private int waiting(Condition c) {
        worker.lock.lock();
        try {
            return ((ReentrantLock) worker.lock).getWaitQueueLength(c);
        } finally {
            worker.lock.unlock();
        }
    }

    private void signal(Condition c) {
        worker.lock.lock();
        try {
            c.signal();
        } finally {
            worker.lock.unlock();
        }
    }

    private Thread submit(CountDownLatch ran, boolean processNow) {
        // Each caller gets its own daemon thread, since execute blocks while the slot is full, and
        // a stuck caller must not keep the JVM alive.
        Thread caller = new Thread(() -> worker.execute(ran::countDown, processNow));
        caller.setDaemon(true);
        caller.start();
        return caller;
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    @Test
    public void wakeupWhileTheSlotIsFullKeepsTheCallerWaiting() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        Thread caller = submit(ran, false);
        await(() -> waiting(worker.slotFree) == 1);
        // A wakeup while the slot is still full: the caller must either be done or waiting again.
        signal(worker.slotFree);
        await(() -> !caller.isAlive() || waiting(worker.slotFree) == 1);
        signal(release);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void freedSlotServesEveryWaitingCaller() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(2);
        // One caller passes processNow true and the other false. One release must let both tasks
        // run.
        submit(ran, true);
        await(() -> waiting(worker.slotFree) == 1);
        submit(ran, false);
        await(() -> waiting(worker.slotFree) == 2);
        signal(release);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
