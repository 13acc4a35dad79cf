// Shared by the Firebase stand-ins in stubs/: a reply that arrives on the main thread, as a server's does.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class ServerReply {
    private ServerReply() {
    }

    /** Runs the work on the main thread later, as a server reply arrives, and completes the task with its outcome. */
    public static <T> Task<T> reply(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
