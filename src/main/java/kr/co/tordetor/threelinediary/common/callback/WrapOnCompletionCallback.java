/*
 * Relays a write completion to a parent callback. Success goes to the parent's onTaskSuccess, and
 * an error, after onComplete routes it through onError, ends in the parent's onException.
 */
package kr.co.tordetor.threelinediary.common.callback;

import com.google.firebase.database.DatabaseReference;

public class WrapOnCompletionCallback extends OnCompletionCallback {
    private final OnCompletionCallback mParent;

    public WrapOnCompletionCallback(OnCompletionCallback parent) {
        mParent = parent;
    }

    @Override
    public void onTaskSuccess(DatabaseReference ref) {
        mParent.onTaskSuccess(ref);
    }

    @Override
    public void onException(Exception e) {
        mParent.onException(e);
    }
}
