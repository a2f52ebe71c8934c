/*
 * Runs posted code and delivered messages through an Android Handler whose queue holds only weak
 * references. postDelayed wraps a runnable in a WeakTask and links a PoolEntry holding it strongly
 * after the sentinel head, so the runnable lives as long as this object or until it runs. Running
 * the task unlinks its entry and returns it to a static pool shared by all instances. Messages
 * reach the callback only while it is still referenced elsewhere.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler wrapper that holds its callback and posted runnables only weakly.
 */
public class SafeHandler {
    /**
     * Sentinel of the doubly linked list of pending entries; it has no runnable and is never
     * recycled.
     */
    private final PoolEntry head = new PoolEntry(null);
    private final WeakCallbackHandler handler;

    /**
     * The callback is held weakly, so the caller must keep its own reference or later messages are
     * silently dropped.
     */
    public SafeHandler(Handler.Callback callback) {
        this.handler = new WeakCallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    /**
     * Without a callback every message is ignored; only posted runnables do anything.
     */
    public SafeHandler() {
        this.handler = new WeakCallbackHandler();
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final boolean sendEmpty(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private WeakTask wrap(Runnable r) {
        PoolEntry entry = PoolEntry.obtain(r);
        head.insertAfter(entry);

       // The entry keeps the WeakTask strongly while the task points back to the entry only
       // weakly.
       return entry.task = new WeakTask(
                new WeakReference<Runnable>(r),
                new WeakReference<PoolEntry>(entry));
    }

    static class WeakCallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        WeakCallbackHandler(WeakReference<Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        WeakCallbackHandler() {
            this.callbackRef = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null) {
                return;
            }
            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }

    static class WeakTask implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<PoolEntry> nodeRef;

        WeakTask(WeakReference<Runnable> runnableRef, WeakReference<PoolEntry> node) {
            this.runnableRef = runnableRef;
            this.nodeRef = node;
        }

        @Override public void run() {
            // The runnable is pinned in a local before recycle clears the entry's strong
            // reference, so it cannot be collected between the two steps.
            Runnable runnable = runnableRef.get();
            PoolEntry node = nodeRef.get();
            if (node != null) {
                node.recycle();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    static class PoolEntry {
        PoolEntry next;
        PoolEntry prev;
        Runnable runnable;
        WeakTask task;

        public PoolEntry(Runnable runnable) {
            this.runnable = runnable;
        }

        public void recycle() {
            if (this.prev != null) {
                this.prev.next = this.next;
            }
            if (this.next != null) {
                this.next.prev = this.prev;
            }
            this.prev = null;
            this.runnable = null;
            this.task = null;

            synchronized(PoolEntry.class) {
                // Pushes only while fewer than 16 entries are pooled, so the pool holds at most
                // 16; at 16 the entry is just dropped.
                if (sPoolSize > 15) {
                    return;
                }
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }

        public void insertAfter(PoolEntry node) {
            if (this.next != null) {
                this.next.prev = node;
            }
            node.next = this.next;
            this.next = node;
            node.prev = this;
        }

        public static PoolEntry obtain(Runnable r) {
            // A reused entry still has its old next link, which insertAfter overwrites when wrap
            // links it in.
            PoolEntry e = null;
            synchronized (PoolEntry.class) {
                if (sPool != null) {
                    e = sPool;
                    sPool = sPool.next;
                    sPoolSize--;
                }
            }

            if (e != null) {
                e.runnable = r;
                return e;
            }
            return new PoolEntry(r);
        }

        static PoolEntry sPool;
        static int sPoolSize;
    }
}
