/*
 * Adapts a database ChildEventListener to typed item callbacks. Each child event converts its
 * snapshot with parseSnapshot and passes the result to onAdded, onChanged or onRemoved. A
 * cancelled listener goes through onError to onException.
 */
package kr.co.tordetor.threelinediary.common.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public abstract class ItemObserverCallback<T> extends DatabaseCallback implements ChildEventListener {
    public abstract void onAdded(T item, String previousSiblingKey);

    public abstract void onChanged(T item, String previousSiblingKey);

    public abstract void onRemoved(T item);

    /**
     * Called once for each child event, on the snapshot that event carries.
     */
    public abstract T parseSnapshot(DataSnapshot snapshot);

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
        onAdded(parseSnapshot(snapshot), previousChildKey);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
        onChanged(parseSnapshot(snapshot), previousChildKey);
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
        onRemoved(parseSnapshot(snapshot));
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
        // A moved child is reported as removed and then added again, since there is no separate
        // move handler.
        T item = parseSnapshot(snapshot);
        onRemoved(item);
        // previousChildKey is the sibling now placed before the moved child, so onAdded receives
        // the item's new position.
        onAdded(item, previousChildKey);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        onError(error);
    }
}
