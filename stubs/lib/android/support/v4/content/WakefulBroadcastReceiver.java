/*
 * Stand-in for the support library's WakefulBroadcastReceiver, which support-v4 r7 lacks: a
 * receiver that starts a service under a partial wake lock, held until the service is done.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;
    private static final SparseArray<PowerManager.WakeLock> wake_locks = new SparseArray<PowerManager.WakeLock>();
    private static int last_id = 0;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wake_locks) {
            // No wrap back to 1 after overflow here, unlike the support library's receiver.
            int id = ++last_id;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + service.flattenToShortString());
                lock.setReferenceCounted(false);
                lock.acquire(WAKE_LOCK_TIMEOUT);
                wake_locks.put(id, lock);
            }
            return service;
        }
    }

    /**
     * Releases the wake lock that startWakefulService took for this intent; false when it holds none.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (wake_locks) {
            PowerManager.WakeLock lock = wake_locks.get(id);
            if (lock == null) {
                return false;
            }
            lock.release();
            wake_locks.remove(id);
            return true;
        }
    }
}
