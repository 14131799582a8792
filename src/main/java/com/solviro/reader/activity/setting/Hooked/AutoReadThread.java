/*
 * Runs the subclass's work in a loop on its own thread, pausing while suspended and stopping for
 * good once alive is false. The flags are read and written only under the thread's own lock, and
 * both setters call notifyAll so a waiting loop rechecks them at once.
 */
package com.solviro.reader.activity.setting.Hooked;

/**
 * Auto-read loop: runs runPersonelLogic() again and again until setAlive(false); while suspended
 * it waits for setSuspend(false).
 */
public abstract class AutoReadThread extends Thread {

    private boolean alive = true;
    private boolean suspend;

    protected abstract void runPersonelLogic();

    @Override
    public void run() {
        while (true) {
            // The flags are checked under the lock, but runPersonelLogic runs outside it, so the
            // setters never block on a running step.
            synchronized (this) {
                while (alive && suspend) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting ends the thread, just like setAlive(false).
                        return;
                    }
                }
                // setAlive(false) also ends a suspended loop, because the wait loop exits once
                // alive is false.
                if (!alive) {
                    return;
                }
            }
            runPersonelLogic();
        }
    }

    public synchronized void setAlive(boolean alive) {
        this.alive = alive;
        notifyAll();
    }

    public synchronized boolean isSuspend() {
        return suspend;
    }

    public synchronized void setSuspend(boolean suspend) {
        this.suspend = suspend;
        notifyAll();
    }
}
