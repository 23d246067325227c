// Stand-in for the host platform's distributed lock: an in-process lock per key.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DLock {

    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();
    private static final Map<String, String> HOLDERS = new ConcurrentHashMap<>();

    private final String key;
    private boolean held;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Takes the key's lock, waiting up to the given milliseconds; false when another holder keeps it. */
    public boolean tryLock(long waitMillis) {
        try {
            held = LOCKS.computeIfAbsent(key, k -> new Semaphore(1)).tryAcquire(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            held = false;
        }
        if (held) {
            HOLDERS.put(key, Thread.currentThread().getName());
        }
        return held;
    }

    /** Frees the key's lock when this handle holds it; otherwise does nothing. */
    public void unlock() {
        if (held) {
            held = false;
            HOLDERS.remove(key);
            LOCKS.get(key).release();
        }
    }

    /** Who holds the key's lock, or null when it is free. */
    public static String getLockInfo(String key) {
        String holder = HOLDERS.get(key);
        return holder == null ? null : key + " held by " + holder;
    }
}
