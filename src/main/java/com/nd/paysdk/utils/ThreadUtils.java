/*
 * Moves work between the Android main thread and background threads. A main-looper Handler and a
 * thread pool are each created on first use, under a lock on the class. runOnUiThread runs work
 * inline when already on the main thread and posts it otherwise. runOnSubThread hands work to the
 * pool only from the main thread or a thread named "JavaBridge", and runs it inline anywhere else.
 */
package com.nd.paysdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private volatile static ExecutorService mThreadPool; //线程池
    private volatile static Handler uiHandler; //handler
    private static Thread uiThread;  //主线程

    /**
     * 判断当前是否为主线程
     */
    private static boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        if (uiThread == null)
            uiThread = Looper.getMainLooper().getThread();
        return (currentThread == uiThread);
    }

    private static boolean isMainThreadOrWebThread () {
        Thread currentThread = Thread.currentThread();
        if (uiThread == null)
            uiThread = Looper.getMainLooper().getThread();
        // A thread named "JavaBridge" is treated like the main thread, so any work it submits goes
        // to the pool.
        return (currentThread == uiThread || TextUtils.equals("JavaBridge",currentThread.getName()));
    }

    private static Handler getUiHandler() {
        if (uiHandler == null) {
            synchronized (ThreadUtils.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    /**
     * 在主线程执行
     */
    public static void runOnUiThread(Runnable run) {
        if (isMainThread()) {
            run.run();
        } else {
            getUiHandler().post(run);
        }
    }

    /**
     * 在主线程队列中延迟执行
     */
    public static void postDelayed(Runnable run,long ms) {
        getUiHandler().postDelayed(run, ms);
    }

    /**
     * 在子线程执行(主线程使用线程池,子线程直接执行)
     */
    public static void runOnSubThread(Runnable run) {

        if (isMainThreadOrWebThread()) {
            if (mThreadPool == null) {
                synchronized (ThreadUtils.class) {
                    if (mThreadPool == null) {
                        // Keeps 10 core threads and allows up to 2000 in all, dropping extras
                        // after 60 idle seconds. A SynchronousQueue stores no tasks, so each
                        // execute needs an idle thread or starts a new one.
                        mThreadPool = new ThreadPoolExecutor(10, 2000, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                    }
                }
            }
            mThreadPool.execute(run);
        } else {
            // Runs on the caller's thread, which blocks until run returns.
            run.run();
        }
    }
}
