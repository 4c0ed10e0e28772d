// Stand-in for the Play services tasks API (com.google.android.gms.tasks): the answer of a service
// call. The stand-in services give their work as a Callable, which runs on the main looper, as the
// real library answers later on the main thread; listeners are called there once it is done.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * The stand-in services' own: the task ends with what work returns, or fails with what it throws.
     */
    public Task(final Callable<TResult> work) {
        post(() -> finish(work));
    }

    private Task() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void finish(Callable<TResult> work) {
        try {
            result = work.call();
        } catch (Exception e) {
            exception = e;
        }
        complete = true;
        for (Runnable r : waiting) {
            r.run();
        }
        waiting.clear();
    }

    private void whenComplete(Runnable r) {
        if (complete) {
            post(r);
        } else {
            waiting.add(r);
        }
    }

    public TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // The real library throws RuntimeExecutionException, a subclass of RuntimeException,
            // here.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /**
     * The continuation runs once this task is done, failed or not; its result or exception ends
     * the returned task.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation) {
        final Task<TContinuationResult> next = new Task<TContinuationResult>();
        whenComplete(() -> next.finish(() -> continuation.then(this)));
        return next;
    }
}
