/*
 * Splits a finished task into onTaskSuccess with its result or, on failure, into onException with
 * the task's exception, or a plain one if the task has none.
 */
package kr.co.tordetor.threelinediary.common.callback;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class TaskCompleteCallback<Result> extends DatabaseCallback implements OnCompleteListener<Result> {
    public abstract void onTaskSuccess(Result result);

    @Override
    public void onComplete(@NonNull Task<Result> task) {
        if (task.isSuccessful()) {
            onTaskSuccess(task.getResult());
        } else {
            onException(task);
        }
    }
}
