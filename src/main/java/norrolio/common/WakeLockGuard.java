package norrolio.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a service works, through a partial PowerManager wake lock. The lock is
 * not reference counted, so one release ends any number of acquires. A guard made with a timeout
 * lets go by itself after that many minutes; renew starts the timeout again.
 */
public final class WakeLockGuard {
    private final PowerManager.WakeLock wakeLock;
    private final long timeoutMs;

    /**
     * A guard that lets go after ten minutes unless renewed or released first.
     */
    public WakeLockGuard(Context context, String tag) {
        // The byte cast picks the other constructor; ten minutes gives a timeout of 600000 ms.
        this(context, tag, (byte) 10);
    }

    /**
     * A guard with a timeout in minutes; 0 holds the lock until release.
     */
    public WakeLockGuard(Context context, String tag, byte timeoutMinutes) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // A counted lock would need one release per acquire, so each renew would stack another
        // hold.
        this.wakeLock.setReferenceCounted(false);
        // The long literal keeps the product in long. A negative byte gives a negative timeout,
        // which acquire treats like 0.
        this.timeoutMs = timeoutMinutes * 60000L;
    }

    public final void acquire() {
        if (timeoutMs > 0) {
            wakeLock.acquire(timeoutMs);
        } else {
            wakeLock.acquire();
        }
    }

    /**
     * Acquiring a non-counted lock again restarts the timeout without adding a hold.
     */
    public final void renew() {
        acquire();
    }

    public final void release() {
        // isHeld is false once the timeout has passed, so a late release does nothing.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
