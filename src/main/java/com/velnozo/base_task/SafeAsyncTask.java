package com.velnozo.base_task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * call() runs off the main thread; onSuccess or onException then runs on the main thread.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute() {
        DEFAULT_EXECUTOR.execute(future());
    }

    /**
     * The task to hand to an executor of the caller's choice.
     */
    public FutureTask<Void> future() {
        return new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    final ResultT result = SafeAsyncTask.this.call();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                }
                return null;
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    protected void onSuccess(ResultT result) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
    }
}
