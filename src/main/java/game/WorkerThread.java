/*
 * Hands Runnables to one background thread through a single-slot handoff guarded by a
 * ReentrantLock. execute waits on slotFree until the slot is empty, then either runs the task on
 * the caller's thread while holding the lock, or stores it and signals taskReady. start may run
 * only once, and before execute; stop marks the worker stopped, interrupts it and drops the
 * thread, after which start and execute throw IllegalStateException.
 */
package game;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class WorkerThread {
	Runnable pending;
	private Thread thread;
	final Lock lock;
	final Condition slotFree, taskReady;
	final AtomicBoolean stopped;

	public WorkerThread() {
		pending = null;
		lock = new ReentrantLock();
		slotFree = lock.newCondition();
		taskReady = lock.newCondition();
		stopped = new AtomicBoolean(false);
		thread = new Thread(new QueueWorker(this));
	}

    static void releaseTask(WorkerThread owner) {
        owner.pending = null;
    }

    public final synchronized void start() {
        if (stopped.get() || thread.isAlive()) throw new IllegalStateException();
        thread.start();
    }

	public final void execute(Runnable task, boolean processNow) {
		if (stopped.get() || !thread.isAlive())
			throw new IllegalStateException();
		try {
			lock.lock();
			while (pending != null)
				slotFree.await();

			if (processNow)
				task.run();
			else {
				pending = task;
				taskReady.signal();
			}

		} catch (InterruptedException e) {

		} finally {
			lock.unlock();
		}
	}

	public final synchronized void stop() {
		if (!thread.isAlive()) throw new IllegalStateException();
		stopped.set(true);
		thread.interrupt();
		thread = null;
	}
}
