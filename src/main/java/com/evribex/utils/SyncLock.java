/*
 * A process-wide single-permit lock that also records the reason it was taken, so only one holder
 * owns it at a time.
 */
package com.evribex.utils;

import java.util.concurrent.Semaphore;

public class SyncLock {
    public enum  LockReason {unlocked, manualSync, autoUpload, editPending}


    private SyncLock() {
    }

    /**
     * The holder class creates the instance lazily on first use of getInstance.
     */
    private static class SingletonHolder {
        static final SyncLock INSTANCE = new SyncLock();
    }
    public static SyncLock getInstance() {
        return SyncLock.SingletonHolder.INSTANCE;
    }

    private Semaphore lock = new Semaphore(1);
    public LockReason lockReason;

    /**
     * Non-blocking: returns false at once if the lock is held. The reason is recorded only when
     * the lock is acquired.
     */
    public boolean tryGetLock(LockReason lockReason) {
        boolean success = lock.tryAcquire();
        if (success) {
            this.lockReason = lockReason;
        }
        return success;
    }

    /**
     * Releases the lock when the given reason matches the recorded one. It also releases a permit
     * when the recorded reason is unlocked but no permit is free. Any other case leaves the lock
     * held and returns false.
     */
    public boolean releaseLock(LockReason _lockReason) {
        if (_lockReason == lockReason) {
            lock.release();
            lockReason = LockReason.unlocked;
            return true;
        }  else if (lockReason == LockReason.unlocked && lock.availablePermits() == 0) {
            lock.release();
            return true;
        }
        return false;
    }

}
