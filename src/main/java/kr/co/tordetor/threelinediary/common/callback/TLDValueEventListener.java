/*
 * Base value listener whose subclasses handle data changes. A cancelled read goes to the given
 * DatabaseCallback's onError, or is only logged when the listener was built without one.
 */
package kr.co.tordetor.threelinediary.common.callback;

import androidx.annotation.NonNull;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import kr.co.tordetor.threelinediary.common.utils.TLog;

public abstract class TLDValueEventListener implements ValueEventListener {
    private DatabaseCallback mDatabaseCallback;

    /**
     * Leaves the callback null, so a cancellation is only logged.
     */
    public TLDValueEventListener() {
    }

    public TLDValueEventListener(DatabaseCallback callback) {
        mDatabaseCallback = callback;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        if (mDatabaseCallback != null) {
            mDatabaseCallback.onError(error);
        } else {
            TLog.e("onError", error.toException());
        }
    }
}
