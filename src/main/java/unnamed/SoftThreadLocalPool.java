/*
 * Gives each thread its own instance, created on demand and held through a SoftReference so the
 * garbage collector can reclaim it under memory pressure; obtain then builds a fresh one.
 */
package unnamed;

import java.lang.ref.SoftReference;

public abstract class SoftThreadLocalPool<T> {

    private ThreadLocal<SoftReference<T>> threadLocalRef =
            new ThreadLocal<SoftReference<T>>();

    /**
     * Replaces only the calling thread's instance.
     */
    public void set(T instance) {
        threadLocalRef.set(new SoftReference<T>(instance));
    }

    public T obtain() {
        SoftReference<T> refInstance = threadLocalRef.get();

        if (refInstance == null) {
            T instance = createInstance();
            threadLocalRef.set(new SoftReference<T>(instance));
            return instance;
        } else {
            T instance = refInstance.get();
            // The soft reference was cleared, so a replacement is created and stored.
            if (instance == null) {
                instance = createInstance();
                threadLocalRef.set(new SoftReference<T>(instance));
            }
            return instance;
        }
    }

    abstract T createInstance();

}
