/*
 * Base class for the database callbacks. Bad parameters, a missing result, a database error and a
 * failed task are each turned into an Exception and passed to onException(Exception), which by
 * default only logs it.
 */
package kr.co.tordetor.threelinediary.common.callback;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;

import kr.co.tordetor.threelinediary.common.callback.exception.InvalidParamsException;
import kr.co.tordetor.threelinediary.common.callback.exception.NoItemException;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public abstract class DatabaseCallback {
    public void invalidParams(String... params) {
        onException(new InvalidParamsException(params));
    }

    public void invalidResult(String message) {
        onException(new NoItemException(message));
    }

    public void onError(DatabaseError error) {
        onException(error.toException());
    }

    /**
     * Uses a plain Exception when the failed task carries none, so onException(Exception) never
     * receives null.
     */
    public void onException(Task<?> task) {
        if (task.getException() != null) {
            onException(task.getException());
        } else {
            onException(new Exception());
        }
    }

    public void onException(Exception e) {
        if (e instanceof NoItemException) {
            TLog.e("onException", new Object[]{e.getMessage()});
        } else {
            TLog.e("onException", e);
        }
    }
}
