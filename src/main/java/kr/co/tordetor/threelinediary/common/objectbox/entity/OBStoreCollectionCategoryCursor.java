/*
 * Writes OBStoreCollectionCategory rows. put turns the inherited map into JSON text with
 * MapConverter, then passes key, that text and ver to the collect call under property ids from
 * OBStoreCollectionCategory_, and copies the returned id into the entity. Factory builds a cursor
 * for a given transaction.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.AbstractMap;

import kr.co.tordetor.threelinediary.common.objectbox.converter.MapConverter;

/**
 * Cursor implementation for {@link OBStoreCollectionCategory}. Used internally by ObjectBox; no need to instantiate or call directly.
 */
public final class OBStoreCollectionCategoryCursor extends Cursor<OBStoreCollectionCategory> {
    private static final OBStoreCollectionCategory_.OBStoreCollectionCategoryIdGetter ID_GETTER = OBStoreCollectionCategory_.__ID_GETTER;

    private final static int __ID_key = OBStoreCollectionCategory_.key.id;
    private final static int __ID_ver = OBStoreCollectionCategory_.ver.id;
    private final static int __ID_map = OBStoreCollectionCategory_.map.id;

    /**
     * One converter per cursor, reused for every put made through it.
     */
    private final MapConverter mapConverter = new MapConverter();

    public OBStoreCollectionCategoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OBStoreCollectionCategory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(OBStoreCollectionCategory entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(OBStoreCollectionCategory entity) {
        String key = entity.key;
        int __id2 = key != null ? __ID_key : 0;
        AbstractMap<String, String> map = entity.getMap();
        int __id3 = map != null ? __ID_map : 0;
        // Conversion only runs when map is non-null; a null map gets slot id 0 and is left
        // unwritten.
        String __converted3 = __id3 != 0 ? mapConverter.convertToDatabaseValue(map) : null;

        // The map travels as a string alongside key, and ver takes a long slot.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id2, key, __id3, __converted3, 0, null,
                0, null, __ID_ver, entity.getVer(),
                0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Storing the id lets a later put of the same object overwrite its row.
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<OBStoreCollectionCategory> {
        @Override
        public Cursor<OBStoreCollectionCategory> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new OBStoreCollectionCategoryCursor(tx, cursor, boxStore);
        }
    }
}
