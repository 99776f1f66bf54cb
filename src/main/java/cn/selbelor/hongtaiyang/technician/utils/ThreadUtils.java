/*
 * Runs tasks either on the main thread or on one shared cached thread pool.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, with no upper
     * bound.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /**
     * 在主线程执行，已在主线程时直接执行
     */
    public static void runUIThread(Runnable runnable) {
        // On the main thread the runnable runs before this call returns; from any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runInThread(Runnable runnable) {
        POOL.execute(runnable);
    }
}
