// Stand-in for the Fabric library class io.fabric.sdk.android.services.concurrency.AsyncTask, written from this
// app's callers: they only hand its THREAD_POOL_EXECUTOR to android.os.AsyncTask.executeOnExecutor.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.Executor;

public final class AsyncTask {

    /**
     * This stub reuses Android's pool; Fabric's class creates its own executor.
     */
    public static final Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    private AsyncTask() {
    }
}
