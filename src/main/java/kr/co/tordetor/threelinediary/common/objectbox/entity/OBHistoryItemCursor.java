/*
 * Writes OBHistoryItem rows. put reads the public type, value and timestamp fields and passes them
 * to the collect call under property ids taken from OBHistoryItem_, then copies the returned id
 * into the entity. Factory builds a cursor for a given transaction.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link OBHistoryItem}. Used internally by ObjectBox; no need to instantiate or call directly.
 */
public final class OBHistoryItemCursor extends Cursor<OBHistoryItem> {
    private static final OBHistoryItem_.OBHistoryItemIdGetter ID_GETTER = OBHistoryItem_.__ID_GETTER;

    private final static int __ID_timestamp = OBHistoryItem_.timestamp.id;
    private final static int __ID_type = OBHistoryItem_.type.id;
    private final static int __ID_value = OBHistoryItem_.value.id;

    public OBHistoryItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OBHistoryItem_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(OBHistoryItem entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(OBHistoryItem entity) {
        String type = entity.type;
        // A null string gets id 0, marking its slot unused, so type or value is only written when
        // present.
        int __id2 = type != null ? __ID_type : 0;
        String value = entity.value;
        int __id3 = value != null ? __ID_value : 0;

        long __assignedId = collect313311(cursor, entity.id, 3,
                __id2, type, __id3, value, 0, null,
                0, null, __ID_timestamp, entity.timestamp,
                0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Storing the returned id means a later put of the same object overwrites its row instead
        // of adding one.
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<OBHistoryItem> {
        @Override
        public Cursor<OBHistoryItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new OBHistoryItemCursor(tx, cursor, boxStore);
        }
    }
}
