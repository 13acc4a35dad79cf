/*
 * Writes LocalDBUpdated rows. put passes the entity's type string and lastUpdated value to the
 * collect call under the property ids read from LocalDBUpdated_, then stores the returned id back
 * into the entity. The nested Factory is what LocalDBUpdated_ hands out to build a cursor for a
 * given transaction.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link LocalDBUpdated}. Used internally by ObjectBox; no need to instantiate or call directly.
 */
public final class LocalDBUpdatedCursor extends Cursor<LocalDBUpdated> {
    private static final LocalDBUpdated_.LocalDBUpdatedIdGetter ID_GETTER = LocalDBUpdated_.__ID_GETTER;

    private final static int __ID_type = LocalDBUpdated_.type.id;
    private final static int __ID_lastUpdated = LocalDBUpdated_.lastUpdated.id;

    public LocalDBUpdatedCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocalDBUpdated_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LocalDBUpdated entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(LocalDBUpdated entity) {
        String type = entity.getType();
        // A zero id marks the slot as unused, so a null type is not written.
        int __id2 = type != null ? __ID_type : 0;

        long __assignedId = collect313311(cursor, entity.id, 3,
                __id2, type, 0, null, 0, null,
                0, null, __ID_lastUpdated, entity.getLastUpdated(),
                0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Writing the id back means a new entity, put with id 0, is overwritten rather than
        // inserted again on its next put.
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<LocalDBUpdated> {
        @Override
        public Cursor<LocalDBUpdated> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LocalDBUpdatedCursor(tx, cursor, boxStore);
        }
    }
}
