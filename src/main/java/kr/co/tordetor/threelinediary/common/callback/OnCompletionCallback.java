/*
 * Turns a database write completion into onTaskSuccess with the written reference or, when an
 * error is present, into onError, which reaches onException.
 */
package kr.co.tordetor.threelinediary.common.callback;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public abstract class OnCompletionCallback extends DatabaseCallback implements DatabaseReference.CompletionListener {
    public abstract void onTaskSuccess(DatabaseReference ref);

    @Override
    public void onComplete(DatabaseError error, DatabaseReference ref) {
        if (error != null) {
            onError(error);
        } else {
            onTaskSuccess(ref);
        }
    }
}
