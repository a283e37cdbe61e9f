/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler that
 * was the default before it. Every crash is logged under the tag "CrashHandler" and then passed
 * down that chain. Only the first call to getInstance installs it, so nothing is caught until
 * something calls getInstance.
 */
package com.app.meiye.library;

import android.util.Log;

/**
 * The app's uncaught-exception handler: logs the crash, then hands it on to the handler that was
 * the default before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // The previous handler is read before this one replaces it, so the chain keeps the earlier
        // handler and never points back at this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** Installs the handler on the first call. */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
